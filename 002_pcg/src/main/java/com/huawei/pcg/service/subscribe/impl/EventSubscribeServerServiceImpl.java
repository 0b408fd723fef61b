/*
 * Serves SUBSCRIBE requests that peer domains send to this gateway. processEventSubscribeRequest
 * finds the pending SIP request by session id, converts its body into an EventSubBean, checks that
 * the device is shared with the sending domain, records the subscription through addEventInfo and
 * replies 200 or 400. Once the pending request has been found, it is always removed from
 * RequestManager when processing ends.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CommonRspBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.subscribe.EventSubscribeServerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class EventSubscribeServerServiceImpl implements
		EventSubscribeServerService
{

	private static final MyLogger LOGGER = MyLogger.getLogger();

	@Autowired
	private CommonManager commonManager;

	@Autowired
	private EventSubDao eventSubDao;
	
	@Autowired
	private ShareResInfoDao shareResInfoDao;

	@Autowired
	private DataSourceTransactionManager transactionManager;
	
	@Override
	public void processEventSubscribeRequest(SipMsgRspBean sipMsgRspBean)
	{
		String eventSubscribeSrcCode = sipMsgRspBean.getSrcCode();
		String eventSubscribeProtocolType = sipMsgRspBean.getProtocolType();
		String eventSubscribeMsgType = sipMsgRspBean.getMsgType();
		

		RequestManager requestManager = RequestManager.getInstance();
		SipServletRequest sipServletRequest = requestManager.getRequest(sipMsgRspBean.getSessionId());
		// This return comes before the try block, so nothing is removed from RequestManager on
		// this path.
		if (null == sipServletRequest)
		{
			LOGGER.info("processEventSubscribeRequest","sipServletRequest is null");
			return;
		}
		try
		{
		Object eventSubscribeObject = MsgTransHandler.executeSipReqXmlToBean(
				sipMsgRspBean.getSipContent(), eventSubscribeProtocolType,
				eventSubscribeMsgType);

		SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(
				eventSubscribeSrcCode,
				Integer.parseInt(eventSubscribeProtocolType));
		// Without a SIP URL for the source domain, no response is sent; finally still drops the
		// pending request.
		if(null == sipUrlBean )
		{
			LOGGER.error("get sip url Bean fail,eventSubscribeSrcCode"+eventSubscribeSrcCode);
			return;
		}
		if(null == eventSubscribeObject)
		{
			SipServletResponse resp = sipServletRequest.createResponse(SipServletResponse.SC_BAD_REQUEST);
			resp.send();
			return;
		}
		//暂时将其放在这里进行处理，防止入参出错
		if(!(eventSubscribeObject instanceof EventSubBean))
		{
			// A body that parses into some other type gets no response.
			return;
		}
		EventSubBean sipEventSubscribeReqBean = (EventSubBean) eventSubscribeObject;
		sipEventSubscribeReqBean.setExtdomainCode(eventSubscribeSrcCode);
		
		//判断deviceCode是否存在
		ShareDevInfoBean shareDevInfo = shareResInfoDao.getDevInfoByConnCode(eventSubscribeSrcCode, 1, sipEventSubscribeReqBean.getDeviceID());
		// The lookup uses the source domain code, the fixed value 1 and the device id; when
		// nothing matches, the request is answered 400 and nothing is stored.
		if(null != shareDevInfo)
		{
			int result = addEventInfo(sipEventSubscribeReqBean);
			
			CommonRspBean httpEventSubscribeRspBean = new CommonRspBean();
			httpEventSubscribeRspBean.setMsgSeq(sipEventSubscribeReqBean.getMsgSeq());
			// The database outcome (0 or 1) travels in the body; the SIP status is 200 in both
			// cases.
			httpEventSubscribeRspBean.setResultCode(result+"");
			httpEventSubscribeRspBean.setDeviceID(sipEventSubscribeReqBean.getDeviceID());
			String eventRespData = MsgTransHandler.executeHttpToSipResp(httpEventSubscribeRspBean, eventSubscribeProtocolType,
	        		eventSubscribeMsgType);
			SipServletResponse resp = sipServletRequest.createResponse(SipServletResponse.SC_OK);
			resp.addHeader("Expires", "3600");
			// The body is encoded with the character set configured for the peer domain.
			resp.setContent(eventRespData.getBytes(sipUrlBean
					.getExternDomainInfo().getEncodeType()),"application/MANSCDP+xml");
			resp.send();
			LOGGER.info("processEventSubscribeRequest","response a success message to domainCode["+eventSubscribeSrcCode+"] content["+eventRespData+"]");
		}
		else
		{
			LOGGER.error("processEventSubscribeRequest, deviceCode not extist in PCG database");
			SipServletResponse resp = sipServletRequest.createResponse(SipServletResponse.SC_BAD_REQUEST);
			resp.send();
		}
		}
		catch (IOException e)
		{
			LOGGER.error("error.", e);
		}
		finally
		{
			// Runs for every outcome after the request was found, including IOException and the
			// early returns.
			requestManager.removeSipRequest(sipMsgRspBean.getSessionId());
		}
	}

	/**
	 * Returns 0 when stored (or for a null bean) and 1 when the database step failed.
	 */
	private int addEventInfo(EventSubBean sipEventSubscribeReqBean)
	{
		if(null == sipEventSubscribeReqBean)
		{
			return 0;
		}
		LOGGER.info("addEventInfo","add event info to db,deviceId"+sipEventSubscribeReqBean.getDeviceID());
		List<EventSubBean> eventSubList = new ArrayList<EventSubBean>();
		// Records stored on this path always carry direct 2, which the client path does not set.
		sipEventSubscribeReqBean.setDirect(2);
		eventSubList.add(sipEventSubscribeReqBean);
		int result = 0;
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		TransactionStatus status = transactionManager.getTransaction(def);
		try
		{
			// Existing entries are deleted and then the new one is inserted in one transaction, so
			// a failure in either step rolls both back.
			eventSubDao
					.deleteEventSub(eventSubList);

			// 加入对端对本端的订阅关系
			eventSubDao.eventSub(eventSubList);
			transactionManager.commit(status);
		}
		catch (RuntimeException e)
		{
			transactionManager.rollback(status);
			LOGGER.error(
					"addEventInfo from extern doamin",
					"add event to db error,extern domian code: "
							+ sipEventSubscribeReqBean.getExtdomainCode(), e);
			result = 1;
		}
		return result;
	}
}
