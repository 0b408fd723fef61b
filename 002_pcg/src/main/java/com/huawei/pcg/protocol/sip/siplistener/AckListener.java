/*
 * Handles an ACK for a call set up earlier and sends it to the broadcast service or the live-media
 * service, chosen from the stored stream of the call. The cached stream info is looked up by
 * Call-ID and its service type picks the service. A failure from either service leads to an
 * attempt to answer 500 and to an error log.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 源域ACK消息处理
 * 
 */
public class AckListener implements SipListener
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private static MediaServerService mediaServerService;
	
	private static BroadcastClientService broadcastClientService;
	
	/**
	 * The services come from the current Spring web context when the class loads, so the class
	 * must first be used after that context exists.
	 */
	static
	{
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		mediaServerService = (MediaServerService)wac.getBean("mediaServerService");
		broadcastClientService = (BroadcastClientService)wac.getBean("broadcastClientService");
	}
	
	@Override
	public void messageProcess(SipEvent sipEvent, SipServletRequest sipServletRequest)
	{
		LOGGER.info("AckListener", "Receive sip ack message.");

		try {
		    StreamInfoBean streamInfo = MediaClientManager.queryStreamInfo("callId", sipServletRequest.getCallId());
		    // No stream info, or any service type other than "6", takes the live-media path.
		    if (streamInfo != null && StringUtils.equals(streamInfo.getServiceType(), "6"))
		    {
		        broadcastClientService.broadcastAckReq(sipServletRequest.getCallId());
		    }
		    else
		    {
		        mediaServerService.mediaLiveAckReq(sipServletRequest.getCallId());
		    }
		} catch (EIVSException e) {
		    try 
		    {
		        // Errors while building or sending the 500 are logged and do not stop the final
		        // error log below.
		        sipServletRequest.createResponse(500).send();
		    } catch (IOException ex) {
		        LOGGER.error("AckListener", "1", "IO Exception.", ex);
		    } catch (IllegalStateException ex) {
		        LOGGER.error("AckListener", "1", "Create response fail.", ex);
		    }
		    LOGGER.error("AckListener", "1", "Ack message process fail.", e);
		}
	}

}
