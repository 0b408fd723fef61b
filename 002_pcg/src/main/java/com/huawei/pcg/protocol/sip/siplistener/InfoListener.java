/*
 * Passes each INFO request to the media server service's replay handler. If that service raises
 * EIVSException, its error number and content are logged and a 400 is sent; a failure while
 * sending the 400 is only logged. The service bean is fetched from the Spring web context when the
 * class loads.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.media.MediaServerService;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class InfoListener implements SipListener
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private static MediaServerService mediaServerService;
	
	static
	{
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		mediaServerService = (MediaServerService)wac.getBean("mediaServerService");
	}

	@Override
	public void messageProcess(SipEvent sipEvent, SipServletRequest sipServletRequest)
	{
		try
		{
			mediaServerService.mediaReplayInfoReq(sipServletRequest);
		}
		catch (EIVSException e)
		{
			LOGGER.error("messageProcess", e.getErrorNo(), e.getErrorContent(), e);
			try
			{
				sipServletRequest.createResponse(400).send();
			}
			catch (IOException e1)
			{
				LOGGER.error("messageProcess", "1", e1.getMessage(), e1);
			}
		}
	}
}
