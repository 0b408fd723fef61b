package com.huawei.pcg.service.media;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.nss.bean.StreamStartRsq;

import javax.servlet.sip.SipServletRequest;

/**
 * 作为供方，接收NSS请求
 */
public interface MediaClientService
{
    /**
     * 供方sip stream setup成功的处理
     */
    void streamSetupDoSuccessResponse(SipMessage sipMessage);

    /**
     * 供方sip stream setup失败的处理
     */
    void streamSetupDoErrorResponse(SipMessage sipMessage);

    /**
     * 供方sip stream stop成功的处理
     */
    void streamStopDoSuccessResponse(final NssCmd nssCmd,
            final String sipSessionId);

    /**
     * 供方sip stream stop失败的处理
     */
    void streamStopDoErrorResponse(final NssCmd nssCmd, final String sipSessionId);

    /**
     * 供方sip stream control成功的处理
     */
    void streamCtrlDoSuccessResponse(final SipMessage sipMessage,
            final NssCmd nssCmd);

    /**
     * 供方sip stream control失败的处理
     */
    void streamCtrlDoErrorResponse(final SipMessage sipMessage,
            final NssCmd nssCmd);

    /**
     * 启动检查供方会话状态的线程
     */
	void executeCheckStreamStatusThread();

    /**
     * 根据供方设备编号清理会话信息
     */
    void clearStreamInfo(String sessionId);

    /**
     * 清理供方的所有会话信息
     */
    void clearAllStramInfo();

    /**
     * 供方自动转存的回调通知方法
     */
    void notifyFileDownloadEnd(SipServletRequest sipServletReq, String sessionId);

    /**
     * 供方NSS SetUp请求流程
     */
    void streamSetup(final NssCmd nssCmd) throws EIVSException;

    /**
     * 供方NSS CONFIRM请求流程
     */
    void streamConfirm(final NssCmd nssCmd) throws EIVSException;

    /**
     * 供方NSS Stop请求流程
     */
    void streamStop(final NssCmd nssCmd) throws EIVSException;

    /**
     * 供方NSS Control请求流程
     */
    void streamCtrl(final NssCmd nssCmd) throws EIVSException;

    /**
     * 供方NSS Stop请求流程
     */
    void nssSendMsgStop(final NssCmd nssCmd, short msgType, int respCode);

    /**
     * Takes only an external domain code and declares no checked exception, so failures cannot
     * surface to the caller as EIVSException.
     */
    void clearAllStramInfoByExDomainCode(String exdomainCode);

    /**
     * Takes no arguments, so which external domains receive the BYE is decided entirely inside the
     * implementation.
     */
    void sendSipByeToExDomain();

    /**
     * The first parameter is a domain code and the second a camera code. This is a narrower key
     * than clearStreamInfo, which takes a session id alone.
     */
    void clearStramInfoByCameraCode(String exdomainCode, String cameraCode);

    /**
     * msgType is a short and respCode an int, the same types nssSendMsgStop takes. Neither
     * method declares EIVSException.
     */
    void nssSendMsgSetup(NssCmd nssCmd, StreamStartRsq streamStartRsq,
            short msgType, int respCode);

    /**
     * NA下发状态变化之后,供方处理状态变化
     */
    void processLicenseStatusNotify(NssCmd nssCmd) throws EIVSException;

    /**
     * 供方NSS IFrame请求流程
     */
    void sendIfame(final NssCmd nssCmd) throws EIVSException;

}
