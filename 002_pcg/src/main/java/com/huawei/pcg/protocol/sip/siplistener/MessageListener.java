/*
 * Routes a SIP MESSAGE body from an external domain to the processor registered for its command
 * type. It first finds the sender's external domain through up to four lookups. It then reads the
 * command type and sequence number in the way the domain's protocol type requires and validates
 * them. Next it stores the request in RequestManager under a new UUID, may answer 200 at once, and
 * hands a SipMsgRspBean carrying that UUID to the processor. Every rejection in this method
 * answers 400.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.MessageParser;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;
import com.huawei.pcg.sys.xmlparser.SipMapperManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 源域消息列表监听器
 * 
 * 
 */
public class MessageListener implements SipListener
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private static CommonManager commonManager;
	
	private SipMapperManager sipMapperManager = SipMapperManager.getInstance();
	
	private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
	
	static
	{
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		commonManager = (CommonManager)wac.getBean("commonManager");
	}
	
	@Override
	public void messageProcess(SipEvent sipEvent, SipServletRequest request)
	{
		// srcCode may be replaced below by the domain code when the sender turns out to be a
		// domain node.
		String srcCode = sipEvent.getSrcCode();

		LOGGER.info("MessageListener.messageProcess", "srcCode:"+srcCode);
		
		/** 查询外域信息 */
		ExternDomainInfo externDomainInfo = null;
		String exDomainNodeCode = null;
		// The camera-code-and-IP lookup runs only when the in-memory lookup throws; a plain null
		// from the in-memory lookup goes straight to the Call-ID lookup.
		try {
		    /** 1.节点获取外域信息 */
		    externDomainInfo = domainInfoMemory.getExdomainInfo(srcCode);
		} catch (EIVSException e) {
		    /** 2.外域获取外域信息 */
		    externDomainInfo = MediaClientManager.getExdomainInfoByCameraCodeAndIp(srcCode, request.getRemoteAddr());
		}
		
		/** 3.根据会话的callId查找外域信息 */
		if (null == externDomainInfo) {
		    // Third try: the stream already open for this Call-ID names the external domain, and a
		    // failed lookup here is only logged.
		    StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByCallId(request.getCallId());
		    
		    if (null != streamInfoBean) {
		        /** 会话存在时，查找外域信息 */
		        try {
		            externDomainInfo = domainInfoMemory.getExdomainInfo(streamInfoBean.getExternDoaminCode());
		        } catch (EIVSException e) {
		            LOGGER.info("MessageHandler.queryExdomainInfo", e.getErrorContent());
		        }
		    }
		}
		
		/** 4.根据外域节点信息查找外域信息 */
		if (null == externDomainInfo)
		{
		    try {
                // The last try treats srcCode as a domain node code. For example, node "N1" under
                // domain "D1" leaves exDomainNodeCode "N1" and srcCode "D1", and both values are
                // passed on to the processor.
                String exDomainCode = commonManager.getExDomainNodeInfo(srcCode).getExDomainCode();
                externDomainInfo = domainInfoMemory.getExdomainInfo(exDomainCode);
                /** 记录外域节点编码，源编码改为外域编码 */
                exDomainNodeCode = srcCode;
                srcCode = exDomainCode;
                LOGGER.info("MessageListener.messageProcess", 
                        "exdomain code:"+srcCode+" exdomain node code:"+exDomainNodeCode);
            } catch (EIVSException e) {
                LOGGER.error("MessageListener.messageProcess", e.getErrorContent(), e);
            }
		}
		
		// When all four lookups fail, the sender is unknown and gets 400.
		if (null == externDomainInfo)
		{
			sendBadRequestRspMsg(request);
			LOGGER.info("messageProcess", "receive unexpected message.");
			return;
		}
		
		LOGGER.info("MessageListener.messageProcess", "receive a message from domainCode["+srcCode+"] content["+sipEvent.getContent()+"]");
		
		/**
		 *  1.非预期域消息处理 
		 */
		int protocolType = externDomainInfo.getProtocolType();			
		
		/** CmdType字段 */
		String msgType = "";
		/** SN字段 */
		int msgSeq = 0;
		String sipContent = sipEvent.getContent();
		
		// Only protocol types 1 to 6 are handled; any other type is answered with 400 in the final
		// else.
		boolean isProtlcalTypeCorrect = protocolType >= 1 
				&& protocolType <= 6;
		if (isProtlcalTypeCorrect)
		{
			/** 2.解析CMDType字段与SN字段 */
			if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
			{
				// DB33 bodies carry the command in a Variable element and have no SN, so the
				// sequence is fixed at 1; "<Variable>Play</Variable>" becomes "Do_Play". An empty
				// or null result is left as it is and later rejected by checkMsgHeader.
				msgType = StringUtil.substringBetween(sipContent, "<Variable>", "</Variable>");
				msgSeq = 1;
				
				if (!StringUtils.isEmpty(msgType))
				{
					msgType = "Do_" + msgType;
				}
			}
			else
			{
				msgType = MessageParser.getCmdType(sipContent);
				
				try
				{
					// A non-numeric SN is answered with 400 here; a zero or negative SN passes
					// this step and is refused by checkMsgHeader.
					msgSeq = MessageParser.getSn(sipContent);
				}
				catch (NumberFormatException e)
				{
					/** 接收非法的SN编码,返回 400 Bad Request */
					sendBadRequestRspMsg(request);
					LOGGER.error("messageProcess", "receive invalid SN.", "");
					return;
				}
			}
			
			/** 3.对消息的有效性进行检查 */
			if (!checkMsgHeader(request, msgType, msgSeq))
			{
				return;
			}
			
			/** 4.通过MsgType和Seq路由消息 */
			MessageProcessor listener = sipMapperManager.getMessageListenerObject(msgType);
			// With no processor, a body containing "VODByRTSP" is passed to a new InviteListener's
			// messageProcess with no event; every other unknown type gets 400.
			if (null == listener) 
			{
			    if (sipContent.contains("VODByRTSP")) {
			        /** 使用RequestManager保存请求 */
		            RequestManager requestManager = RequestManager.getInstance();
		            String sessionId = StringUtil.createUUID();
		            requestManager.putRequest(sessionId, request);
		            
			        /** 处理RTSP请求 */
		            InviteListener rtspListener = new InviteListener();
		            rtspListener.messageProcess(null, request);
		            return;
			    } else {
			        /** 4.1.返回 400 Bad Request */
	                sendBadRequestRspMsg(request);
	                LOGGER.error("unhandled message. msgType:" + msgType);
	                return;
			    }
			}
			
			/** 使用RequestManager保存请求 */
			RequestManager requestManager = RequestManager.getInstance();
            // The UUID is the handle for this request: it is passed to doSuccessResponse and set
            // on the bean, so the processor can answer the same request.
            String sessionId = StringUtil.createUUID();
            requestManager.putRequest(sessionId, request);
			
			/** 5.返回 200 OK*/
			if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 != protocolType)
			{
				/** 以下消息类型不立即返回200 OK */
				boolean isNotImmediateResponse = msgType.equals("Keepalive") 
	    				|| msgType.equals("MediaStatus")
	    				|| msgType.equals("DeviceControl");
	    		// For non-DB33 domains a 200 OK goes out before processing, except for Keepalive,
	    		// MediaStatus and DeviceControl; DB33 messages never get a 200 from this method.
	    		if (isNotImmediateResponse)
	    		{	
	    			LOGGER.info("messageProcess", "not immediate response 200 ok request. msgType:" + msgType);
	    		}
	    		else
	    		{
	    		    SipAdapter.doSuccessResponse(sessionId, null, "application/MANSCDP+xml", null);
	    		}
			}
			
			// The bean carries srcCode, possibly rewritten by the node lookup, and
			// exDomainNodeCode, which stays null unless that last lookup ran.
			SipMsgRspBean sipMsgRspBean = new SipMsgRspBean();
			sipMsgRspBean.setMsgType(msgType);
			sipMsgRspBean.setMsgSeq(msgSeq);
			sipMsgRspBean.setProtocolType(protocolType + "");
			sipMsgRspBean.setSrcCode(srcCode);
			sipMsgRspBean.setSipContent(sipContent);
			sipMsgRspBean.setSessionId(sessionId);
			sipMsgRspBean.setToCode(sipEvent.getToCode());
			sipMsgRspBean.setExDomainNodeCode(exDomainNodeCode);
			
			listener.messageProcess(sipMsgRspBean);
			return;
		}
		else
		{
			sendBadRequestRspMsg(request);
			LOGGER.error("messageProcess", "receive unexpected domain's message.", "");
			return;
		}
	}

	/**
	 * 发送SIP BadRequest响应消息
	 * 
	 * @param request sip消息请求
	 */
	private void sendBadRequestRspMsg(final SipServletRequest request)
	{
		/** 发送错误响应，消息格式不对 */
		try
		{
			// A send failure is only logged, so callers return as if the 400 had gone out.
			request.createResponse(400).send();
		}
		catch (IOException e)
		{
			LOGGER.error("sendBadRequestRspMsg", "response send 400 message error", e);
		}
	}
	
	/**
	 * 对消息的有效性进行检查
	 * 
	 * @param request 请求
	 * @param msgType 消息类型
	 * @param msgSeq 消息顺序号
	 * @return 消息有效返回true,否则返回false
	 */
	private boolean checkMsgHeader(final SipServletRequest request, final String msgType, final int msgSeq)
	{
		/** 对消息的有效性进行检查(保证消息命令类型不为空) */
		if (null == msgType || 0 == msgType.length())
		{
			/** 收到非预期的消息 */
			sendBadRequestRspMsg(request);
			LOGGER.error("messageProcess", "receive unexpected message. msgType is not valid.", "");
			return false;
		}
		/** 对消息的有效性进行检查(消息序列号须大于0) */
		else if (0 >= msgSeq)
		{
			/** 收到非预期的消息 */
			sendBadRequestRspMsg(request);
			// Sequence numbers must be at least 1; DB33 messages always pass this check because
			// their sequence is fixed at 1.
			LOGGER.error("messageProcess", "receive unexpected message. msgSeq is not valid.", "");
			return false;
		}
		else
		{
			return true;
		}
	}
}
