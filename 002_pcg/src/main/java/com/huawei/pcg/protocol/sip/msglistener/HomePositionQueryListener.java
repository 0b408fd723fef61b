/*
 * Routes home-position query SIP messages. Requests go to the northbound device-control service.
 * Responses go to the southbound service's preset-query response handler, the same handler
 * PresetQueryListener uses. Both beans are static and are fetched by name from the Spring web
 * context when the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.device.DevCtrlClientService;
import com.huawei.pcg.service.device.DevCtrlServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 看守位查询消息处理
 */
public class HomePositionQueryListener implements MessageProcessor
{

    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 设备控制服务（北向）
     */
    private static DevCtrlServerService devCtrlServerService;

    /**
     * 设备控制服务（南向）
     */
    private static DevCtrlClientService devCtrlClientService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devCtrlServerService = (DevCtrlServerService) wac.getBean("devCtrlServerService");

        devCtrlClientService = (DevCtrlClientService) wac.getBean("devCtrlClientService");
    }

    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        // MsgTransHandler tells requests from responses using the body, protocol type and message
        // type.
        if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
        {
            try
            {
                devCtrlServerService.processHomePositionQueryReq(sipMsgRspBean);
            }
            catch (EIVSException e)
            {
                // A failed request is only logged with its error number and content; no error
                // reply is sent from here.
                LOGGER.error("messageProcess", e.getErrorNo(), e.getErrorContent(), e);
            }
        }
        else
        {
            devCtrlClientService.processPresetQueryResponse(sipMsgRspBean);
        }
    }
}
