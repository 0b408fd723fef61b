/*
 * Routes catalog messages from external domains by direction: requests go to the catalog server
 * service and responses to the catalog client service. Start, end and elapsed milliseconds are
 * logged around each call.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.catalog.CatalogClientService;
import com.huawei.pcg.service.catalog.CatalogServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：目录消息监听者
 */
public class CatalogListener implements MessageProcessor
{

    private static final MyLogger SYSLOGGER = MyLogger.getLogger();

    private static CatalogServerService catalogServerService;

    private static CatalogClientService catalogClientService;

    /**
     * Fetches both services from the Spring web context when the class loads, so the context must
     * exist by then.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogServerService = (CatalogServerService)wac.getBean("catalogServerService");
        catalogClientService = (CatalogClientService)wac.getBean("catalogClientService");
    }

    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        
        // Taken before the direction check, so the elapsed time covers the start log and the
        // service call. If the service throws, no end line is written.
        long time = System.currentTimeMillis();
        if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
        {
            SYSLOGGER.info("messageProcess", "handle ExdomainCatalog request start", "");
            catalogServerService.processExdomainCatalogRequest(sipMsgRspBean);
            SYSLOGGER.info("messageProcess", "handle ExdomainCatalog request end", "elapsed time: " + (System.currentTimeMillis() - time));
        } 
        else
        {
            SYSLOGGER.info("messageProcess", "handle ExdomainCatalog response start", "");
            catalogClientService.processExdomainCatalogResponse(sipMsgRspBean);
            SYSLOGGER.info("messageProcess", "handle ExdomainCatalog response end", "elapsed time: " + (System.currentTimeMillis() - time));
        }

    }

}
