/*
 * Sets up an audio broadcast requested by an external domain by chaining a media-server URL
 * request, a local RTSP session and a SIP INVITE back to that domain. broadcastNotifyReq parses
 * the notify request and asks the SMU for a stream URL over NSS. It then obtains an RTSP client
 * handle and sends SETUP, storing a session bean keyed by that handle in RtspSessionManager. When
 * the RTSP announce callback arrives, doRtspAnnounceCallback answers the notify with an OK result
 * and sends an INVITE whose Call-ID is written onto the session. The INVITE outcome and a later
 * BYE find the session by that Call-ID: success sends PLAY and ACK, while an error or a BYE sends
 * TEARDOWN and drops the session.
 */
package com.huawei.pcg.service.media.impl;

import com.huawei.ivs.rtsp.client.InetAddr;
import com.huawei.ivs.rtsp.client.MediaAddr;
import com.huawei.ivs.rtsp.client.MediaRange;
import com.huawei.ivs.rtsp.client.RtspClientManager;
import com.huawei.ivs.rtsp.client.RtspSetupBean;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.AudioType;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.constants.RtspStatus;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamStartGetUrlRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipBroadcastNotifyReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgRspTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.rtsp.callback.RtspCallback;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.BroadcastInviteCallBack;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.media.BroadcastServerService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;
import com.huawei.pcg.service.media.manager.RtspSessionManager;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.pcg.sys.xmlparser.SdpTemplateManager;
import com.huawei.sip.sdp.IpConversionUtil;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import javax.sdp.SdpException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Depends on the injected RtspCallback, CommonManager and MediaServerService, so it must be
 * created by the Spring container for those fields to be non-null.
 */
public class BroadcastServerServiceImpl implements BroadcastServerService
{
    private final static MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Singleton cache read only in the announce callback, to resolve the external domain and
     * protocol data that address the reply and the INVITE.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    @Autowired
    private RtspCallback rtspCallback;
    
    @Autowired
    private CommonManager commonManager;
    
    @Autowired
    private MediaServerService mediaServerService;
    
    /**
     * Runs on the caller's thread and blocks up to 15 seconds for the SMU reply. Each failure
     * before SETUP surfaces as an EIVSException; nothing is stored in RtspSessionManager until a
     * handle has been obtained.
     */
    @Override
    public void broadcastNotifyReq(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        //1. 解析请求消息体
        String sipSdpContent = sipMsgRspBean.getSipContent();
        Object object = MsgTransHandler.executeSipReqXmlToBean(sipSdpContent,
        										sipMsgRspBean.getProtocolType() + "",
        										"Broadcast");
    
        // Rejects both a failed parse (null) and a parse that yields some other bean type, with
        // error code "2" rather than the "1" used elsewhere in this method.
        if (!(null != object && object instanceof SipBroadcastNotifyReqBean))
        {
            throw new EIVSException("2", "Parse broadcast notify request message body fail.");
        }
        
        //2. 查询外域数据
        ExternDomainInfo externDomainInfo = commonManager.getExternDomainInfo(sipMsgRspBean.getSrcCode());
        // Checked before the camera lookup because the domain info is needed to build the GET URL
        // request.
        if (null == externDomainInfo)
        {
            throw new EIVSException("1", "exdomain info not exist.");
        }
        
        SipBroadcastNotifyReqBean broadcastNotifyReq = (SipBroadcastNotifyReqBean)object;
        
        //3. 查询摄像机连接编码
        CameraBean paraCameraBean = new CameraBean();
        paraCameraBean.setConnCode(broadcastNotifyReq.getTargetId());
        paraCameraBean.setExDomainCode(sipMsgRspBean.getSrcCode());
        
        // The returned camera's NVR code later picks the NSS destination, and its connection code
        // is stored on the session as the device code.
        CameraBean cameraBean = mediaServerService.getCameraInfoByConnCode(paraCameraBean);
        
        SipStreamStartReqBean streamStartReqBean = new SipStreamStartReqBean();
        streamStartReqBean.setServiceType("6");
        streamStartReqBean.setTransType(0);
        //getURL请求消息中填写SMU IP和固定端口
        streamStartReqBean.setServerIP(IpConversionUtil.convertString2Ipaddr(NssSubSystem.getInstance().getSmuElement().getIp()));
        streamStartReqBean.setServerVideoPort((short)5670);
        streamStartReqBean.setServerAudioPort((short)5672);
        streamStartReqBean.setAudios(new int[] {8, 0});
        
        //4. 构造GET URL xml
        String geturlXmlMsg = PcgToSmuReqTrans.constructStreamInviteRequest(cameraBean,
                    null,
                    streamStartReqBean,
                    externDomainInfo);
        
        LOGGER.info("broadcastNotifyReq", "geturl xml infomation "
                + "["
                + MsgUtil.filterPwdLogMessage(geturlXmlMsg)
                + "] by sip infomation.");
        
        if (null == geturlXmlMsg)
        {
            throw new EIVSException("1", "broadcast notify request paramter error.");
        }
 
        //5. 向SMU发送GET URL命令字
        NssCmd cmd = null;
        try
        {
        	// Blocks for at most 15000 ms waiting for the NSS reply routed by the camera's NVR
        	// code.
        	cmd = NssClientAdapter.sendSyncNss(geturlXmlMsg, NssMsgType.NSS_GET_URL_REQ, cameraBean.getNvrCode(), 15000L);
		} 

        catch (InterruptedException e)
        {
		    // Restores the interrupt flag so callers can still see it; cmd stays null, so the
		    // interruption is reported below as a timeout.
		    Thread.currentThread().interrupt();
		    LOGGER.error("broadcastNotifyReq", "1", e.getMessage(), e);
		}
        
        // Null here covers both a timed-out wait and an interrupted one.
        if (null == cmd)
        {
            throw new EIVSException("1", "get URL overtime.");
        }
        
        //6. 解析GET URL 响应消息
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String respMsg = nssXmlMessage.getMessage();
        
        LOGGER.info("BroadcastServerServiceImpl.java", "msg " + cmd.getMsgTypeHex() + MsgUtil.filterPwdLogMessage(respMsg));
        // A non-zero response code in the NSS header becomes the exception's error code; for
        // example, header code 5 gives error code "5".
        if (0 != nssXmlMessage.getHeader().getRspCode())
        {
           throw new EIVSException(nssXmlMessage.getHeader().getRspCode() + "", "get URL fail.");
        }
        
        NssStreamStartGetUrlRespBean nssStreamStartGetUrlRespBean = SmuToPcgRspTrans.parseStreamStartGetUrlResp(respMsg);
        LOGGER.info("broadcastNotifyReq", "get url response message " + 
        		"[" + MsgUtil.filterPwdLogMessage(respMsg) + "]" + " from smu.");
        
        if (nssStreamStartGetUrlRespBean == null)
        {
            throw new EIVSException("1", "parse url message error.");
        }
        
        //7. 向本地RTSP服务器发送Setup
        String url = nssStreamStartGetUrlRespBean.getUrl();
        // LongByReference supplies native memory for the handle: getHandle writes into it through
        // the pointer and getValue reads it back, including after a retry in refreshRtspSession.
        LongByReference longByRef = new LongByReference();
        //申请句柄
        int getHandleResult = RtspClientManager.getHandle(false, longByRef.getPointer());
        //返回值0表示取得或申请到句柄
        if (0 != getHandleResult)
        //返回非0，说明申请句柄失败
        {
            // refreshRtspSession either obtains a handle into the same pointer or throws, so
            // execution only continues past here once getHandle has returned 0.
            refreshRtspSession(sipMsgRspBean.getSrcCode(), longByRef.getPointer());
        }
        
        // 构造setup消息
        RtspSetupBean rtspSetupBean = generateRtspSetupBean(longByRef.getValue(), 
                    streamStartReqBean, 
                    nssStreamStartGetUrlRespBean);
        
        // 保存视频会话数据        
        RtspSessionBean rtspSessionBean = new RtspSessionBean();
        // The Call-ID stays null until the announce callback sends the INVITE; until then the
        // invite-response and BYE handlers, which look sessions up by Call-ID, cannot find this
        // session.
        rtspSessionBean.setCallId(null);
        rtspSessionBean.setHandle(longByRef.getValue());
        rtspSessionBean.setMediaType(3);
        rtspSessionBean.setSipServletRequest(null);
        rtspSessionBean.setSipMsgRspBean(sipMsgRspBean);
        rtspSessionBean.setUrl(url);
        rtspSessionBean.setExDomainCode(sipMsgRspBean.getSrcCode());
        rtspSessionBean.setDevConnCode(cameraBean.getConnCode());
        // A non-numeric protocol type throws NumberFormatException here, before the session is
        // stored.
        rtspSessionBean.setExdomainProtocolType(Integer.parseInt(sipMsgRspBean.getProtocolType()));
        rtspSessionBean.setSsrc(streamStartReqBean.getSsrc());
        
        LOGGER.info("broadcastNotifyReq", "save broadcast media session.");
        // Stored before SETUP so that the RTSP callbacks, which look sessions up by handle, can
        // find it as soon as the server replies.
        RtspSessionManager.addRtspSessionBean(longByRef.getValue(), rtspSessionBean);

        //设置rtsp客户端异常回调结构体
        int ret = RtspClientManager.setExceptionCallBack(
                rtspSetupBean.getHandle(),
                rtspCallback,
                "");
        
        // A failed callback registration is only logged; SETUP is still sent.
        if (0 == ret)
        {
            LOGGER.info("set rtsp client callback success. handle = " + rtspSetupBean.getHandle());
        }
        else
        {
            LOGGER.error("set rtsp client callback fail!!! handle = " + rtspSetupBean.getHandle());
        }        
        
        //返回值0表示发送成功，非0返回码表示发送setup消息失败
        int setupResult = RtspClientManager.sendSetupMsg(rtspSetupBean);
        
        // On SETUP failure the stored session is removed again, so no entry keyed by this handle
        // remains for the failed broadcast.
        if (0 != setupResult)
        {
            RtspSessionManager.removeRtspSessionBean(longByRef.getValue(), sipMsgRspBean.getSrcCode());

            throw new EIVSException("1", "rtsp client send fail. resultcode = " + setupResult);
        }
        
        LOGGER.info("mediaInviteReq", "rtsp client send successfully.");  
    }
    
    /**
     * Builds the SETUP over UDP (TCP flag false) with a 20 second timeout for the given handle.
     * Only the server address comes from the GET URL response; both media addresses come from the
     * stream request.
     */
    private RtspSetupBean generateRtspSetupBean(long handle, SipStreamStartReqBean streamStartReqBean, NssStreamStartGetUrlRespBean nssStreamStartGetUrlRespBean)
    {
        RtspSetupBean rtspSetupBean = new RtspSetupBean();
        rtspSetupBean.setUrl(nssStreamStartGetUrlRespBean.getUrl());
        rtspSetupBean.setTcpFlag(false);
        rtspSetupBean.setTimeOut(20);
        rtspSetupBean.setHandle(handle);
        
        // 本地地址
        MediaAddr localMediaAddr = new MediaAddr();
        localMediaAddr.ip = streamStartReqBean.getServerIP();
        localMediaAddr.mediaAudioPort = streamStartReqBean.getServerAudioPort();
        localMediaAddr.mediaVideoPort = streamStartReqBean.getServerVideoPort();
        rtspSetupBean.setLocalMediaAddr(localMediaAddr);
        
        // 对端地址
        MediaAddr peerMediaAddr = new MediaAddr();
        peerMediaAddr.ip = streamStartReqBean.getServerIP();
        peerMediaAddr.mediaAudioPort = streamStartReqBean.getServerAudioPort();
        peerMediaAddr.mediaVideoPort = streamStartReqBean.getServerVideoPort();
        rtspSetupBean.setPeerMediaAddr(peerMediaAddr);
        
        // stream-server address
        InetAddr serverAddr = new InetAddr();
        serverAddr.ip = IpConversionUtil.convertString2Ipaddr(nssStreamStartGetUrlRespBean.getIp());
        // parseInt throws NumberFormatException on a non-numeric port; the cast to short keeps the
        // low 16 bits, so 554 stays 554 while 40000 becomes -25536.
        serverAddr.port = (short)Integer.parseInt(nssStreamStartGetUrlRespBean.getPort());
        rtspSetupBean.setServerAddr(serverAddr);
        
        return rtspSetupBean;
    }

    /**
     * 建立广播失败，发送RTSP teardown并
     * 删除本地建立的广播会话信息
     * @param sipMessage SipMessage
     */
    @Override
    public void doInviteErrorResponse(SipMessage sipMessage)
    {
        LOGGER.info("doInviteErrorResponse", "response of broadcast invite. sipMessage = " + sipMessage);

        String callId = sipMessage.getResponse().getCallId();
        
        // Only sessions whose Call-ID was set by the announce callback can match; an unknown
        // Call-ID leaves nothing to clean up.
        RtspSessionBean rtspSessionBean = RtspSessionManager.queryRtspSessionBean("callId", callId);
        
        if (null != rtspSessionBean)
        {
            // teardown+SETUP 设置超时时间
            int result = RtspClientManager.sendTeardownMsg(rtspSessionBean.getHandle(),
                                                            rtspSessionBean.getUrl(),
                                                            20);
            
            if (0 != result)
            {
                LOGGER.error("doInviteErrorResponse", String.valueOf(result), "Send rtsp teardown fail.");
            }
            
            // Removed even when TEARDOWN fails, so the local record does not outlive the failed
            // invite.
            RtspSessionManager.removeRtspSessionBean(rtspSessionBean.getHandle(),
                    rtspSessionBean.getExDomainCode());
        }
    }

    /**
     * 呼叫成功 
     *@param sipMessage SipMessage
     */
    @Override
    public void doInviteSuccessResponse(SipMessage sipMessage)
    {
        LOGGER.info("doInviteSuccessResponse", "received 200 ok response of broadcast invite.");

        String callId = sipMessage.getResponse().getCallId();
        
        // Same Call-ID lookup as the error path; without a match no PLAY and no ACK is sent.
        RtspSessionBean rtspSessionBean = RtspSessionManager.queryRtspSessionBean("callId", callId);
        
        if (null == rtspSessionBean)
        {
            LOGGER.info("doInviteSuccessResponse", "rtspSessionBean is null");

            return;
        }
        
        // PLAY starts at offset 0.0 with an empty range and a 20 second timeout; a PLAY failure is
        // logged, but the ACK is still sent.
        LOGGER.info("send rtsp play message. devConnCode:"
                + rtspSessionBean.getDevConnCode()
                + ", exdomainCode:"
                + rtspSessionBean.getExDomainCode()
                );
        
        // send play+SETUP 设置超时时间
        int result = RtspClientManager.sendPlayMsg(rtspSessionBean.getHandle(),
                                                    rtspSessionBean.getUrl(),
                                                    0.0,
                                                    new MediaRange(),
                                                    20);
        
        if (0 != result)
        {
            LOGGER.error("doInviteSuccessResponse", String.valueOf(result), "Send rtsp play fail.");
        }
        
        // 给外域发送point to point ACK
        LOGGER.info("send broadcast ACK message to extern domain.");
        
        try
        {
			// The status becomes RTSP_PLAY only when sendAck returns without exception; otherwise
			// the status is left unchanged.
			SipAdapter.sendAck(sipMessage.getSessionId());
			rtspSessionBean.setStatus(RtspStatus.RTSP_PLAY);
		} 
        catch (EIVSException e)
        {
			LOGGER.error("doInviteSuccessResponse", String.valueOf(result), "send broadcast ACK fail.");
		}
    }

    /**
     * Returns at once; a PLAY callback has no effect on broadcast sessions.
     */
    @Override
    public void doRtspPlayCallback(long handle, int errCode)
    {       
        return;
    }
    
    /**
     * Second stage of the setup: after the RTSP server announces, reports success to the external
     * domain and then invites it. The session is found by handle. The method returns without
     * sending the rest if there is no session, if domain data cannot be read from memory, if the
     * stored request cannot be parsed, or if SDP encoding fails.
     */
    @Override
    public void doRtspAnnounceCallback(long handle, String param, int errCode)
    {
    	RtspSessionBean rtspSessionBean = RtspSessionManager.getRtspSessionBean(handle);
    	LOGGER.info("rtsp announce callback success ! null null null null null null param : " + param);    //param是服务端发来的rtsp信息包
    	
        if (null == rtspSessionBean)
        {
            return;
        }
        SipMsgRspBean sipMsgRspBean = rtspSessionBean.getSipMsgRspBean();
        
        // Always OK; no branch in this method reports a failure result to the domain.
        String result = ResultType.OK.toString();
        //4.通知外域broadcast结果
        //4.1 查询域信息
        ExternDomainInfo externDomainInfo;
        DomainProtocolInfo domainProtocolInfo;
        try
        {
        	externDomainInfo = domainInfoMemory.getExdomainInfo(rtspSessionBean.getExDomainCode());
        	domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(rtspSessionBean.getExdomainProtocolType());
        }
        catch (EIVSException e)
        {
        	LOGGER.error("get local/extern domain info from memory fail.", e);
        	
        	return;
        }
        
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        sipUrlBean.setExternDomainInfo(externDomainInfo);
        
        //4.2 构造响应消息体并发送
        // 创建Document
        Document document = DocumentHelper.createDocument();
        // 创建根节点
        Element root = document.addElement("Response");

        //CmdType
        Element cmdType = root.addElement("CmdType");
        cmdType.setText("Broadcast");
        
        //SN
        Element sn = root.addElement("SN");
        // SN echoes the sequence number of the original notify request, so the domain can match
        // this response to it.
        sn.setText(String.valueOf(sipMsgRspBean.getMsgSeq()));
        
        //DeviceID
        Element deviceId = root.addElement("DeviceID");
        deviceId.setText(rtspSessionBean.getDevConnCode());
        
        //Result
        Element resultElement = root.addElement("Result");
        resultElement.setText(result);
        
        String reqData = document.asXML();
        SipMsgBean sipMsgBean =  commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        sipMsgBean.setCameraCode(rtspSessionBean.getDevConnCode());
        
        try
        {
			// A send failure is only logged; the INVITE below is still attempted.
			SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
		}
        catch (EIVSException e)
        {
			LOGGER.error("send broadcast notify response message to domain["
							+ externDomainInfo.getConnDomainCode()
							+ "] failed.",
							e);
		}
        
      //1. 解析外域的broadcast notify request消息 
        String sipSdpContent = sipMsgRspBean.getSipContent();
        // The original request body is parsed again only to get its source ID, which becomes the
        // camera code of the INVITE.
        Object object = MsgTransHandler.executeSipReqXmlToBean(sipSdpContent,
										sipMsgRspBean.getProtocolType() + "",
										"Broadcast");
    
        if (!(null != object && object instanceof SipBroadcastNotifyReqBean))
        {
        	LOGGER.error("Parse broadcast notify request message body fail.");
        	return;
        }
        SipBroadcastNotifyReqBean broadcastNotifyReq = (SipBroadcastNotifyReqBean)object;
        
        String sdpMsg = "";
        //3. 向外域发送INVITE消息
        String sessionId = MediaClientManager.createSdpSessionID();
        try
        {
            sdpMsg = getInviteSdp(rtspSessionBean);
        }
        catch (Exception exception)
        {
            LOGGER.error("sip invate Encode SDP Message Failed!", exception);           
            return;
        }  

        LOGGER.info("rtsp announce callback success ! null null null null null null 55 : ");

        SipMsgBean inviteMsgBean = new SipMsgBean();
        inviteMsgBean.setCameraCode(broadcastNotifyReq.getSourceId());
        inviteMsgBean.setMsgContent(sdpMsg);
        inviteMsgBean.setServiceType("6");
        inviteMsgBean.setSessionId(sessionId);
        inviteMsgBean.setStreamId("0");
        inviteMsgBean.setContextType("application/sdp");
        
		try
		{
			String callId = SipAdapter.sendInvite(sipUrlBean, 
					inviteMsgBean, 
		               new BroadcastInviteCallBack());
			
			LOGGER.info("rtsp announce callback success ! null null null null null null 66 : ");
	        
			// These two values link the session to the INVITE: the Call-ID lets the
			// invite-response and BYE handlers find it, and the session ID lets BYE remove the
			// stored request. If sendInvite throws, neither is set.
			rtspSessionBean.setCallId(callId);
			rtspSessionBean.setSessionId(sessionId);
		}
		catch (EIVSException e)
		
		{
			LOGGER.error("broadcast invite message send error.", e);
		}
    }
    
    /**
     * Ends a broadcast by Call-ID: sends TEARDOWN with a 20 second timeout, removes the session by
     * handle and domain, then removes the SIP request stored under the session ID. An unknown
     * Call-ID is only logged and nothing is thrown.
     */
    @Override
    public void broadcastByeReq(String callId) throws EIVSException
    {
        LOGGER.info("broadcastByeReq", "response of broadcast bye. Call-ID:" + callId);

        RtspSessionBean rtspSessionBean = RtspSessionManager.queryRtspSessionBean("callId",
                callId);
        if (null == rtspSessionBean)
        {
            LOGGER.error("broadcastByeReq", "get rtsp error", "null rtsp session by callId :" + callId);
        }
        else
        {
            LOGGER.info("broadcastByeReq",  "null null null null rtspSessionBean info :" + "handle = "
                    + rtspSessionBean.getHandle() + ", Url = "
    	            + MsgUtil.filterPwdLogMessage(rtspSessionBean.getUrl()));
            
            // teardown+SETUP 设置超时时间
            int result = RtspClientManager.sendTeardownMsg(rtspSessionBean.getHandle(),
                                                            rtspSessionBean.getUrl(),
                                                            20);
            
            if (0 != result)
            {
                LOGGER.error("doInviteErrorResponse", String.valueOf(result), "Send rtsp teardown fail.");
            }
            
            RtspSessionManager.removeRtspSessionBean(rtspSessionBean.getHandle(), rtspSessionBean.getExDomainCode());
            
            RequestManager.getInstance().removeSipRequest(rtspSessionBean.getSessionId());
        }
    }
    
    /**
     * Fills the "Broadcast" SDP template from the media address stored on the session, its domain
     * code and its SSRC, and may throw SdpException.
     */
    private String getInviteSdp(RtspSessionBean rtspSessionBean)
            throws SdpException
    {
    	com.huawei.pcg.service.media.bean.MediaAddr mediaAddr = rtspSessionBean.getMediaAddr();
        String exdomainCode = rtspSessionBean.getExDomainCode();
       SdpTemplateManager sdpTemplateManager = SdpTemplateManager.getInstance();
       // template
       String sdpTemplate = sdpTemplateManager.getSdpRequestTemplate("Broadcast");
       
       // replaceAll treats each replacement value as a replacement pattern, so a "$" or "\" in a
       // value is read as a group reference or an escape rather than copied.
       sdpTemplate = sdpTemplate.replaceAll("@exdomainCode", exdomainCode);
       sdpTemplate = sdpTemplate.replaceAll("@mediaServerIp" ,IpConversionUtil.convertIpaddr2String(mediaAddr.getIp()));

       sdpTemplate = sdpTemplate.replaceAll("@audioPort", String.valueOf(mediaAddr.getMediaAudioPort()));
       sdpTemplate = sdpTemplate.replaceAll("@ssrc", StringUtil.processNullStrToEmpty(rtspSessionBean.getSsrc()));
       sdpTemplate = sdpTemplate.replaceAll("@transType", "RTP/AVP");
  
       // 去掉音频标签
       sdpTemplate = sdpTemplate.replaceAll("<audio>", "");
       sdpTemplate = sdpTemplate.replaceAll("</audio>", "");
       
       // The payload type is fixed at 0; AudioType.valueOf maps it to a name, and "PCMU" is kept
       // as the fallback if that throws IllegalArgumentException.
       int[] audioPt = {0};
       
       String audioFormat = "PCMU";
       
       try
       {
           audioFormat = AudioType.valueOf(audioPt[0]).name();
       }
       catch (IllegalArgumentException e)
       {
           LOGGER.error("getRspSdp", "unsupported audio type " + audioPt[0], e);
       }
       //音频只会有一对，必须替换一下
       sdpTemplate = sdpTemplate.replaceAll("@audioFormatId", audioPt[0] + "");
       sdpTemplate = sdpTemplate.replaceAll("@audioFormat", audioFormat);
       // Converts line ends to CRLF and then appends one more; for example, the template
       // "v=0\nm=audio" becomes "v=0\r\nm=audio\r\n".
       sdpTemplate = sdpTemplate.replaceAll("\n", "\r\n");
       
       // NOTE 此处遵循了只能最后一行为换行符的要求
       sdpTemplate += "\r\n";
       
       return sdpTemplate;
    }

	/**
	 * Second attempt at a handle. Only when Pcg.cleanOldestRtspSession() is true and a live
	 * session of this domain was removed does it call getHandle again, writing into the caller's
	 * pointer. Any other outcome, including a failed retry, throws "get Handle fail." with code
	 * "1".
	 */
	private void refreshRtspSession(String exDomainCode, Pointer pointer) throws EIVSException
	{  
	    if (Pcg.cleanOldestRtspSession() 
	            && RtspSessionManager.removeRtspLiveSessionMap(exDomainCode))
	    {
	    	//清理旧会话后再申请一次句柄
	    	if (0 != RtspClientManager.getHandle(false, pointer))
	    	{
	    	    throw new EIVSException("1", "get Handle fail.");
	    	}
	    }
	    else
	    {
	        throw new EIVSException("1", "get Handle fail.");
	    }
	}


}
