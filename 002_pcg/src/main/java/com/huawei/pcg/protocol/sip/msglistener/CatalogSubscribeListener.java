/*
 * Hands every catalog subscribe message to the subscribe server service without a request or
 * response check. The service comes from the Spring web context, which must exist when the class
 * first loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.subscribe.CatalogSubscribeServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：目录订阅消息监听者
 */
public class CatalogSubscribeListener implements MessageProcessor
{

    private static CatalogSubscribeServerService catalogSubscribeServerService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogSubscribeServerService = (CatalogSubscribeServerService) wac
                .getBean("catalogSubscribeServerService");
    }

    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        catalogSubscribeServerService.processCatalogSubscribeRequest(sipMsgRspBean);
    }

}
