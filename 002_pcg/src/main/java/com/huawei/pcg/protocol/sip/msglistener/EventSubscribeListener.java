/*
 * Handles event-subscription SIP messages and refuses them under one platform condition. The route
 * of the long-connection SMU domain is looked up first. When Pcg.isVCN500orVCN5x0() is true and
 * that route reports a domain type other than "3", the original request is fetched by session ID
 * and answered with 488. Otherwise the subscription goes to the northbound event subscribe
 * service.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.register.bean.DomainRouteBean;
import com.huawei.pcg.service.subscribe.EventSubscribeServerService;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 事件订阅消息处理
 */
public class EventSubscribeListener implements MessageProcessor
{

    /**
     * 事件订阅服务（北向）
     */
    private static EventSubscribeServerService eventSubscribeServerService;
    
    private static PcgRegisterService pcgRegisterService;
    
    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 静态初始化 spring bean
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        eventSubscribeServerService = (EventSubscribeServerService)wac.getBean("eventSubscribeServerService");
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
    }

    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            DomainRouteBean domainRouteBean = pcgRegisterService.getDomianRoute(pcgRegisterService.getLongConnectSmuDomainCode());
            // All three conditions are needed to refuse; if no route is found, the subscription is
            // processed normally even when the platform check is true. The domain type is compared
            // as the string "3".
            if (Pcg.isVCN500orVCN5x0() && domainRouteBean != null && !"3".equals(domainRouteBean.getDomainType()))
            {
                LOGGER.info("vcn500 non-mpu is not allow to event subscribe!");
                RequestManager requestManager = RequestManager.getInstance();
                SipServletRequest sipServletRequest = requestManager.getRequest(sipMsgRspBean.getSessionId());
                // Without the stored request there is nothing to answer, so the message is dropped
                // with only a log entry.
                if (null == sipServletRequest)
                {
                    LOGGER.info("EventSubscribeListener.messageProcess", "sipServletRequest is null");
                    return;
                }
                // 488 is the SIP status Not Acceptable Here.
                SipServletResponse resp = sipServletRequest.createResponse(488);
                resp.send();
            }
            else
            {
                eventSubscribeServerService.processEventSubscribeRequest(sipMsgRspBean);
            }            
        }
        catch (IOException e)
        {
            // An IOException is logged and not rethrown, and no other reply is attempted.
            LOGGER.error("EventSubscribeListener.messageProcess failed", e);
        }
    }

}
