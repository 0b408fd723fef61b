/*
 * Answers a BYE with 200 and then tears the call down on the other leg. The session attribute
 * "puID" gives the direction. Without it, the BYE came from a client and is forwarded to the
 * source-domain media server. With it, the BYE came from a server and either goes to the broadcast
 * service, for media type 3, or clears the local stream and the SIP session. The beans are taken
 * from the Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.service.media.BroadcastServerService;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.service.media.manager.RtspSessionManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * BYE消息监听器 
 * 
 * 
 */
public class ByeListener implements SipListener
{
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private static MediaServerService mediaServerService;
	
	private static MediaClientService mediaClientService;
	
	private static BroadcastServerService broadcastServerService;
	
	static
	{
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		mediaServerService = (MediaServerService)wac.getBean("mediaServerService");
		mediaClientService = (MediaClientService)wac.getBean("mediaClientService");
		broadcastServerService = (BroadcastServerService)wac.getBean("broadcastServerService");
	}
	
	@Override
	public void messageProcess(SipEvent sipEvent, SipServletRequest sipServletRequest)
	{
        /** 1.给客户端回200 ok */
        try {
            // Either side gets 200 before the BYE is handed on, so a failure there is never
            // reported back to it.
            sipServletRequest.createResponse(200).send();
        } catch (IOException ex) {
            // Only IOException is caught, so the teardown below still runs even when the 200 could
            // not be sent.
            LOGGER.error("ByeListener", "1", "Bye message process fail.", ex);
        }

		/** 1.来自客户端的BYE */
        if (null == sipServletRequest.getSession().getAttribute("puID"))
        {
            LOGGER.info("ByeListener", "Receive sip bye message from client.");
            
            /** 2.向源域媒体服务器发送Bye */
            try {
                // The forward is keyed by this request's Call-ID; on EIVSException the cached RTSP
                // session for that Call-ID is cleared anyway, so a failed forward does not leave
                // it cached.
                mediaServerService.mediaLiveByeReq(sipServletRequest.getCallId());
            } 
            catch (EIVSException e) {
                /** 清除本地缓存 */
                mediaServerService.clearRtspSessionInfo(sipServletRequest.getCallId());
                LOGGER.error("ByeListener", "1", "Bye message process fail.", e);
            }
        }
        /** 2.来自媒体服务器的BYE */
        else
        {
            LOGGER.info("ByeListener", "Received sip bye message from server.");
            
            RtspSessionBean rtspSession = RtspSessionManager.queryRtspSessionBean("callId", sipServletRequest.getCallId());
            // A missing session, or any media type other than 3, takes the else branch.
            if (rtspSession != null && rtspSession.getMediaType() == 3)
            {
                /** 1.向下级转发BYE请求并处理响应 */
                try {
                    broadcastServerService.broadcastByeReq(sipServletRequest.getCallId());
                } 
                catch (EIVSException e) {
                    LOGGER.error("ByeListener", "1", "broadcast bye message process fail.", e);
                }
            }
            else
            {
                // The stream is cleared by the session ID stored on the SIP session, not by
                // Call-ID, and the SIP session itself is cleared only after that.
                String sessionID = (String) sipServletRequest.getSession().getAttribute("sessionID");
                mediaClientService.clearStreamInfo(sessionID);
                
                SipHelper.clearSipSessionByRequest(sipServletRequest);
            }
        }
	}
}
