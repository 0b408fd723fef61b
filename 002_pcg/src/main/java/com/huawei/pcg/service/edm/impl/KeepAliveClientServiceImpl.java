/*
 * Sends keep-alive messages from this gateway to an external domain over SIP and tracks each
 * outstanding one until its answer arrives. keepAliveToExternDomain resolves the SIP target for
 * the domain code when none is given and picks the message form by protocol type. It sends the
 * message with a SipOptionesCallback and records the session under a fresh UUID in a shared static
 * map. sendMessageToScc is the other half: it looks the session up by the SIP message's session
 * id, counts a failed answer against the domain in RegManager and removes the entry. When the
 * protocol's heartbeat does not map to a keep-alive message, a registration is sent instead.
 */
package com.huawei.pcg.service.edm.impl;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.DevStatusPushReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.HttpRegisterReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipOptionesCallback;
import com.huawei.pcg.service.edm.KeepAliveClientService;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.bean.RegisterSessionBean;
import com.huawei.pcg.service.edm.thread.RegManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

public class KeepAliveClientServiceImpl implements KeepAliveClientService {
	
	private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Static and synchronized, so all instances and callback threads share one view of pending
     * keep-alives. An entry lives from its send until sendMessageToScc or the send-failure handler
     * removes it.
     */
    private static Map<String, RegisterSessionBean> sessionMap = Collections.synchronizedMap(new HashMap<String, RegisterSessionBean>());
    
    @Autowired
    private RegisterClientService registerService;
    
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
	
	private RegManager regManager = RegManager.getInstance();
	
	@Autowired
	private CommonManager commonManager;

	/**
	 * 外域保活
	 * @param sipUrlBean sip参数信息
	 * @param connCode 对端设备编码
	 */
	@Override
	public void keepAliveToExternDomain(SipUrlBean sipUrlBean, String connCode) {
		//初始化消息ID
		String sessionId = "";
		try {
			// 从SCC获取keepALIVE消息,向外域下发保活信令
			LOGGER.info("businessExecuteByAsync", "recived a keep alive message from scc");
			HttpRegisterReqBean httpReigsterBean = new HttpRegisterReqBean();
			httpReigsterBean.setExDomainCode(connCode);
			DomainProtocolInfo domainProtocolInfo;
			// With no SIP target given, the domain info and its protocol record are read from the
			// in-memory cache and the target is built from them. Otherwise the protocol record
			// comes from the supplied bean.
			if (null == sipUrlBean) {
				ExternDomainInfo externDomainInfoQuery = domainInfoMemory.getExdomainInfo(connCode);
				domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfoQuery.getProtocolType());
				sipUrlBean = commonManager.getSipUrlBean(externDomainInfoQuery, domainProtocolInfo);
			} else {
				domainProtocolInfo = sipUrlBean.getDomainProtocolInfo();
			}
			//生成消息id
			sessionId = StringUtil.createUUID();
			
			RegisterSessionBean registerSessionBean = new RegisterSessionBean();
			registerSessionBean.setIdentifier(2);
			registerSessionBean.setConnCode(connCode);
			
			// DB33 domains get an Action/Notify XML whose Variable is KeepAlive, sent through
			// sendDoMessage as Application/DDCP; every other protocol goes through
			// MsgTransHandler.
			if (sipUrlBean.getDomainProtocolInfo().getPotocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
                //是db33协议
                Document actionDoc = DocumentHelper.createDocument();
                Element rootElement = actionDoc.addElement("Action");
                Element notifyElement = rootElement.addElement("Notify");
                notifyElement.addElement("Variable").setText("KeepAlive");
                String content = StringUtil.modifyMessageEncodeType("UTF-8", actionDoc);
                SipMsgBean sipMsgBean = commonManager.getSipMsgBean(content, "Application/DDCP", false);
                sipMsgBean.setSessionId(sessionId);
                SipAdapter.sendDoMessage(sipUrlBean, sipMsgBean, new SipOptionesCallback());
                // The session is stored only after the send call returns without an EIVSException,
                // so the map holds only messages that SipAdapter accepted.
                sessionMap.put(sessionId, registerSessionBean);
                LOGGER.info("businessExecuteByAsync",
                        "send keepalve to exdomain(db33). exdomainCode[" + connCode + "] request data[" + content + "]");
            } else {
            	//将心跳请求转换为对应协议的SIP消息类型
            	String sipMsgType = MsgTransHandler.executeHttpToSipReq(httpReigsterBean, String.valueOf(sipUrlBean.getDomainProtocolInfo().getPotocolType()), "Heartbeat");
            	// The HTTP Heartbeat is mapped to the protocol's message type. Only the result
            	// Keepalive leads to a device status push with status 1 for the domain's
            	// connection code.
            	if ("Keepalive".equals(sipMsgType)) {
            		//构造设备状态推送消息并转为SIP请求
                	DevStatusPushReqBean httpDevStatusPushBean = new DevStatusPushReqBean();
                	httpDevStatusPushBean.setMsgSeq(MsgSeqManager.getKeepAliveMsgSeq());
                	httpDevStatusPushBean.setMsgType(sipMsgType);
                	httpDevStatusPushBean.setDevStatus("1");
                	httpDevStatusPushBean.setDevCode(domainProtocolInfo.getConnDomainCode());
                	
                    String reqData = MsgTransHandler.executeHttpToSipReq(httpDevStatusPushBean, domainProtocolInfo.getPotocolType() + "", httpDevStatusPushBean.getMsgType());
                    
                    SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
                    sipMsgBean.setSessionId(sessionId);
                    // Unlike the DB33 branch, this one uses sendMessage rather than sendDoMessage.
                    SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipOptionesCallback());
                    //将消息id和会话信息放入map中
                    sessionMap.put(sessionId, registerSessionBean);
                    LOGGER.info("businessExecuteByAsync",
                            "send option to exdomain(28181). exdomainCode[" + connCode + "] request data[" + reqData + "]");
            	}else{
            		//转换结果不是保活消息，重新注册
            		registerService.sendRegisterMsg(sipUrlBean, 2, httpReigsterBean.getExDomainCode());
            	}
            }
    	} catch (EIVSException e) {
			// A failure before the UUID is created leaves sessionId empty, so only failures after
			// that point remove the entry and add to the domain's fail count.
			if(!StringUtils.isEmpty(sessionId)){
				sessionMap.remove(sessionId);
				regManager.failCountAdd(connCode);
			}
		}
	}

	/**
	 * Result code 1 counts as a failed keep-alive for the domain, and any other code just clears
	 * the pending entry. An unknown session id is only logged.
	 */
	@Override
	public void sendMessageToScc(SipMessage sipMessage, String resultCode) {
		// 根据消息ID得到连接区分
		RegisterSessionBean registerSessionBean = sessionMap.get(sipMessage.getSessionId());
		if (null != registerSessionBean) {
			if("1".equals(resultCode)){
				LOGGER.error(registerSessionBean.getConnCode()+" keep alive fail");
				regManager.failCountAdd(registerSessionBean.getConnCode());
			}
			sessionMap.remove(sipMessage.getSessionId());
		} else {
			LOGGER.error("sendMessageToScc", "112019", "find AsyncContext is null by sessionId");
		}
	}

}
