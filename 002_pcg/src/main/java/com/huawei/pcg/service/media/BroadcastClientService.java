/*
 * Declares the client-side broadcast operations. START, STOP and CONFIRM take an NssCmd. INVITE
 * takes the incoming SIP request with its stream-start bean and camera and returns a String. ACK
 * is keyed by call id, and NOTIFY is handled as a response bean. Every method may throw
 * EIVSException.
 */
package com.huawei.pcg.service.media;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.media.bean.CameraBean;

import javax.servlet.sip.SipServletRequest;

public interface BroadcastClientService
{
    // 客户端广播START请求
    void broadcastStartReq(NssCmd nssCmd) throws EIVSException;

    // 客户端广播INVITE请求
    String broadcastInviteReq(SipServletRequest sipServletReq,
            SipStreamStartReqBean startReqBean, CameraBean cameraBean)
            throws EIVSException;

    // 客户端广播ACK请求
    void broadcastAckReq(String callId) throws EIVSException;

    // 客户端广播STOP请求
    void broadcastStopReq(NssCmd nssCmd) throws EIVSException;

    // 客户端广播CONFIRM请求
    void broadcastConfirmReq(NssCmd nssCmd) throws EIVSException;

    // 客户端广播NOTIFY响应
    void broadcastNotifyRsp(SipMsgRspBean notifyRsp) throws EIVSException;
}
