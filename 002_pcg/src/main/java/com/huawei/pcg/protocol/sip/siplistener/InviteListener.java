/*
 * Answers an INVITE from an external domain by starting a stream, an RTSP replay or a broadcast.
 * It resolves the sender's domain, rewrites the From code to that domain's connection code and
 * builds a CameraBean from the Subject header. It then decodes the SDP with the domain's encoding
 * and picks mediaRtsp, broadcastInviteReq or mediaInviteReq. The local result starts at "1", and
 * only a service returning "0" counts as success. The finally block sends an error response on
 * every other outcome and releases the session count if one was taken.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.manager.SipManager;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.media.manager.MediaSessionManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 源域INVITE消息监听器 
 * 
 * 
 */
public class InviteListener implements SipListener
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private static MediaServerService mediaServerService;
	
	private static BroadcastClientService broadcastClientService;
	
	private static CommonManager commonManager;
	
	static
	{
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		mediaServerService = (MediaServerService)wac.getBean("mediaServerService");
		broadcastClientService = (BroadcastClientService)wac.getBean("broadcastClientService");
		commonManager = (CommonManager)wac.getBean("commonManager");
	}
	
	@Override
	public void messageProcess(SipEvent sipEvent, SipServletRequest sipServletRequest)
	{
		LOGGER.info("messageProcess", "receive sip invite message.[" + sipServletRequest + "]");
		
		sipServletRequest.getApplicationSession().setExpires(0);
		
		/** 回复的response对应错误码类型 */
		String result = "1";
		
		boolean isAddMediaSession = false;
		
		SipHeaderBean sipHeaderBean = SipManager.parseSipHeader(sipServletRequest);
		try {
            ExternDomainInfo externDomainInfo = null;
            try
            {
                // The manager lookup is tried first, and the in-memory domain table is used only
                // when it throws; a null from that table returns with result still "1", so finally
                // sends the error response.
                externDomainInfo = commonManager.getExternDomainInfo(sipHeaderBean.getFrom());
            }
            catch (EIVSException e)
            {
                DomainInfoMemory messageDomainInfo = DomainInfoMemory.getInstance();
                externDomainInfo = messageDomainInfo.getExdomainInfo(sipHeaderBean.getFrom());
                if (null == externDomainInfo)
                {
                    /** 3.外域信息不存在 */
                    LOGGER.error("MessageHandler.queryExdomainInfo", e.getErrorNo(), e.getMessage());
                    return;
                }
            }
            
            /** 接入节点编码（根据被邀请方节点编码修改invite发起方的接入节点编码） */
            sipHeaderBean.setFrom(externDomainInfo.getConnDomainCode());
            
            /** 2.校验subject字段 */
            CameraBean cameraBean = validateSubject(sipHeaderBean);
            // The From code was already replaced by the connection domain code, so validateSubject
            // uses that code as the source; a null CameraBean means the Subject had the wrong
            // shape and is refused through finally.
            if (null == cameraBean)
            {
                return;
            }
            
            // The body bytes are decoded with the domain's encoding; an unknown encoding name
            // throws an IOException, which is caught below and answered with an error.
            String sipSdpContent = new String(sipServletRequest.getRawContent(), externDomainInfo.getEncodeType());
            /** 请求IPC直接转发的RTSP回放请求,通过IS转发 */
            if (sipSdpContent.contains("VODByRTSP") && externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
            {
                // RTSP replay requests from DB33 domains skip SDP parsing and the session limit;
                // only the value returned by mediaRtsp decides whether finally answers with an
                // error.
                result = mediaServerService.mediaRtsp(sipServletRequest, externDomainInfo, sipSdpContent, cameraBean);
                return;
            }
            
            /** 3.处理视频/语音对讲消息 */
            /** 3.1.解析INVITE消息体的SDP到map */
            SipStreamStartReqBean streamStartReqBean = (SipStreamStartReqBean) MsgTransHandler.executeSipReqXmlToBean(
                    sipSdpContent, externDomainInfo.getProtocolType() + "", String.valueOf(NssMsgType.NSS_START_STREAM_REQ));
            // A null bean means the body did not parse for this domain's protocol type, so the
            // request gets the error response.
            if (null == streamStartReqBean)
            {
                /** 3.2.协议类型不匹配，直接退出 */
                return;
            }
            
            /** 3.3.是否超过最大会话数 */
            if (MediaSessionManager.getInstance().checkOverload(externDomainInfo.getMaxSession(), sipHeaderBean.getFrom()))
            {
                // Overload is checked before the flag is set, so a rejected request gets the error
                // response but does not decrement the count.
                return;
            }
            
            /** 3.4.增加会话数(增加会话数后如果result返回不为0，则减会话数)*/
            isAddMediaSession = true;
            
            // An SDP with no video entries is treated as a broadcast invite.
            if (null == streamStartReqBean.getVideos() || 0 == streamStartReqBean.getVideos().length)
            {
                result = broadcastClientService.broadcastInviteReq(sipServletRequest, streamStartReqBean, cameraBean);
                return;
            }
            
            /** 3.6.判断万里眼企业业务或对讲业务，并处理*/
            result = mediaServerService.mediaInviteReq(sipServletRequest, externDomainInfo, streamStartReqBean, cameraBean);
            
        } 
		catch (EIVSException e) {
			LOGGER.error("messageProcess", "1", e.getMessage(), e);
        } 
		catch (IOException ioEx) {
			LOGGER.error("messageProcess fail.");
		}
		finally {
		    // For example, a null cameraBean returns with result "1", so the error response goes
		    // out, while a service returning "0" sends nothing here.
		    if (!"0".equals(result))
		    {
		        /** 回复错误response */
		        if (isAddMediaSession) {
		            // Undoes the session count only for requests that passed the overload check.
		            MediaSessionManager.getInstance().decrementSessionNum(sipHeaderBean.getFrom());
		        }
		        SipAdapter.errorResponse(sipServletRequest, "InviteListener");
		    }
		}
	}

	/**
	 * 校验subject字段
	 * 
	 * @param sipHeaderBean 消息体
	 */
	private CameraBean validateSubject(SipHeaderBean sipHeaderBean)
	{
		// Builds the CameraBean from the Subject header, or returns null when the header does not
		// split into exactly four fields.
		CameraBean cameraBean = null;
		
		/** 校验subject字段 */
		String subject = sipHeaderBean.getSubject();
		if (StringUtils.isEmpty(subject))
		{
			// Without a Subject, the camera code is the To code and the flag is "0".
			cameraBean = new CameraBean();
			cameraBean.setSubjectValue(
					sipHeaderBean.getTo(), 
					sipHeaderBean.getFrom(), 
					"0");
			
			return cameraBean;
		}
		else
		{
			// Commas and colons both act as separators: "cam01:f1,src01:0" splits into four parts,
			// giving camera "cam01" and flag "f1". Any other count leaves cameraBean null.
			String[] devInfos = subject.replaceAll(",", "#").replaceAll(":", "#").split("#");
			if (4 == devInfos.length)
			{
				cameraBean = new CameraBean();
				cameraBean.setSubjectValue(
						devInfos[0],
						sipHeaderBean.getFrom(),
						/** subjectArray数组第2位是文件标识 */
						devInfos[1]);
			}
			/** 格式不对，直接返回 */
			return cameraBean;
		}
	}
}
