/*
 * Forwards each received NSS command, unchanged, to the event subscription service's query method.
 * That service's bean is looked up from the Spring web context once, at class load.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.subscribe.EventSubscribeClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 视频业务WEB服务器接收到事件订阅查询的监听类
 */
public class QueryEventSubListener implements NssMessageListener
{
    private static EventSubscribeClientService eventSubscribeClientService = null;
    
    static{
        // Runs the first time the class is used, so the Spring web application context must
        // already be started by then.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        eventSubscribeClientService = (EventSubscribeClientService) wac.getBean("eventSubscribeClientService");
    }
    
    @Override
    public void messageProcess(NssCmd msg) {
        eventSubscribeClientService.queryEventSub(msg);
    }
}
