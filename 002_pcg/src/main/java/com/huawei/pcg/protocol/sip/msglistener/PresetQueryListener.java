/*
 * Routes preset-position query SIP messages: requests go to the northbound device-control service
 * and responses to the southbound one. The two beans are static and are fetched by name from the
 * Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.device.DevCtrlClientService;
import com.huawei.pcg.service.device.DevCtrlServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 监听预置位查询消息
 */
public class PresetQueryListener implements MessageProcessor
{

    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 预置位服务（北向）
     */
    private static DevCtrlServerService devCtrlServerService;

    /**
     * 预置位服务（南向）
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
        // Unlike the other listeners, request detection here uses the bean's own flag rather than
        // MsgTransHandler.isResponseMsg, so the content is not inspected.
        if (sipMsgRspBean.isRequestMessage())
        {
            try
            {
                devCtrlServerService.processPresetQueryRequest(sipMsgRspBean);
            }
            catch (EIVSException e)
            {
                // A failed request is only logged. The response branch has no catch, so its
                // exceptions propagate.
                LOGGER.error("messageProcess", e.getErrorNo(), e.getErrorContent(), e);
            }
        }
        else
        {
            devCtrlClientService.processPresetQueryResponse(sipMsgRspBean);
        }

    }
}
