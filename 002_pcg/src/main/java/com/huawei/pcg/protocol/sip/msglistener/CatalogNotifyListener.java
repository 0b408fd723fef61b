/*
 * Passes every catalog notify message straight to the notify server service, without checking
 * whether it is a request or a response. The service is looked up from the Spring web context when
 * the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.subscribe.CatalogNotifyServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：目录通知消息监听者
 */
public class CatalogNotifyListener implements MessageProcessor
{

    private static CatalogNotifyServerService catalogNotifyServerService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogNotifyServerService = (CatalogNotifyServerService) wac
                .getBean("catalogNotifyServerService");
    }

    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        catalogNotifyServerService.processCatalogNotifyRequest(sipMsgRspBean);
    }

}
