/*
 * Declares the demand-side media operations. A stream starts by INVITE or RTSP setup from an
 * incoming SipServletRequest, the external domain record and a CameraBean. It is then followed up
 * by call id with ACK and BYE. The interface also covers playback control passed between VNM and
 * this side, replay queries and key-frame requests. Stored RTSP session state can be cleared by
 * call id, by domain, by domain plus device, or all at once. mediaInviteReq and mediaRtsp return a
 * String and declare no checked exception, while ACK, BYE, replay, camera lookup and key-frame
 * requests declare EIVSException.
 */
package com.huawei.pcg.service.media;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.media.bean.RtspSessionBean;

import javax.servlet.sip.SipServletRequest;

/**
 * 作为需方，发起EIVS请求
 */
public interface MediaServerService
{
    /**
     * 需方MFFP INVITE 请求流程
     */
    String mediaInviteReq(SipServletRequest sipServletReq,
            ExternDomainInfo domainInfo, SipStreamStartReqBean streamStartReq,
            CameraBean cameraBean);

    /**
     * 需方SIP ACK 请求流程
     */
    void mediaLiveAckReq(String callId) throws EIVSException;

    /**
     * 需方SIP BYE 请求流程
     */
    void mediaLiveByeReq(String callId) throws EIVSException;

    /**
     * BackServer与供方录像检索请求流程
     */
    void mediaReplayInfoReq(SipServletRequest sipServletReq)
            throws EIVSException;

    /**
     * 需方RTSP SS请求流程
     */
    String mediaRtsp(SipServletRequest sipServletRequest,
            ExternDomainInfo externDoamin, String sdpContent, CameraBean cameraBean);

    /**
     * 在回放时，VNM向需方的回调
     */
    void doStreamCtrlResponse(int errCode, final SipServletRequest sipServletReq,
            String sipContent);

    /**
     * VNM向需方下发会话控制命令
     */
    void sendStreamCtrlMessage(RtspSessionBean rtspSessionBean);

    /**
     * 根据需方的呼叫号码清理会话信息
     */
    void clearRtspSessionInfo(String callId);

    /**
     * 清理需方的所有会话信息
     */
    void clearAllRtspSessionInfo();

    /**
     * 根据需方的设备编号查询全局会话信息
     */
    CameraBean getCameraInfoByConnCode(CameraBean cameraInfo) throws EIVSException;

    /**
     * 根据供方的域编号清理会话信息
     */
    void clearRtspSessionInfoByExDomainCode(String exdomainCode);

    /**
     * Narrows clearRtspSessionInfoByExDomainCode to one device within a domain: the first argument
     * is the domain code and the second the device code, so swapping them clears a different key.
     */
    void clearRtspSessionByExDomainAndDevCode(String exdomain,
            String deviceCode);

    /**
     * EIVS需方获取关键帧请求流程
     */
    void getIframeReq(SipMsgRspBean infoReq) throws EIVSException;
}
