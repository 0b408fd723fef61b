/*
 * Passes every incoming event-notification SIP message straight to the northbound event notify
 * service, without separating requests from responses. The service bean is static and is loaded by
 * name from the Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.subscribe.EventNotifyServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 事件通知消息处理
 */
public class EventNotifyListener implements MessageProcessor
{

    /**
     * 事件通知服务（北向）
     */
    private static EventNotifyServerService eventNotifyServerService;
    
    /**
     * 静态初始化 spring bean
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        eventNotifyServerService = (EventNotifyServerService)wac.getBean("eventNotifyServerService");
        
    }

    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        // Any exception from the service propagates to the caller unchanged.
        eventNotifyServerService.processEventNotifyRequest(sipMsgRspBean);
    }

}
