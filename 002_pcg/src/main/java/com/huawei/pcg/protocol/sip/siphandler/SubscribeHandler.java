/*
 * Turns an incoming SUBSCRIBE into a queued job for the listener registered under "SUBSCRIBE".
 * handleRequest checks that a listener exists and resolves the sender's external domain from the
 * From user part. It then decodes the body with that domain's encoding and wraps the request, the
 * decoded event and the listener in a SipQueueBean. That bean is offered to SipQueueManager, so
 * the listener runs later rather than inside this call.
 */
package com.huawei.pcg.protocol.sip.siphandler;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipURI;

/**
 * 订阅处理
 * 
 */
public class SubscribeHandler extends GeneralSipRequestHandler
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private SipQueueManager sipQueueManager = SipQueueManager.getInstance();
	
	private DomainInfoMemory subscribeDomainInfo = DomainInfoMemory.getInstance();
	
	@Override
	public void handleRequest(SipServletRequest req)
	{
		// When no listener is registered, the method returns without sending any response.
		SipListener subscribeListener = MapperManager.getInstance().getMessageListener("SUBSCRIBE");
		if (null == subscribeListener)
		{
			return;
		}
		
		// The From URI is cast to SipURI, so a non-SIP From URI throws here; its user part is the
		// source code used for the domain lookup.
		String fromCode = ((SipURI) req.getFrom().getURI()).getUser();
		ExternDomainInfo externDomainInfo = null;
		try
		{
			externDomainInfo = subscribeDomainInfo.getExdomainInfo(fromCode);
			if (null == externDomainInfo)
			{
				SipHelper.sendBadRequestRspMsg(req, 400);
				return;
			}
		}
		catch (EIVSException e)
		{
			SipHelper.sendBadRequestRspMsg(req, 400);
			return;
		}
		
		String sipContent = null;
		try
		{
			// The domain's encoding name picks the charset; an unknown name raises
			// UnsupportedEncodingException, which is an IOException and so ends in 400 below.
			sipContent = new String(req.getRawContent(), externDomainInfo.getEncodeType());
		}
		catch (IOException e)
		{
			LOGGER.error("Sip Adapter", "SubscribeHandler handleRequest", "request get rawConten error" ,e);
			SipHelper.sendBadRequestRspMsg(req, 400);
			return;
		}
		
		SipEvent event = new SipEvent();
		event.setContent(sipContent);
		event.setSrcCode(fromCode);
		
		SipQueueBean sipQueueBean = new SipQueueBean();
		sipQueueBean.setListenerProcessor(subscribeListener);
		sipQueueBean.setRequest(req);
		sipQueueBean.setEvent(event);
		sipQueueBean.setSipType(9);
		
		try
		{
			sipQueueManager.offer(sipQueueBean);
		}
		catch (InterruptedException e)
		{
			// If the offer is interrupted the request is only logged; no response is sent.
			LOGGER.error("Sip Adapter", "SubscribeHandler handleRequest", "queue handle error." ,e);
		}
		
	}
}
