/*
 * Takes asynchronous RTSP results from a native library through a JNA callback and turns each one
 * into SIP signalling toward an external domain. invoke finds the RtspSessionBean by the native
 * handle and dispatches on the RTSP message type. It also updates the session status that later
 * callbacks check: a successful SETUP records the media-plane address, and an ANNOUNCE that
 * arrives in the SETUP state answers the pending INVITE with 200 OK, carrying either a
 * template-built SDP or a DB33 XML body. PLAY, PAUSE and OPTIONS results answer the queued
 * stream-control request and then send the next one. Failures and end of stream send SIP errors or
 * BYE and clear the session through the media service.
 */
package com.huawei.pcg.protocol.rtsp.callback;

import com.huawei.pcg.common.constants.AudioType;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.MediaCommonConstants;
import com.huawei.pcg.common.constants.ResulotionType;
import com.huawei.pcg.common.constants.RtspMethodType;
import com.huawei.pcg.common.constants.RtspResultCode;
import com.huawei.pcg.common.constants.RtspStatus;
import com.huawei.pcg.common.constants.VideoType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.edm.manager.ServiceConfUtil;
import com.huawei.pcg.service.media.BroadcastServerService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.MediaAddr;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.service.media.manager.RtspSessionManager;
import com.huawei.pcg.sys.xmlparser.SdpTemplateManager;
import com.huawei.sip.sdp.IpConversionUtil;
import com.huawei.sip.sdp.SDPManager;
import com.huawei.sip.sdp.field.SDPParam;
import com.sun.jna.Callback;
import com.sun.jna.NativeLong;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.sdp.SdpException;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipSession;
import javax.servlet.sip.SipURI;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.mobicents.servlet.sip.JainSipUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * RTSP回调函数类
 * 
 */
public class RtspCallback implements Callback
{
    /**
     * Media type values compared with RtspSessionBean.getMediaType(); broadcast sessions are
     * recognised through MediaCommonConstants.MEDIA_BROADCAST instead.
     */
    private static final int MEDIA_LIVE = 0;

    private static final int MEDIA_REPLAY = 1;

    private static final int MEDIA_DOWNLOAD = 2;

    /**
     * When an ANNOUNCE param matches this exactly outside the SETUP state, handleSetupOperation
     * sends BYE and asks the media service to end the live call.
     */
    private static final String HW_ANNOUNCE_QUIT_ERROR = "HW_ANNOUNCE_QUIT:2003";

    // 日志对象
    private static final MyLogger LOGGER = MyLogger.getLogger();

    // 直播服务
    @Autowired
    private MediaServerService mediaLiveServerService;

    // 语音对讲/喊话服务
    @Autowired
    private BroadcastServerService broadcastServerService;

    /**
     * Builds the SIP URL and message beans used by sendFileEndToExdomain.
     */
    @Autowired
    private CommonManager commonManager;

    /**
     * Shared singleton that supplies each external domain's character encoding and protocol info,
     * looked up by domain code.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    /**
     * 回调函数
     * 
     */
    public void invoke(NativeLong handle, int msgType, int errCode,
            String param, String user)
    {
        // Called by the native RTSP library. handle identifies the session, errCode 0 means
        // success, and param carries the method's payload: the address list for SETUP, SDP for
        // ANNOUNCE, and extra headers for OPTIONS.
        LOGGER.info("invoke", "handle:" + handle + "|msgType:"
                + msgType + "|errCode:" + errCode + "|user" + user);

        // A callback for a handle with no registered session returns without any action.
        RtspSessionBean rtspSessionBean = RtspSessionManager.getRtspSessionBean(handle.longValue());
        if (null == rtspSessionBean)
        {
            return;
        }
        // The SIP Call-ID serves as the key for clearRtspSessionInfo in every cleanup path below.
        String sessionKey = rtspSessionBean.getCallId();
        int mediaType = rtspSessionBean.getMediaType();
        SipServletRequest sipServletRequest = rtspSessionBean.getSipServletRequest();
        try
        {

            // 设置成功
            if (RtspMethodType.RTSP_METHOD_SETUP == msgType)
            {
                if (0 == errCode)
                {
                    LOGGER.info("Rtsp setup response success. param =" + param
                            + ", callId:" + sessionKey);
                    // The media-plane address is stored before the status moves to RTSP_SETUP.
                    // That status is what lets the next ANNOUNCE be answered as the INVITE's 200
                    // OK using this address.
                    getMduIpPort(param, rtspSessionBean);
                    rtspSessionBean.setStatus(RtspStatus.RTSP_SETUP);
                }
                else
                {
                    LOGGER.info("Rtsp setup error."
                            + "errCode:" + errCode + ", callId:" + sessionKey);
                    // doSipErrorResponse answers the INVITE with 486 or 500 and clears the SIP
                    // session; the RTSP side is cleared afterwards.
                    rtspSessionBean.setStatus(RtspStatus.RTSP_TEERDOWN);
                    doSipErrorResponse(errCode, sipServletRequest);
                    mediaLiveServerService.clearRtspSessionInfo(sessionKey);
                }
            }
            // 公告
            else if (RtspMethodType.RTSP_METHOD_ANNOUNCE == msgType)
            {
                // ANNOUNCE has two roles, chosen in handleSetupOperation by the current status:
                // after SETUP it carries the SDP to answer with, and later it reports stream
                // events.
                handleSetupOperation(param, errCode, rtspSessionBean,
                        sipServletRequest, sessionKey);
            }
            // 发送播放响应
            else if (RtspMethodType.RTSP_METHOD_PLAY == msgType)
            {
                handlePlayOperation(mediaType, errCode, rtspSessionBean,
                        sipServletRequest, sessionKey);
            }
            // 暂停成功
            else if (RtspMethodType.RTSP_METHOD_PAUSE == msgType)
            {
                // The status changes only on success. The waiting stream-control request is
                // answered with the error code either way, and the queue always advances.
                if (0 == errCode)
                {
                    rtspSessionBean.setStatus(RtspStatus.RTSP_PAUSE);
                }
                LOGGER.info("Receive rtsp pause response. callId:" + sessionKey);
                mediaLiveServerService.doStreamCtrlResponse(errCode,
                        rtspSessionBean.getStreamCtrlServletRequest(),
                        rtspSessionBean.getStreamCtrlRtspCtn());
                doNextStreamCtrl(rtspSessionBean);
            }
            // 关闭响应
            else if (RtspMethodType.RTSP_METHOD_TEARDOWN == msgType)
            {
                LOGGER.info("Receive rtsp teerdown response."
                        + " session key[Call-ID] = " + sessionKey);
                mediaLiveServerService.clearRtspSessionInfo(sessionKey);
            }
            // 发送RTSP响应
            else if (RtspMethodType.RTSP_METHOD_OPTIONS == msgType)
            {
                LOGGER.info("Receive rtsp options response. callId:"
                        + sessionKey);
                // The OPTIONS answer body is the saved RTSP content of the request followed by the
                // headers returned in param.
                doStreamOptionsResponse(errCode,
                        rtspSessionBean.getStreamCtrlServletRequest(),
                        rtspSessionBean.getStreamCtrlRtspCtn() + "\r\n" + param);
                doNextStreamCtrl(rtspSessionBean);
            }
            // 码流发送完以后，通知外域关流
            else if (8 == msgType)
            {
                LOGGER.info("Receive rtsp num response. callId:" + sessionKey);
                // The BYE goes out through the INVITE's SIP session before the RTSP info is
                // cleared; sendByeMsg2ExDomain skips it if that session is already invalid.
                sendByeMsg2ExDomain(sipServletRequest);
                mediaLiveServerService.clearRtspSessionInfo(sessionKey);
            }
            else
            {
                LOGGER.error("Receive rtsp num response.msgType:" + msgType
                        + ",errCode:" + errCode + ",param:" + param + ",user:"
                        + user);
            }
        }
        catch (IllegalStateException e)
        {
            // The SIP servlet API throws IllegalStateException when it is used on a session that
            // can no longer be used. Both the RTSP info and the SIP session are dropped so nothing
            // stays half-open.
            mediaLiveServerService.clearRtspSessionInfo(sessionKey);
            SipHelper.clearSipSessionByRequest(sipServletRequest);
            LOGGER.error("rtsp callback", "msgType:" + msgType + ",errCode:"
                    + errCode + ",param:" + param + ",user:" + user,
                    "exception: ", e);
        }
    }

    /**
     * Removes the request just answered from the head of the session's stream-control queue, then
     * sends the next one if present. Stream-control commands therefore reach the RTSP side one at
     * a time, each waiting for the callback of the previous one.
     */
    private void doNextStreamCtrl(RtspSessionBean rtspSessionBean)
    {
        rtspSessionBean.pollStreamControlReq();
        if (null != rtspSessionBean.peekStreamControlReq())
        {
            mediaLiveServerService.sendStreamCtrlMessage(rtspSessionBean);
        }
    }

    /**
     * 回复码流控制OPTIONS请求
     * 
     * @param errCode
     * @param sipServletRequest
     * @param content
     */
    private void doStreamOptionsResponse(int errCode,
            SipServletRequest sipServletRequest, String content)
    {
        // Wraps the RTSP result as text (status line, content, Date header) in the body of the SIP
        // response to the stream-control request. For example, errCode 0 gives SIP 200 with an
        // RTSP 200 line, the not-enough-bandwidth code gives 486, and any other nonzero code gives
        // 500.
        String sipContent = null;
        String fromCode = ((SipURI) sipServletRequest.getFrom().getURI()).getUser();
        ExternDomainInfo domainInfo = null;
        LOGGER.info("send stream Options response.");
        if (0 == errCode)
        {
            try
            {
                sipContent = "RTSP/1.0 200 OK\r\n" + content + "\r\n"
                        + "Date: " + DateUtils.getGMTDateStr();
                SipServletResponse resp = sipServletRequest.createResponse(200);
                // The charset comes from the external domain found by the From user. If the lookup
                // throws EIVSException, the response is only logged and not sent.
                domainInfo = domainInfoMemory.getExdomainInfo(fromCode);
                resp.setContent(sipContent.getBytes(domainInfo.getEncodeType()),
                        "application/rtsp");
                resp.send();
            }
            catch (IOException e)
            {
                LOGGER.error("doStreamOptionsResponse", String.valueOf(errCode),
                        "Send sip response error.", e);
            }
            catch (EIVSException e)
            {
                LOGGER.error("doStreamOptionsResponse", String.valueOf(errCode),
                        "Get externDomainInfo fail.", e);
            }
        }
        else
        {
            try
            {
                SipServletResponse resp = null;
                if (errCode == RtspResultCode.RTSP_ERR_NOTENOUGH_BANDWIDTH)
                {
                    resp = sipServletRequest.createResponse(486);
                    sipContent = "RTSP/1.0 486 Internal Server Error\r\n" + content + "\r\n"
                            + "Date: " + DateUtils.getGMTDateStr();
                }
                else
                {
                    resp = sipServletRequest.createResponse(500);
                    sipContent = "RTSP/1.0 500 Internal Server Error\r\n" + content + "\r\n"
                            + "Date: " + DateUtils.getGMTDateStr();
                }
                domainInfo = domainInfoMemory.getExdomainInfo(fromCode);
                resp.setContent(sipContent.getBytes(domainInfo.getEncodeType()),
                        "application/rtsp");
                resp.send();
                LOGGER.info("send 500 stream Options response success.");
            }
            catch (IOException e)
            {
                LOGGER.error("RtspCallback", String.valueOf(errCode),
                        "Send sip response error.", e);
            }
            catch (EIVSException e)
            {
                LOGGER.error("doStreamOptionsResponse", String.valueOf(errCode),
                        "Get externDomainInfo fail.", e);
            }
        }
    }

    /**
     * 获取媒体面IP和端口
     * 
     * @param param
     * @param rtspSessionBean
     */
    private void getMduIpPort(String param, RtspSessionBean rtspSessionBean)
    {
        // Parses param of the form ip:port[,port][;more]; only the first ';' entry is read.
        // Example: "host:6000,6002;..." gives video port 6000 and audio port 6002, and "host:6000"
        // gives audio port 0. A param without ':' or with non-numeric ports throws a runtime
        // exception that invoke does not catch.
        String[] ipPorts = param.split(";");
        String[] ipPort = ipPorts[0].split(":");
        String[] ports = ipPort[1].split(",");
        MediaAddr mediaAddr = new MediaAddr();
        // The IP is stored in IpConversionUtil's internal form, and convertIpaddr2String turns it
        // back into text when responses are built.
        mediaAddr.setIp(IpConversionUtil.convertString2Ipaddr(ipPort[0]));
        mediaAddr.setMediaVideoPort(Integer.parseInt(ports[0]));

        if (MediaCommonConstants.MEDIA_BROADCAST == rtspSessionBean.getMediaType())
        {
            // Broadcast sessions use a single port for both audio and video.
            mediaAddr.setMediaAudioPort(Integer.parseInt(ports[0]));
        }
        else
        {
            mediaAddr.setMediaAudioPort(ports.length > 1 ? Integer.parseInt(ports[1])
                    : 0);
        }

        rtspSessionBean.setMediaAddr(mediaAddr);
    }

    /**
     * 
     * 回复错误响应(486或500)
     * 
     * @param errCode
     * @param sipServletRequest
     */
    private void doSipErrorResponse(int errCode,
            SipServletRequest sipServletRequest)
    {
        // Maps the RTSP error to SIP: not enough bandwidth gives 486 and every other code gives
        // 500. The finally block clears the SIP session even when creating or sending the response
        // fails.
        try
        {
            if (errCode == RtspResultCode.RTSP_ERR_NOTENOUGH_BANDWIDTH)
            {
                sipServletRequest.createResponse(486).send();
            }
            else
            {
                sipServletRequest.createResponse(500).send();
            }
        }
        catch (Exception e)
        {
            LOGGER.error("RtspCallback", String.valueOf(errCode),
                    "Send sip response error.", e);
        }
        finally
        {
            SipHelper.clearSipSessionByRequest(sipServletRequest);
        }
    }

    private void sendByeMsg2ExDomain(SipServletRequest request)
    {
        // The BYE is created inside the INVITE's dialog session, so it reaches the same external
        // peer. A missing or invalid session counts as already disconnected, and send errors are
        // only logged.
        if (null == request.getSession()
                || !request.getSession().isValid())
        {
            // 如果找不到sipSession或者sip session失效的，认为已经断开连接。
            LOGGER.info("RtspCallback", "Sip session is invalid!");
            return;
        }
        try
        {
            SipServletRequest bye = request.getSession().createRequest(
                    "BYE");
            bye.send();
        }
        catch (Exception e)
        {
            LOGGER.error("RtspCallback", "117002", "Send sip bye error!", e);
        }
    }

    /**
     * 给外域发送媒体状态通知消息
     * 
     * @param resultCode
     * @param sipServletRequest
     * @param callId
     * @param rtspSessionBean
     */
    private void sendFileEndToExdomain(String resultCode,
            SipServletRequest sipServletRequest, String callId,
            RtspSessionBean rtspSessionBean)
    {

        // Builds a Notify document of kind MediaStatus for the session's device and sends it as an
        // application/MANSCDP+xml MESSAGE in the INVITE's session, carrying the given Call-ID.
        String mediaStatusXml = "";

        String notifyType = "121";
        if ("2002".equals(resultCode))
        {
            // 媒体流发送完成，通知类型为121
            notifyType = "121";
        }

        Document document = MessageUtil.constructSipXmlSchema("Notify",
                "MediaStatus", 1);
        Element rootElement = document.getRootElement();
        rootElement.addElement("DeviceID").setText(
                rtspSessionBean.getDevConnCode());
        rootElement.addElement("NotifyType").setText(notifyType);

        mediaStatusXml = document.asXML();

        try
        {
            // A failed domain or protocol lookup raises EIVSException, which is only logged. An
            // IllegalStateException from the SIP layer also clears the RTSP info and the SIP
            // session.
            ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(rtspSessionBean.getExDomainCode());
            DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
            SipUrlBean sipUrlBean = commonManager.getSipUrlBean(
                    externDomainInfo, domainProtocolInfo);
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(
                    mediaStatusXml, "application/MANSCDP+xml", false);
            sipMsgBean.setCallId(callId);
            sendMessage(sipServletRequest, sipUrlBean, sipMsgBean);
        }
        catch (EIVSException e)
        {
            LOGGER.error("sendFileEndToExdomain",
                    "Send media status message error!", e);
        }
        catch (IllegalStateException e)
        {
            mediaLiveServerService.clearRtspSessionInfo(rtspSessionBean.getCallId());
            SipHelper.clearSipSessionByRequest(sipServletRequest);
            LOGGER.error("sendFileEndToExdomain",
                    "Send media status message error!", e);
        }
    }

    /**
     * 
     * 发送MESSAGE消息
     * 
     * @param sipServletRequest
     * @param sipUrlBean
     * @param sipMsgBean
     */
    private void sendMessage(SipServletRequest sipServletRequest,
            SipUrlBean sipUrlBean, SipMsgBean sipMsgBean)
    {
        // The MESSAGE is created inside the existing SIP session rather than as a new dialog.
        // sipUrlBean is used here only for the external domain's encoding.
        SipSession sipSession = sipServletRequest.getSession();
        SipServletRequest newRequest = sipSession.createRequest("MESSAGE");
        try
        {
            String msgContent = sipMsgBean.getMsgContent();
            // The XML declaration's UTF-8 is swapped for the domain's encoding, and the bytes are
            // then encoded in that same charset, so the declared and actual encodings agree.
            msgContent = msgContent.replaceAll("encoding=\"UTF-8\"", "encoding=\""
                    + sipUrlBean.getExternDomainInfo().getEncodeType()
                    + "\"");
            newRequest.setContent(
                    msgContent.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                    sipMsgBean.getContextType());
            newRequest.send();
        }
        catch (UnsupportedEncodingException e)
        {
            LOGGER.error("sendCommonMessage", "117005",
                    "SipServletRequest set content error!", e);
        }
        catch (IOException e)
        {
            LOGGER.error("sendCommonMessage", "117000",
                    "send MESSAGE error!", e);
        }
    }

    /**
     * 处理play相关消息
     * 
     * @param mediaType
     * @param errCode
     * @param rtspSessionBean
     * @param sipServletRequest
     * @param sessionKey
     */
    private void handlePlayOperation(int mediaType, int errCode,
            RtspSessionBean rtspSessionBean,
            SipServletRequest sipServletRequest, String sessionKey)
    {
        // Live: success sets RTSP_PLAY, and failure sends BYE and clears the session. Replay and
        // download answer the waiting SIP stream-control request with the result either way.
        // Broadcast hands the result to the broadcast service.
        LOGGER.info("Receive rtsp play response." + "errCode:" + errCode
                + " mediaType:" + mediaType + ", callId:"
                + rtspSessionBean.getCallId());
        // 直播
        if (MEDIA_LIVE == mediaType)
        {
            if (0 == errCode)
            {
                rtspSessionBean.setStatus(RtspStatus.RTSP_PLAY);
            }
            else
            {
                sendByeMsg2ExDomain(sipServletRequest);
                mediaLiveServerService.clearRtspSessionInfo(sessionKey);
            }
        }
        // 下载/回看
        else if (MEDIA_REPLAY == mediaType || MEDIA_DOWNLOAD == mediaType)
        {
            if (0 == errCode)
            {
                rtspSessionBean.setStatus(RtspStatus.RTSP_PLAY);
            }
            mediaLiveServerService.doStreamCtrlResponse(errCode,
                    rtspSessionBean.getStreamCtrlServletRequest(),
                    rtspSessionBean.getStreamCtrlRtspCtn());
        }
        // 语音对讲/喊话服务
        else if (MediaCommonConstants.MEDIA_BROADCAST == mediaType)
        {
            broadcastServerService.doRtspPlayCallback(
                    rtspSessionBean.getHandle(), errCode);
        }

        // 发送下一个指令
        doNextStreamCtrl(rtspSessionBean);
    }

    private void handleSetupOperation(String param, int errCode,
            RtspSessionBean rtspSessionBean,
            SipServletRequest sipServletRequest, String sessionKey)
    {
        // ANNOUNCE is the SDP answer only while the status is RTSP_SETUP, which a successful SETUP
        // sets. In any other state it is treated as a stream notification.
        if (RtspStatus.RTSP_SETUP == rtspSessionBean.getStatus())
        {
            // 发送SDP响应给外域
            if (errCode == 0)
            {
                LOGGER.info("Rtsp announce success. Param:" + param);
                // The status moves to RTSP_ANNOUNCE before the reply, so any later ANNOUNCE for
                // this session takes the notification branch.
                rtspSessionBean.setStatus(RtspStatus.RTSP_ANNOUNCE);
                LOGGER.info("Rtsp announce success. getMediaType:" + rtspSessionBean.getMediaType());
                if (rtspSessionBean.getMediaType() == MediaCommonConstants.MEDIA_BROADCAST)
                {
                    // Broadcast passes the SDP to the broadcast service, and no SIP response is
                    // sent from here.
                    broadcastServerService.doRtspAnnounceCallback(
                            rtspSessionBean.getHandle(), param, errCode);
                    return;
                }
                try
                {
                    String contextType = "application/sdp";
                    SipServletResponse resp = sipServletRequest.createResponse(200);
                    String sdp;
                    // Domains other than DB33 get an SDP rebuilt from the decoded param with the
                    // media-plane address from SETUP. DB33 domains get an XML body of type
                    // Application/DDCP.
                    if (rtspSessionBean.getExdomainProtocolType() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                    {
                        // 将平台接收的SDPXML解码并重新编码成给外域的标准SDP
                        SDPParam sdpParam = SDPManager.decodeSDP(param);
                        // 获取媒体面地址
                        MediaAddr mediaAddr = rtspSessionBean.getMediaAddr();
                        sdpParam.setServerIP(mediaAddr.getIp());
                        sdpParam.setServerVideoPort(mediaAddr.getMediaVideoPort());
                        sdpParam.setServerAudioPort(mediaAddr.getMediaAudioPort());
                        sdp = getRspSdp(rtspSessionBean, sdpParam, param);
                    }
                    else
                    {
                        contextType = "Application/DDCP";
                        Document document = MessageUtil.constructDB33RequestSchema("Response");
                        Element rootElement = document.getRootElement();
                        rootElement.addElement("Variable").setText("RealMedia");
                        // An empty session bitrate is reported as 4096.
                        String bitRate = StringUtils.isEmpty(rtspSessionBean.getBitRate()) ? "4096"
                                : rtspSessionBean.getBitRate();
                        rootElement.addElement("Bitrate").setText(bitRate);
                        rootElement.addElement("DecoderTag").setText(
                                "hikvision-v3");
                        // 获取媒体面地址
                        MediaAddr mediaAddr = rtspSessionBean.getMediaAddr();
                        StringBuffer socket = new StringBuffer();
                        // 地址
                        socket.append(
                                IpConversionUtil.convertIpaddr2String(mediaAddr.getIp()))
                                .append(" UDP ")
                                .append(mediaAddr.getMediaVideoPort());
                        rootElement.addElement("Socket").setText(
                                socket.toString());

                        // 分辨率(DMCC、国标分辨率定义和原平台分辨率定义存在映射关系)
                        String format = ResulotionType.getNameByinternalvalue(rtspSessionBean.getResolution());
                        if (format == null)
                        {
                            format = rtspSessionBean.getResolution();
                        }
                        format = StringUtils.isEmpty(format) ? "1080" : format;
                        rootElement.addElement("Format").setText(format);
                        // video
                        int[] videoPt = { 99 };

                        if (null != videoPt)
                        {
                            String videoFormat = "";
                            if (param.contains("H265"))
                            {
                                videoFormat = "H.265";
                            }
                            else if (param.contains("H264"))
                            {
                                videoFormat = "H.264";
                            }
                            else
                            {
                                try
                                {
                                    videoFormat = VideoType.getNameByVlaue(videoPt[0]);
                                }
                                catch (IllegalArgumentException e)
                                {
                                    LOGGER.error("getRspSdp",
                                            "unsupported audio type "
                                                    + videoPt[0], e);
                                }
                                // 视频格式和DMCC、国标定义映射（DMCC没有标准）
                                if ("H264".equals(videoFormat))
                                {
                                    videoFormat = "H.264";
                                }
                                else if ("MJPEG".equals(videoFormat))
                                {
                                    videoFormat = "M-JPEG";
                                }
                                else if ("MPEG4".equals(videoFormat))
                                {
                                    videoFormat = "MPEG-4";
                                }
                                else if ("MPEG2".equals(videoFormat))
                                {
                                    videoFormat = "MPEG-2";
                                }
                            }
                            videoFormat = StringUtils.isEmpty(videoFormat)
                                    ? "H.264" : videoFormat;
                            rootElement.addElement("Video").setText(videoFormat);
                        }

                        // audio
                        int[] audioPt = { 0 };
                        if (rtspSessionBean.isReqWithAudio()
                                && audioPt.length > 0)
                        {
                            String audioFormat = "";
                            try
                            {
                                audioFormat = AudioType.valueOf(audioPt[0]).name();
                            }
                            catch (IllegalArgumentException e)
                            {
                                LOGGER.error("getRspSdp",
                                        "unsupported audio type "
                                                + audioPt[0], e);
                            }
                            // 音频格式和DMCC、国标定义映射
                            if ("PCMU".equals(audioFormat))
                            {
                                audioFormat = "G.711U";
                            }
                            else
                            {
                                audioFormat = "G.711A";
                            }
                            rootElement.addElement("Audio").setText(audioFormat);
                        }
                        else
                        {
                            rootElement.addElement("Audio").setText("");
                        }
                        // The document is serialised with a UTF-8 declaration, which is then
                        // removed; the body is still encoded as UTF-8 when it is set below.
                        sdp = StringUtil.modifyMessageEncodeType("UTF-8",
                                document);
                        // 标准xml没有encoding，所以移除，然后下面重新encode
                        sdp = sdp.replaceAll("encoding=\"UTF-8\"", "");
                    }
                    LOGGER.info("send 200 OK, sdp is " + sdp);
                    // The Contact host:port is taken from between '@' and ';' of the INVITE
                    // request URI; for example, "sip:x@host:5060;transport=udp" gives "host:5060".
                    // If no port is present, the configured PCG outbound IP plus ":5061" is used.
                    String requestURI = sipServletRequest.getRequestURI().toString();
                    LOGGER.info("requestURI:" + requestURI);
                    String contact = StringUtil.substringBetween(requestURI,
                            "@", ";");
                    if (!contact.contains(":"))
                    {
                        ClassLoader classLoader = this.getClass().getClassLoader();
                        // Without a class loader the method returns and no 200 OK is sent.
                        if (null == classLoader)
                        {
                            return;
                        }

                        String urlPath = classLoader.getResource(File.separator).getPath();
                        String pcgIpString = ServiceConfUtil.getPCGOutIP(urlPath);
                        contact = new StringBuilder(pcgIpString).append(
                                ":5061").toString();
                    }
                    // Contact is removed from JainSipUtils.LIST_HEADER_NAMES before the header is
                    // set on the response. This changes a static list that is shared by the whole
                    // process.
                    JainSipUtils.LIST_HEADER_NAMES.remove("Contact");
                    resp.setHeader("Contact", "sip:" + contact);

                    resp.setContent(sdp.getBytes("UTF-8"), contextType);
                    resp.send();
                    LOGGER.info("response invite 200 OK, contact is : sip:"
                            + contact);
                    LOGGER.info("send 200 ok.");
                }
                catch (IOException e)
                {
                    LOGGER.error("RtspCallback", String.valueOf(errCode),
                            "IO Exception.", e);
                }
                catch (SdpException e)
                {
                    LOGGER.error("RtspCallback", String.valueOf(errCode),
                            "SdpException.", e);
                }
                catch (IllegalStateException e)
                {
                    // Only IllegalStateException clears the SIP and RTSP sessions; IOException and
                    // SdpException are only logged.
                    SipHelper.clearSipSessionByRequest(sipServletRequest);
                    mediaLiveServerService.clearRtspSessionInfo(sessionKey);
                    LOGGER.error("RtspCallback", String.valueOf(errCode),
                            "IllegalStateException.", e);
                }
            }
            else
            {
                // A failed ANNOUNCE during setup answers the INVITE with 486 or 500 and clears the
                // RTSP info.
                doSipErrorResponse(errCode, sipServletRequest);
                mediaLiveServerService.clearRtspSessionInfo(sessionKey);
            }
        }
        else
        {
            // For replay and download, every ANNOUNCE outside the SETUP state sends a media-status
            // notify with result "2002". A param equal to HW_ANNOUNCE_QUIT_ERROR also ends the
            // call, whatever the media type.
            LOGGER.info("RtspCallback", "announce response param:" + param,
                    "errCode:" + errCode);
            // 回看/下载时发送媒体流结束消息
            if (MEDIA_DOWNLOAD == rtspSessionBean.getMediaType()
                    || MEDIA_REPLAY == rtspSessionBean.getMediaType())
            {
                sendFileEndToExdomain("2002", sipServletRequest,
                        sipServletRequest.getCallId(), rtspSessionBean);
            }

            if (StringUtils.equals(param, HW_ANNOUNCE_QUIT_ERROR))
            {
                try
                {
                    LOGGER.info("RtspCallback",
                            "stream stopped by error announce from rtsp client.");
                    sendByeMsg2ExDomain(sipServletRequest);
                    mediaLiveServerService.mediaLiveByeReq(sipServletRequest.getCallId());
                }
                catch (EIVSException e)
                {
                    LOGGER.info("RtspCallback", "stream stopped failed. call id = "
                            + sipServletRequest.getCallId());
                }
            }
        }
    }

    private String getRspSdp(RtspSessionBean rtspSessionBean,
            SDPParam sdpParam, String sdpStr) throws SdpException
    {
        // 将平台接收的SDPXML编码成给外域的标准SDP
        String sdp = SDPManager.encodeSDP(sdpParam);

        String exdomainCode = rtspSessionBean.getExDomainCode();
        int exdomainProtocolType = rtspSessionBean.getExdomainProtocolType();
        int mediaType = rtspSessionBean.getMediaType();

        if (exdomainProtocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181
                || exdomainProtocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX)
        {

            String serviceType = this.getServiceType(mediaType);
            SdpTemplateManager sdpTemplateManager = SdpTemplateManager.getInstance();
            String sdpTemplate = sdpTemplateManager.getSdpResponseTemplate(serviceType);

            // Placeholders begin with '@', and replaceAll substitutes every occurrence in the
            // template.
            sdpTemplate = sdpTemplate.replaceAll("@exdomainCode", exdomainCode);

            String serverIpStr = IpConversionUtil.convertIpaddr2String(sdpParam.getServerIP());
            // A server IP that cannot be turned into text raises SdpException, which
            // handleSetupOperation logs without answering.
            if (null == serverIpStr)
            {
                throw new SdpException("Server Ip Error: "
                        + sdpParam.getServerIP());
            }
            sdpTemplate = sdpTemplate.replaceAll("@mediaServerIp",
                    serverIpStr);
            sdpTemplate = sdpTemplate.replaceAll("@videoPort", String.valueOf(sdpParam.getServerVideoPort()));

            sdpTemplate = sdpTemplate.replaceAll("@audioPort", String.valueOf(sdpParam.getServerAudioPort()));

            sdpTemplate = sdpTemplate.replaceAll("@ssrc",
                    StringUtil.processNullStrToEmpty(rtspSessionBean.getSsrc()));

            // 如果传输方式为空，则默认为"RTP/AVP"
            if (StringUtils.isEmpty(rtspSessionBean.getTransTypeStr()))
            {
                rtspSessionBean.setTransTypeStr("RTP/AVP");
            }
            sdpTemplate = sdpTemplate.replaceAll("@transType",
                    rtspSessionBean.getTransTypeStr());

            // TCP传输时在sendonly后补充setup、connection
            if (0 != rtspSessionBean.getTcpType())
            {
                int sendonlyIndex = sdpTemplate.indexOf(
                        "a=sendonly\n");
                String tcpAttribute = "a=setup:active\na=connection:new\n";
                if (4 == rtspSessionBean.getTcpType())
                {
                    tcpAttribute = "a=setup:passive\na=connection:new\n";
                }
                sdpTemplate = sdpTemplate.substring(0, sendonlyIndex
                        + "a=sendonly\n".length())
                        + tcpAttribute
                        + sdpTemplate.substring(sendonlyIndex
                                + "a=sendonly\n".length());
            }

            // The Playback and Download templates also receive begin and end times from the
            // decoded SDP's time info.
            if (!"Play".equals(serviceType))
            {
                sdpTemplate = sdpTemplate.replaceAll("@beginTime",
                        String.valueOf(sdpParam.getSdpTimeInfo().getStartTime()));
                sdpTemplate = sdpTemplate.replaceAll("@endTime",
                        String.valueOf(sdpParam.getSdpTimeInfo().getEndTime()));
            }
            // Audio and video are filled in while lines still end in bare '\n', which the
            // "a=sendonly\n" lookup and dealVideo's rtpmap pattern need. Only then is every '\n'
            // turned into CRLF and a final CRLF added.
            sdpTemplate = dealAudio(sdpTemplate, sdpParam, rtspSessionBean);
            sdpTemplate = dealVideo(sdpTemplate, sdpStr, sdpParam);
            // 替换换行符
            sdpTemplate = sdpTemplate.replaceAll("\n", "\r\n");
            sdpTemplate = sdpTemplate + "\r\n";
            return sdpTemplate;
        }

        return sdp;
    }

    /**
     * 处理音频相关字段
     * 
     * @param sdpTemplate
     * @param sdpParam
     * @param sessionBean
     * @return
     */
    private String dealAudio(String sdpTemplate, SDPParam sdpParam,
            RtspSessionBean sessionBean)
    {
        // If the offer has audio and the session asked for it, the <audio> markers are dropped and
        // the section is kept. Otherwise everything from <audio> through </audio>, plus the one
        // character after it, is cut out. Example: "A\n<audio>\nB\n</audio>\nC" becomes "A\nC".
        int[] audioPt = sdpParam.getAudios();

        if (null != audioPt && 0 != audioPt.length
                && sessionBean.isReqWithAudio())
        {
            sdpTemplate = sdpTemplate.replaceAll("<audio>", "");
            sdpTemplate = sdpTemplate.replaceAll("</audio>", "");
            String audioFormat = "";
            try
            {
                // An unknown payload type leaves the format name empty, and the section is still
                // filled in.
                audioFormat = AudioType.valueOf(audioPt[0]).name();
            }
            catch (IllegalArgumentException e)
            {
                LOGGER.error("getRspSdp", "unsupported audio type "
                        + audioPt[0], e);
            }
            // "@audioFormatId" is replaced before "@audioFormat" because the shorter placeholder
            // is a prefix of the longer one and would otherwise corrupt it.
            sdpTemplate = sdpTemplate.replaceAll("@audioFormatId",
                    audioPt[0] + "");
            sdpTemplate = sdpTemplate.replaceAll("@audioFormat", audioFormat);
        }
        else
        {
            int beginIndex = sdpTemplate.indexOf("<audio>");
            int endIndex = sdpTemplate.indexOf("</audio>");

            sdpTemplate = sdpTemplate.substring(0, beginIndex)
                    + sdpTemplate.substring(endIndex
                            + ("</audio>").length() + 1);
        }
        return sdpTemplate;
    }

    /**
     * 处理视频相关字段
     * 
     * @param sdpTemplate
     * @param param
     * @param sdpParam
     * @return
     */
    private String dealVideo(String sdpTemplate, String param,
            SDPParam sdpParam)
    {
        // The video payload type is chosen here: "H265" in param forces 108. The name is looked up
        // before 99 is rewritten to 98, so a 99 stream keeps its own codec name but is written as
        // 98.
        int[] videoPt = sdpParam.getVideos();

        // H.265码流使用负载类型108
        if (param.contains("H265"))
        {
            videoPt[0] = 108;
        }

        String videoFormat = VideoType.getNameByVlaue(videoPt[0]);

        // 负载类型99替换为98
        if (99 == videoPt[0])
        {
            videoPt[0] = 98;
        }
        // Type 96, or a type with no name, removes the rtpmap line and every remaining "
        // @videoFormatId" token.
        if (videoPt[0] == 96 || StringUtils.isEmpty(videoFormat))
        {
            sdpTemplate = sdpTemplate.replaceAll("a=rtpmap:@videoFormatId.*\n",
                    "");
            sdpTemplate = sdpTemplate.replaceAll(" @videoFormatId", "");
        }
        else
        {
            // As with audio, "@videoFormatId" is replaced before its prefix "@videoFormat".
            sdpTemplate = sdpTemplate.replaceAll("@videoFormatId",
                    videoPt[0] + "");
            sdpTemplate = sdpTemplate.replaceAll("@videoFormat", videoFormat);
        }

        return sdpTemplate;
    }

    /**
     * 根据mediaType判断播放业务类型
     * 
     * @param mediaType
     * @return
     */
    private String getServiceType(int mediaType)
    {
        // Replay gives "Playback", download gives "Download", and every other type, live and
        // broadcast included, gives "Play". The result selects the SDP response template and
        // decides whether begin and end times are filled in.
        String serviceType;

        switch (mediaType)
        {
            case MEDIA_REPLAY:
                serviceType = "Playback";
                break;
            case MEDIA_DOWNLOAD:
                serviceType = "Download";
                break;
            default:
                serviceType = "Play";
                break;
        }
        return serviceType;
    }

}
