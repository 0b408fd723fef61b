/*
 * Handles subscription requests from the local management side by sending a SIP SUBSCRIBE for each
 * requested device to its peer domain, then stores the accepted ones and answers with one result
 * code. processEventSub parses the request, sends through sendEventSub, then blocks on waitLock
 * until notifyAweakThread is called or 20 s pass, and afterwards reads the shared sendList that
 * each SIP callback is given. queryEventSub reads stored subscriptions one page at a time and
 * answers with XML.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipEventSubscribeCallback;
import com.huawei.pcg.service.subscribe.EventSubscribeClientService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class EventSubscribeClientServiceImpl implements
		EventSubscribeClientService
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	@Autowired
	private CommonManager commonManager;
	
	private DomainInfoMemory eventSubscribeDomainInfo = DomainInfoMemory.getInstance();
	
	@Autowired
	private EventSubDao eventSubDao;
	
	@Autowired
	private DataSourceTransactionManager transactionManager;
	
	/**
	 * Monitor shared by every processEventSub call on this instance; notifyAweakThread calls
	 * notifyAll on it, so one notification releases every thread waiting at that moment.
	 */
	private byte[] waitLock = new byte[0];
	
	@Override
	public void processEventSub(NssCmd cmd)
	{
		// Stays 1 when nothing was parsed or nothing was sent successfully, because it is only
		// replaced in the database step.
		int resultCode = 1;
		//接收到的事件订阅消息
		List<EventSubBean> subList = null;
		// Handed to every SipEventSubscribeCallback and also filled here with beans whose send
		// threw, so after the wait it holds both failed and answered requests.
		List<EventSubBean> sendList = new ArrayList<EventSubBean>();
		List<EventSubBean> sendSuccessList = new ArrayList<EventSubBean>();
		
		LOGGER.info("processEventSub", "receive a event request message. transid="+cmd.getTransID());
		NssXmlMessage nssXmlMessage = new NssXmlMessage();
		try
		{
		    // Only EIVSException is caught, so a parse failure reports 279139001 and the method
		    // still sends a response.
		    nssXmlMessage.decode(cmd.getNssBaseMessage());
			String xmlMsg = nssXmlMessage.getMessage();

			if(StringUtils.isEmpty(xmlMsg))
			{
				throw new EIVSException(
						"279139001",
						"xml is null.");
			}
			LOGGER.info("processEventSub", "xml msg:"+MsgUtil.filterPwdLogMessage(xmlMsg));
			subList = SmuToPcgReqTrans.parseEventSubscribeReqMsg(xmlMsg);
		}
		catch (EIVSException e)
		{
		    //消息体解析错误全部按照参数错误返回
			resultCode = 279139001;
		}
		if(null != subList && !subList.isEmpty())
		{
			int requestSize = subList.size();
			LOGGER.info("processEventSub", "receive event request size:"+requestSize);
			for(EventSubBean nssCatalogSubscribeReqBean : subList)
			{
				try
				{
					// Every bean carries the size of the whole batch, for example 3 when three
					// devices were requested in one message.
					nssCatalogSubscribeReqBean.setRequestSize(requestSize);
					sendEventSub(nssCatalogSubscribeReqBean,sendList);
				}
				catch(EIVSException e)
				{
					LOGGER.error("processEventSub","send event sub msg to extern domain fail", e);
					//向对端域发送消息失败，标记为发送失败
					nssCatalogSubscribeReqBean.setSendSuccess(false);
					// Marked as failed and added to sendList, so the later filter skips it but the
					// receive-size log still counts it.
					sendList.add(nssCatalogSubscribeReqBean);
				}
			}
			//解析消息完后进行等待
			boolean wait = true;
			synchronized(waitLock)
			{
				try
				{
					long beginTime = System.currentTimeMillis();
					// The loop body runs once: the wait ends on the first notification, on a
					// spurious wakeup, or after 20000 ms, whichever comes first.
					while(wait)
					{
						//超过20s也认为结束
						waitLock.wait(20000);
						wait = false;
						
					}
					LOGGER.info("processEventSub beginTime:"+beginTime+",endTime:"+System.currentTimeMillis());
					LOGGER.info("processEventSub send size:"+subList.size()+", receive size:"+sendList.size());
				}
				catch (InterruptedException e)
				{
					LOGGER.error("wait interrupt", e);
				}
			}
			// Only entries flagged as sent successfully go on to the database step.
			for(EventSubBean temp :sendList)
			{
				if(temp.isSendSuccess())
				{
					sendSuccessList.add(temp);
				}
			}
		}
		//数据库操作，放在发送消息回来后处理，不在响应线程中处理
		if(ListUtils.isListNotEmpty(sendSuccessList))
		{
			// Delete and insert run in one transaction, so on a RuntimeException both are rolled
			// back and the result becomes 1.
			DefaultTransactionDefinition def = new DefaultTransactionDefinition();
			TransactionStatus status = transactionManager.getTransaction(def);
			try
			{
				eventSubDao.deleteEventSub(sendSuccessList);
				eventSubDao.eventSub(sendSuccessList);
				transactionManager.commit(status);
				// Full success needs every parsed entry stored; for example, with 3 requested and
				// 2 successful the result is 279143001.
				if (null != subList && sendSuccessList.size() == subList.size())
				{
					resultCode = 0;
				}
				else
				{
					resultCode = 279143001;
				}
			}
			catch(RuntimeException e)
			{
				transactionManager.rollback(status);
				LOGGER.error("addEventInfo from extern doamin", "add event to db error ,trans id" +cmd.getTransID(), e);
				resultCode = 1;
			}
		}
         //发送响应消息
		CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_EVENT_SUBSCRIBE_RSP, "", resultCode);
		// The response goes out on every path, carrying 0, 1, 279139001 or 279143001.
		LOGGER.info("processEventSub", "send resp to smu success.");
	}
	
    /**
     * 发送订阅消息到对端域
     * @throws EIVSException 
     */
    private SipEventSubscribeCallback sendEventSub(EventSubBean nssEventSubscribeReqBean,List<EventSubBean> sendList)
            throws EIVSException 
    {
    	//设置消息seq
    	nssEventSubscribeReqBean.setMsgSeq(MsgSeqManager.getEventSubSeq());
    	// Splits localDevCode into device id and domain id, and must run before the domain lookup
    	// that reads that id.
    	processLocalDevCode(nssEventSubscribeReqBean);  
    	//根据域id找到对应域的信息
    	ExternDomainInfo externDomainInfo  = eventSubscribeDomainInfo.getExdomainInfoById(nssEventSubscribeReqBean.getDoaminId());
        //设置对端域编码
        nssEventSubscribeReqBean.setExtdomainCode(externDomainInfo.getConnDomainCode());
        //获取对端域对应的IP端口信息
        DomainProtocolInfo domainProtocolInfo = eventSubscribeDomainInfo.getDomainProtocolInfo(externDomainInfo
                .getProtocolType());
        // The SIP target is built from the peer domain record and the protocol settings that match
        // its protocol type.
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
        String deviceId = nssEventSubscribeReqBean.getDeviceID();
        // The device id is switched to the peer's form only while the SIP body is built; it is
        // restored afterwards so the bean that is later stored keeps the local id.
        String exDeviceId = commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(),deviceId);
        nssEventSubscribeReqBean.setDeviceID(exDeviceId);
        
        String reqData = MsgTransHandler.executeHttpToSipReq(nssEventSubscribeReqBean,
                String.valueOf(externDomainInfo.getProtocolType()),
                String.valueOf(NssMsgType.NSS_EVENT_SUBSCRIBE_REQ));
        nssEventSubscribeReqBean.setDeviceID(deviceId);
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData,
                "application/MANSCDP+xml",false);
        // The message and the SUBSCRIBE call both use 3600.
        sipMsgBean.setExpires(3600);
        SipEventSubscribeCallback callBack = new SipEventSubscribeCallback(nssEventSubscribeReqBean,sendList);
        SipAdapter.sendSubscribeMessage(sipUrlBean, sipMsgBean, callBack, 3600);
        return callBack;
    }  
    
    /**
     * Expects the form "device#domainId"; for example "abc#7" sets device id abc and domain id 7.
     */
    private void processLocalDevCode(EventSubBean nssEventSubscribeReqBean) throws EIVSException
    {
        String localDevCode = nssEventSubscribeReqBean.getLocalDevCode();
        try
        {
            // A null code, a missing '#' or a non-numeric domain id each throw a RuntimeException,
            // which is turned into EIVSException 279139001 so that only this bean is marked as
            // failed.
            String[] deviceInfo = localDevCode.split("#");
            String deviceId = deviceInfo[0];
            int id = Integer.parseInt(deviceInfo[1]);
            nssEventSubscribeReqBean.setDeviceID(deviceId);
            nssEventSubscribeReqBean.setDoaminId(id);
        }
        catch(RuntimeException e)
        {
            LOGGER.error("processLocalDevCode","parse localDevCode fail", e);
            throw new EIVSException(
                    "279139001", "parse localDevCode fail", e);
        }
    }


    @Override
    public void queryEventSub(NssCmd cmd)
	{
		NssXmlMessage nssXmlMessage = new NssXmlMessage();

		nssXmlMessage.decode(cmd.getNssBaseMessage());

		String xmlMsg = nssXmlMessage.getMessage();
		if(StringUtils.isEmpty(xmlMsg))
		{
			// No response is sent when the body is empty.
			return;
		}
		
		LOGGER.info("pcg receive a event sub query req,xml is"+ MsgUtil.filterPwdLogMessage(xmlMsg));
		
		int resultCode = 0;
		
		PagerModel pagerModel = CommonMethod.decodeXML(xmlMsg);
		String sendRespXml = "";
		if(null == pagerModel)
		{
			// An unparsable paging request gets an empty XML body with 279139001.
			resultCode = 279139001;
		}
		else
		{
			List<EventSubBean> catalogSubList = null;
			int realNum = 0;
			String domainCode = (String) pagerModel.getQueryMap().get(
					"EXDOMAINCODE");
			try
			{
				catalogSubList = eventSubDao.getEventSubList(pagerModel);
				// The total count is filtered only by EXDOMAINCODE, while the list uses the whole
				// paging model.
				realNum = eventSubDao.getEventListCount(domainCode);
				pagerModel.setRealNum(realNum);
				if(ListUtils.isListNotEmpty(catalogSubList))
				{
					//根据对端域编码回填域id
					for(EventSubBean  eventSubBean : catalogSubList)
					{
						// Rows store only the peer domain code, so the numeric domain id is filled
						// in from the domain lookup before the XML is built.
						eventSubBean.setDoaminId(commonManager.getExternDomainInfo(eventSubBean.getExtdomainCode()).getId());
					}
				}
				sendRespXml = PcgToSmuReqTrans.constructQueryEventSub(pagerModel, catalogSubList);
			}
			catch(DataAccessException e)
			{
				LOGGER.error("queryEventSub", "queryEventSub list fail, operate db fail", e);
				// The XML is built last, so any failure here leaves the body empty.
				resultCode = 279139000;
			}
			catch (EIVSException e)
			{
				LOGGER.error("queryEventSub", "query extern domain info fail, operate db fail ", e);
				resultCode = 279139000;
			}
		}
		CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_EVENT_SUBSCRIBE_LIST_RSP,
				sendRespXml, resultCode);
	}

	/**
	 * Called once SIP answers have arrived, so that processEventSub can stop waiting before its 20
	 * s timeout.
	 */
	@Override
	public void notifyAweakThread()
	{
		synchronized(waitLock)
		{
			waitLock.notifyAll();
		}
	}

    
}
