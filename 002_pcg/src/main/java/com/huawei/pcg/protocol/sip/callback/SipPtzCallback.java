/*
 * Answers a PTZ control command from NSS when the SIP device replies. It passes the original
 * command, its response struct type and message, and a result code to the device control service.
 * Success sends 0, a 400 response sends its own dedicated code, and any other error sends 1.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.device.DevCtrlClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class SipPtzCallback implements SipMessageCallback
{
        
    /**
     * NSS转发过来的原始消息
     */
    private NssCmd msg;

    /**
     * NSS的响应消息结构体类型
     */
    private short rspMsgType;

    /**
     * NSS的响应消息类型
     */
    private String rspMsg;

    private static DevCtrlClientService devCtrlClientService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devCtrlClientService = (DevCtrlClientService) wac.getBean("devCtrlClientService");
    }

    /**
     * SipPtzCallback<br>
     * 
     * @param msg NSS生成的原始消息
     * @param rspMsgType NSS的响应结构体
     * @param rspMsg NSS的响应消息
     */
    public SipPtzCallback(NssCmd msg, short rspMsgType, String rspMsg)
    {
        this.msg = msg;
        this.rspMsgType = rspMsgType;
        this.rspMsg = rspMsg;
    }

    @Override
    public void doErrorResponse(SipMessage message)
    {
        // Default for any error other than 400; for example, a 404 or 500 response is reported as
        // result 1.
        int resultCode = 1;
        // 400响应使用单独的错误码
        if (400 == message.getSipResultCode())
        {
            resultCode = 279142002;
        }

        devCtrlClientService.ptzCtrlRsp(msg, rspMsgType, rspMsg, resultCode);
    }

    @Override
    public void doSuccessResponse(SipMessage message)
    {
        devCtrlClientService.ptzCtrlRsp(msg, rspMsgType, rspMsg, 0);
    }


}
