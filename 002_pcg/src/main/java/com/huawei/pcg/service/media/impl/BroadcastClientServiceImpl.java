/*
 * Starts, answers, confirms and stops audio broadcast sessions between the local NSS clients and
 * an external domain reached over SIP. broadcastStartReq sends a SIP broadcast notify and saves a
 * StreamInfoBean keyed by service ID in MediaClientManager. The other handlers find that same bean
 * again by notify sequence number (broadcastNotifyRsp), by source code (broadcastInviteReq), by
 * call ID (broadcastAckReq) or by service ID (broadcastStopReq). So the calls must come in that
 * order: start, then the notify response or the incoming INVITE, then ACK, and stop last. The
 * INVITE is kept in RequestManager under the service ID so that the ACK and stop handlers can read
 * its SDP and send BYE on its session.
 */
package com.huawei.pcg.service.media.impl;

import com.huawei.nss.NssConstant;
import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.adapter.SipDispatcher;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.AudioType;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipBroadcastNotifyRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.msgtransfer.mu.MutoPcgReqTrans;
import com.huawei.pcg.protocol.nss.bean.AddrInfoBean;
import com.huawei.pcg.protocol.nss.bean.StreamStartReq;
import com.huawei.pcg.protocol.nss.bean.StreamStartRsq;
import com.huawei.pcg.protocol.nss.bean.StreamStopReq;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.protocol.sip.manager.MediaSeqManager;
import com.huawei.pcg.protocol.sip.manager.SipManager;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;
import com.huawei.pcg.sys.xmlparser.SdpTemplateManager;
import com.huawei.sip.sdp.IpConversionUtil;
import com.huawei.sip.sdp.SDPManager;
import com.huawei.sip.sdp.field.SDPParam;

import javax.sdp.SdpException;
import javax.servlet.sip.ServletParseException;
import javax.servlet.sip.SipFactory;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipSession;
import javax.servlet.sip.URI;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no per-call state of its own; each piece of session state lives in MediaClientManager and
 * RequestManager, so several broadcasts can run at once, kept apart by service ID.
 */
public class BroadcastClientServiceImpl implements BroadcastClientService
{
    /**
     * 日志
     */
    private final static MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Used to turn a local camera code into the device ID the external domain knows, and to wrap
     * XML bodies into SIP message beans.
     */
    @Autowired
    private CommonManager commonManager;

    /** 域下所有设备信息 */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    /**
     * Checked against the cached domain info, so a domain held in memory but missing from storage
     * is turned down with error 112045.
     */
    @Autowired
    private DomainExternDao domainExternDao;

    /**
     * Turns an NSS stream-start command into a SIP broadcast notify toward the external domain and
     * records the pending session; no NSS reply is sent here, it is sent later by
     * broadcastNotifyRsp on error or by broadcastAckReq on success.
     */
    @Override
    public void broadcastStartReq(NssCmd msg) throws EIVSException
    {
        // 解析Cmd
        StreamStartReq streamStartReq = new StreamStartReq();
        // Decoding first fills the stream ID and the four source and destination addresses that
        // are copied into the saved stream info further down.
        streamStartReq.decode(msg.getNssBaseMessage());
        NssStreamSetupReqBean streamSetupRequestBean =
            MutoPcgReqTrans.parseParam(streamStartReq);
        
        LOGGER.info("pcg recieve a broadcast setup request,content:"
            + streamSetupRequestBean);
        // The external domain ID arrives as a string and is parsed as an int below, so a
        // non-numeric value ends the call with a NumberFormatException before anything is sent.
        String exdomainId = streamSetupRequestBean.getExternDoaminId();
        
        // 获得下级域信息,校验设备是否存在
        ExternDomainInfo externDomainInfo =
            domainInfoMemory.getExdomainInfoById(Integer.parseInt(exdomainId));
        // The existence check runs only when the cache has the domain; a domain missing from the
        // cache passes this block and is rejected by the null check just after it with code "1".
        if (externDomainInfo != null)
        {
            String exDomainCode = externDomainInfo.getConnDomainCode();
            if (domainExternDao.getDomainExtByCode(externDomainInfo.getConnDomainCode()) == null)
            {
                throw new EIVSException("112045",
                    " exdomain id[" + exdomainId + "]exDomainCode["
                        + exDomainCode + "] is not exist! ");
            }
        }
        
        // 查询转换下级域或级联域的camera_code
        String deviceId = streamSetupRequestBean.getCameraCode();
        if (null == externDomainInfo)
        {
            LOGGER.info("broadcastStartReq", "externDomainInfo is  null");
            throw new EIVSException("1", "externDomainInfo is  null");
        }
        
        // 开启流业务转换deviceId
        String exDeviceId =
            commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(),
                deviceId);
        // The outgoing message carries the converted device ID, but the stream info saved below
        // keeps the original local camera code.
        streamSetupRequestBean.setCameraCode(exDeviceId);
        
        // 组装URL
        DomainProtocolInfo domainProtocolInfo =
            domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        sipUrlBean.setExternDomainInfo(externDomainInfo);
        
        // 组装源ID，序列号
        streamSetupRequestBean.setLocalDomainCode(sipUrlBean.getDomainProtocolInfo()
            .getConnDomainCode());
        // The source ID put in the notify is later what the external domain puts in its INVITE,
        // and broadcastInviteReq looks the session up by it through the saved srcCode.
        streamSetupRequestBean.setSourceId(createBroadcastSourceID(domainProtocolInfo));
        // This sequence number is saved as broadcastNotifySn so that the notify response, which
        // echoes it as its SN, can be matched back to this session.
        streamSetupRequestBean.setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());
        
        // 组装反应给下级域反馈码流地址
        String reqData =
            MsgTransHandler.executeHttpToSipReq(streamSetupRequestBean,
                externDomainInfo.getProtocolType() + "",
                "Broadcast");
        
        SipMsgBean sipMsgBean =
            commonManager.getSipMsgBean(reqData,"application/MANSCDP+xml",false);
        // The camera code is set on the SIP bean so that the message goes to the converted device
        // rather than only to the domain.
        sipMsgBean.setToUsed(false);
        sipMsgBean.setCameraCode(streamSetupRequestBean.getCameraCode());

        // The returned call ID belongs to the notify MESSAGE dialog; broadcastInviteReq later
        // overwrites it with the INVITE's call ID, which broadcastAckReq uses for its lookup.
        String callId =
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback()); // sip的通知
        
        // 保存流信息
        StreamInfoBean streamInfoBean = new StreamInfoBean();
        streamInfoBean.setServId(streamSetupRequestBean.getServiceID());
        streamInfoBean.setStatus("send invite");
        streamInfoBean.setExternDoaminId(streamSetupRequestBean.getExternDoaminId());
        streamInfoBean.setExternDoaminCode(sipUrlBean.getExternDomainInfo()
            .getConnDomainCode());
        streamInfoBean.setServiceType("6");
        // The original, unconverted code is stored here; the later handlers do not look sessions
        // up by camera code.
        streamInfoBean.setCameraCode(deviceId);
        streamInfoBean.setSrcPktProtocol(2);
        streamInfoBean.setStreamID(streamStartReq.getStreamID());
        streamInfoBean.setNssCmd(msg);
        streamInfoBean.setCallId(callId);
        streamInfoBean.setSrcCode(streamSetupRequestBean.getSourceId());
        streamInfoBean.setSrcVideoIPPort(streamStartReq.getSrcVideoIPPort());
        streamInfoBean.setSrcAudioIPPort(streamStartReq.getSrcAudioIPPort());
        streamInfoBean.setDstVideoIPPort(streamStartReq.getDstVideoIPPort());
        streamInfoBean.setDstAudioIPPort(streamStartReq.getDstAudioIPPort());
        // The stored NSS command keeps the link ID and transaction ID needed to send the delayed
        // start response to the right client.
        streamInfoBean.setBroadcastNotifySn(streamSetupRequestBean.getMsgSeq());
        // Saved under the NSS service ID, which is the key used by the stop request and by
        // RequestManager.
        MediaClientManager.saveStreamInfo(streamSetupRequestBean.getServiceID(),
            streamInfoBean, null);
        LOGGER.info("send broadcast notify to Exdomain:"
            + externDomainInfo.getConnDomainCode() + ",xml: " + MsgUtil.filterPwdLogMessage(reqData));
    }
    
    /** {@inheritDoc} */
    @Override
    public void broadcastNotifyRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        // Handles the external domain's answer to the broadcast notify; only an ERROR result does
        // anything, because on success the flow goes on when the INVITE arrives.
        LOGGER.info("broadcastNotifyRsp","receive broadcast notify response sipMsg is : "
            + sipMsgRspBean.getSipContent());
        
        // 转换成http bean
        Object object =
            MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        // A body that does not convert to the expected bean is logged and dropped without an NSS
        // reply, which leaves the saved session in place.
        if (!(object instanceof SipBroadcastNotifyRspBean))
        {
            LOGGER.error("invalid bean.");
            return;
        }
        SipBroadcastNotifyRspBean rspBean =
            (SipBroadcastNotifyRspBean) object;
        LOGGER.info("after transfer:" + rspBean);
        
        // Any result other than the ERROR string, including null, is taken as success and needs no
        // action here.
        if (StringUtils.equals(rspBean.getResult(), ResultType.ERROR.toString()))
        {
            // 获取流信息
            StreamInfoBean streamInfoBean =
                MediaClientManager.queryStreamInfo("broadcastNotifySn",
                    rspBean.getSn());
            if (null == streamInfoBean)
            {
                LOGGER.info("broadcastNotifyRsp:streamInfoBean is null");
                throw new EIVSException("1", "streamInfoBean is null.");
            }
            
            // The session is removed before the failure reply, so a later INVITE for the same
            // source ID finds nothing and is refused.
            MediaClientManager.removeStreamInfoByServiceId(streamInfoBean.getServId());
            // 发送http响应
            NssCmd msg = streamInfoBean.getNssCmd();
            // The header of the stored start request is changed in place and reused, so the reply
            // keeps that request's identity fields while its type and response code are replaced.
            NssHeader nssHeader =
                msg.getNssBaseMessage().getNssHeader();
            nssHeader.setMsgType(NssMsgType.NSS_START_STREAM_RSP);

            // Response code 1 marks the failed start; broadcastAckReq sends 0 on success.
            nssHeader.setRspCode(1);

            StreamStartRsq streamStartRsq = new StreamStartRsq();
            streamStartRsq.setServiceID(streamInfoBean.getServId());

            // 设置播表码流地址相关
            AddrInfoBean srcVideoIPPort = new AddrInfoBean(0, 0);
            streamStartRsq.setSrcVideoIPPort(srcVideoIPPort);
            AddrInfoBean srcAudioIPPort = new AddrInfoBean(0, 0);
            streamStartRsq.setSrcAudioIPPort(srcAudioIPPort);
            streamStartRsq.setSrcPktProtocol(0);
            streamStartRsq.setStreamID(0);
            streamStartRsq.setMediaSecConsult(0);
            streamStartRsq.setSdpMsg("");

            streamStartRsq.setHeader(nssHeader);
            NssBaseMessage nssBaseMessage = streamStartRsq.encode();
            NssCmd cmdSend =
                new NssCmd(msg.getElementType(), nssHeader.getMsgType(), msg.getLinkID(),
                    msg.getTransID(), nssBaseMessage);
            LOGGER.info("send resp to client, nssHeader is:" + nssHeader);
            NssLinkContainer.getInstance().sendMsg(cmdSend);
        }
    }
    
    /**
     * Answers the external domain's INVITE for a pending broadcast with 200 OK and an SDP built
     * from the "Broadcast" template. It returns "0" on success and "1" when there is no matching
     * session or any exception occurs; exceptions are logged, not rethrown.
     */
    @Override
    public String broadcastInviteReq(SipServletRequest sipServletRequest,
        SipStreamStartReqBean streamStartReqBean, CameraBean cameraBean) throws EIVSException
    {
        String result = "1";
        try
        {
            streamStartReqBean.setServiceType("6");

            // The 200 OK is only built here and is sent further down, after the SDP body is filled
            // in; on the early return below nothing is sent.
            SipServletResponse resp = sipServletRequest.createResponse(SipServletResponse.SC_OK);
            // The connection code of the called target is matched against the source ID that
            // broadcastStartReq put in the notify and saved as srcCode.
            StreamInfoBean streamInfoBean = MediaClientManager.queryStreamInfo("srcCode", cameraBean.getConnCode());
            if (streamInfoBean == null)
            {
                LOGGER.error("broadcastInviteReq", "1", "not broadcasting now:" + cameraBean.getConnCode());
                return result;
            }
            LOGGER.info("receive broadcast invite message. sourceId:" + cameraBean.getConnCode()
                + ", serviceId:" + streamInfoBean.getServId());

            // 获取ssrc
            if (StringUtils.isEmpty(streamStartReqBean.getSsrc()))
            {
                ExternDomainInfo exdomainInfo =
                    domainInfoMemory.getExdomainInfo(streamInfoBean.getExternDoaminCode());
                String localDomainCode = domainInfoMemory
                    .getDomainProtocolInfo(exdomainInfo.getProtocolType()).getConnDomainCode();
                streamStartReqBean.setSsrc(MediaSeqManager.getInstance()
                    .getSsrc(streamStartReqBean.getServiceType(), localDomainCode));
            }

            RequestManager requestManager = RequestManager.getInstance();
            // Keeping the INVITE under the service ID lets broadcastAckReq read its SDP and lets
            // broadcastStopReq send BYE on its SIP session.
            requestManager.putRequestByType(streamInfoBean.getServId(),
                sipServletRequest, 5, "6");

            SdpTemplateManager sdpTemplateManager = SdpTemplateManager.getInstance();
            // 从sdp模板管理器获取sdp模板
            String sdpTemplate = sdpTemplateManager.getSdpResponseTemplate("Broadcast");

            sdpTemplate = sdpTemplate.replaceAll("@exdomainCode",
                streamInfoBean.getExternDoaminCode());
            // The media address offered to the peer is the NSS destination audio address saved
            // from the start request, so the external domain sends its audio there.
            sdpTemplate = sdpTemplate.replaceAll("@mediaServerIp",
                IpConversionUtil.convertIpaddr2String(streamInfoBean.getDstAudioIPPort().getIp()));
            sdpTemplate = sdpTemplate.replaceAll("@audioPort", String.valueOf(streamInfoBean.getDstAudioIPPort().getPort()));
            sdpTemplate = sdpTemplate.replaceAll("@ssrc", StringUtil.processNullStrToEmpty(streamStartReqBean.getSsrc()));
            // A transport type of 0 gives RTP/AVP; any other value gives RTP/AVP/TCP.
            sdpTemplate = sdpTemplate.replaceAll("@transType", (0 == streamStartReqBean.getTransType()) ? "RTP/AVP"
                    : "RTP/AVP/TCP");

            // Only the first entry is read below, so the answer always offers payload type 8.
            int[] audioPt = new int[] { 8, 0 };
            // The audio section markers are stripped, which keeps the section's content in the
            // answer.
            sdpTemplate = sdpTemplate.replaceAll("<audio>", "");
            sdpTemplate = sdpTemplate.replaceAll("</audio>", "");

            String audioFormat = "";
            try
            {
                // If the type has no AudioType constant, the name stays empty and the rtpmap line
                // gets no format name, but the answer is still sent.
                audioFormat = AudioType.valueOf(audioPt[0]).name();
            }
            catch (IllegalArgumentException e)
            {
                LOGGER.error("getRspSdp", "unsupported audio type " + audioPt[0],e);
            }

            // This must run before the "@audioFormat" replacement, because that token is a prefix
            // of "@audioFormatId"; in the reverse order "@audioFormatId" would turn into the
            // format name followed by "Id".
            sdpTemplate =
                sdpTemplate.replaceAll("@audioFormatId", audioPt[0] + "");
            sdpTemplate = sdpTemplate.replaceAll("@audioFormat", audioFormat);

            // SDP lines must end in CRLF, while the template stores bare LF line breaks.
            sdpTemplate = sdpTemplate.replaceAll("\n", "\r\n");// sdp模板中为换行需替换回车换行

            // The appended CRLF ends the last SDP line.
            sdpTemplate = sdpTemplate + "\r\n";

            resp.setContent(sdpTemplate, "application/sdp");
            resp.send();
            LOGGER.info("send 200 ok.");
            // 保存流信息
            streamInfoBean.setCallId(sipServletRequest.getCallId());
            streamInfoBean.setSsrc(streamStartReqBean.getSsrc());
            streamInfoBean.setStatus("send invite");
            result = "0";
        }
        catch (Exception e)
        {
            LOGGER.error("mediaInviteReq", "1", e.getMessage(), e);
        }
        return result;
    }
    
    /**
     * On the ACK for the broadcast INVITE, reads the peer's SDP from the stored INVITE and sends
     * the delayed NSS start response to the client that asked for the broadcast. Any failure,
     * including a missing session or INVITE, is rethrown as EIVSException code "1".
     */
    @Override
    public void broadcastAckReq(String callId) throws EIVSException
    {
        try
        {
            StreamInfoBean streamInfoBean = MediaClientManager.queryStreamInfo("callId", callId);
            if (null == streamInfoBean)
            {
                LOGGER.info("broadcastInviteReq", "streamInfoBean is  null");
                throw new EIVSException("1", "streamInfoBean is  null.");
            }
            SipServletRequest sipServletRequest =
                RequestManager.getInstance().getRequest(streamInfoBean.getServId());
            if (null == sipServletRequest)
            {
                LOGGER.info("broadcastInviteReq", "sipServletRequest is  null");
                throw new EIVSException("1", "sipServletRequest is  null.");
            }
            // The SDP is taken from the INVITE the external domain sent, not from the ACK, since
            // the INVITE held the peer's offer.
            String sipSdpContent = new String(sipServletRequest.getRawContent(), NssConstant.DEFAULT_CHARSET);
            LOGGER.info("broadcastInviteReq", "sip header information[" + sipServletRequest.toString() + "]");
            // 解析sdp信息
            StreamStartRsq streamStartRsq = new StreamStartRsq();
            streamStartRsq.setServiceID(streamInfoBean.getServId());
            int rspCode = 0;

            try
            {
                SDPParam sdpInfo = SDPManager.decodeSDP(sipSdpContent);
                // The peer's audio address is reported as both the audio and the video source, so
                // the client gets one address for both.
                AddrInfoBean srcAudioIPPort =
                    new AddrInfoBean(sdpInfo.getServerIP(), sdpInfo.getServerAudioPort());
                streamStartRsq.setSrcAudioIPPort(srcAudioIPPort);
                streamStartRsq.setSrcVideoIPPort(srcAudioIPPort);
                streamStartRsq.setSrcPktProtocol(streamInfoBean.getSrcPktProtocol());
                streamStartRsq.setStreamID(streamInfoBean.getStreamID());
                // 编码类型从96转为8
                sipSdpContent = sipSdpContent.replaceAll("RTP/AVP 96", "RTP/AVP 8");
                sipSdpContent = sipSdpContent.replaceAll("a=rtpmap:96 PS/90000", "a=rtpmap:8 PCMA/8000");
                streamStartRsq.setSdpMsg(sipSdpContent);
                streamStartRsq.setMediaSecConsult(0);
            }
            catch (SdpException e)
            {
                LOGGER.error("streamSetup decodeSDP fail",e);
                // Only an SDP parse failure gives response code 1 with zeroed addresses.
                rspCode = 1;
                streamStartRsq.setSrcAudioIPPort(new AddrInfoBean(0, 0));
                streamStartRsq.setSrcVideoIPPort(new AddrInfoBean(0, 0));
                streamStartRsq.setSdpMsg("");
            }
            catch (Exception e)
            {
                // Any other error here is only logged and the response still goes out with code 0
                // and whatever fields were already set.
                LOGGER.error("streamSetup error:",e);
            }
            // 发送http响应
            NssCmd msg = streamInfoBean.getNssCmd();
            NssHeader nssHeader =
                msg.getNssBaseMessage().getNssHeader();
            // As in broadcastNotifyRsp, the stored request's header is reused so the client can
            // match the response to its start command.
            nssHeader.setMsgType(NssMsgType.NSS_START_STREAM_RSP);

            nssHeader.setRspCode(rspCode);
            streamStartRsq.setHeader(nssHeader);
            NssBaseMessage nssBaseMessage = streamStartRsq.encode();
            NssCmd cmdSend =
                new NssCmd(msg.getElementType(), nssHeader.getMsgType(), msg.getLinkID(),
                    msg.getTransID(), nssBaseMessage);
            LOGGER.info("send resp to client, nssHeader is:" + nssHeader);
            NssLinkContainer.getInstance().sendMsg(cmdSend);
            // The session stays saved after the response so that broadcastStopReq can still find
            // it.
            streamInfoBean.setStatus("send Ack");
            return;
        }
        catch (Exception e)
        {
            LOGGER.error("mediaInviteReq", "1", e.getMessage(), e);
            throw new EIVSException("1",e.getMessage(), e);
        }
    }

    /**
     * Tears a broadcast down: it drops the saved session and sends BYE on the SIP session of the
     * stored INVITE. Throws 279170002 when no INVITE was stored, for instance when stop comes
     * before the INVITE or after a failed notify.
     */
    @Override
    public void broadcastStopReq(NssCmd msg) throws EIVSException
    {
        // 解析Cmd
        StreamStopReq streamStopReq = new StreamStopReq();
        // The decoded service ID is the key for both the session store and the stored INVITE.
        streamStopReq.decode(msg.getNssBaseMessage());

        LOGGER.info("pcg recieve a broadcast stop request,content:"
            + streamStopReq.toString());

        // 获取流信息对象
        StreamInfoBean streamInfoBean =
            MediaClientManager.getStreamInfoByServiceId(streamStopReq.getServiceID());

        // 删除session信息
        MediaClientManager.removeStreamInfoByServiceId(streamStopReq.getServiceID());

        LOGGER.debug("sendBye", "Send bye message.");
        RequestManager requestManager = RequestManager.getInstance();
        SipServletRequest request =
            requestManager.getRequest(streamStopReq.getServiceID());
        
        if (null == request)
        {
            throw new EIVSException("279170002", "no invite exist");
        }
        
        SipSession session = request.getSession();
        
        SipServletRequest bye = session.createRequest("BYE");
        // The service ID is attached to the SIP session, so later events on that session can be
        // tied back to this broadcast.
        session.setAttribute("sessionID", streamStopReq.getServiceID());

        // 获取下级域信息
        ExternDomainInfo exdomainInfo =
            domainInfoMemory.getExdomainInfo(streamInfoBean.getExternDoaminCode());
        // 获取域间对接信息
        String requestAddr =
            SipManager.createRequestUri(exdomainInfo, true);
        SipFactory sipFactory = SipDispatcher.getSipFactory();
        URI requestUrl;
        try
        {
            requestUrl = sipFactory.createAddress(requestAddr).getURI();
        }
        catch (ServletParseException e)
        {
            throw new EIVSException("117004",
                "create from or to error!", e);
        }

        bye.setRequestURI(requestUrl);

        // From and To are swapped relative to the INVITE because this side received that INVITE
        // and now ends the call: From takes the INVITE's To URI and To takes its From URI.
        bye.getFrom().setURI(request.getTo().getURI());
        bye.getTo().setURI(request.getFrom().getURI());
        try
        {
            // A send failure is rethrown as 279170002, and the stored INVITE is dropped in either
            // case.
            bye.send();
        }
        catch (Exception e)
        {
            throw new EIVSException("279170002", "send bye error!",e);
        }
        finally
        {
            requestManager.removeSipRequest(streamStopReq.getServiceID());
        }

        LOGGER.info("sendBye", "Send bye message successfully.");
        
    }
    
    @Override
    public void broadcastConfirmReq(NssCmd msg) throws EIVSException
    {
    }

    /**
     * Builds the source ID used as the broadcast target in the notify. It joins the first 10
     * characters of the local domain code, the literal "136", and the next broadcast sequence
     * number left-padded with zeros to 7 digits. It returns null when there is no protocol info or
     * the domain code is empty.
     */
    private String createBroadcastSourceID(DomainProtocolInfo domainProtocolInfo)
    {
        if (domainProtocolInfo == null
            || StringUtils.isEmpty(domainProtocolInfo.getConnDomainCode()))
        {
            return null;
        }
        // For example, the code "34020000002000000001" with sequence 42 gives "3402000000" + "136"
        // + "0000042", that is "34020000001360000042". A code shorter than 10 characters is used
        // whole, and a sequence of more than 7 digits is not cut.
        return StringUtils.substring(domainProtocolInfo.getConnDomainCode(), 0, 10)
            + "136" + StringUtils.leftPad(Integer.toString(MsgSeqManager.getBroadcastSourceSeq()),
                7, "0");
    }
}
