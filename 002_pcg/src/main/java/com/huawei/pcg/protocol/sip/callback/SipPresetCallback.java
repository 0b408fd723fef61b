/*
 * Answers a preset-position control command received from NSS once the SIP device replies. The
 * callback keeps the original NssCmd, the response struct type and the response message. It passes
 * them with a result code to the device control service's ptzCtrlRsp. Success sends 0, and an
 * error sends one fixed nonzero code whatever the SIP status was.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.device.DevCtrlClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * SipPresetCallback<br>
 * 预置位控制的回调方法
 */
public class SipPresetCallback implements SipMessageCallback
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
     * SipPresetCallback<br>
     * 
     * @param msg NSS生成的原始消息
     * @param rspMsgType NSS的响应结构体
     * @param rspMsg NSS的响应消息
     */
    public SipPresetCallback(NssCmd msg, short rspMsgType, String rspMsg)
    {
        this.msg = msg;
        this.rspMsgType = rspMsgType;
        this.rspMsg = rspMsg;
    }

    /**
     * doErrorResponse<br>
     * 收到非正常的响应
     * 
     * @param message 响应消息体
     */
    @Override
    public void doErrorResponse(SipMessage message)
    {
        // Every error status maps to this same code, including 400, which the PTZ callback reports
        // with a separate code.
        devCtrlClientService.ptzCtrlRsp(msg, rspMsgType, rspMsg, 129117007);
    }

    /**
     * doSuccessResponse<br>
     * 收到正常的响应
     * 
     * @param message 响应消息体
     */
    @Override
    public void doSuccessResponse(SipMessage message)
    {
        devCtrlClientService.ptzCtrlRsp(msg,rspMsgType,rspMsg,0);
    }

}
