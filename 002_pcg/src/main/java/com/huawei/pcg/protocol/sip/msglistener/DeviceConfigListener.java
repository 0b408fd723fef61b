/*
 * Forwards device configuration requests from external domains to the configuration service and
 * answers the SIP session itself. A failure reported as EIVSException gets a 400 response;
 * otherwise a success response with the MANSCDP+xml content type is sent.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.device.DeviceConfigServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：设备配置消息监听者
 */
public class DeviceConfigListener implements MessageProcessor
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static DeviceConfigServerService deviceConfigServerService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceConfigServerService = (DeviceConfigServerService) wac
                .getBean("deviceConfigServerService");
    }

    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            // Only EIVSException is caught, so any other exception skips both replies and
            // propagates to the caller.
            if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(),
                    sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
            {
                //非响应消息表示接收到设备配置请求
                deviceConfigServerService.deviceConfigReq(sipMsgRspBean);
            }

        }
        catch (EIVSException e)
        {
            LOGGER.error("messageProcess", "process device conntrol message fail", e);
            
            // 处理异常，向请求方返回失败响应
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
            
            // Returning here keeps the success response below from also being sent on the same
            // session.
            return;
        }
        // 处理正常，向请求方返回响应
        SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), null,
                "application/MANSCDP+xml", sipMsgRspBean.getSessionId());
    }

}
