/*
 * Routes stream confirmation messages to either the broadcast service or the media client service.
 * It decodes the message only to read the service ID, then looks up the stream registered under
 * that ID in MediaClientManager. It takes the broadcast path when the stored service type is "6".
 * Both services receive the original command, not the decoded request. An EIVSException is logged,
 * and no response is sent from here.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.nss.bean.StreamConfirmReq;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 媒体客户端流程确认listener
 * 
 * 
 */
public class StreamConfirmListener implements NssMessageListener
{
    /**
     * Logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static MediaClientService mediaClientService = null;
    
    private static BroadcastClientService broadcastClientService = null;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService) wac.getBean("mediaClientService");
        broadcastClientService = (BroadcastClientService) wac.getBean("broadcastClientService");
    }

	@Override
    public void messageProcess(NssCmd msg) {
        try {
        	StreamConfirmReq streamConfirmReq = new StreamConfirmReq();
        	streamConfirmReq.decode(msg.getNssBaseMessage());
        	// A null result, meaning no stream is recorded for this ID, falls through to the media
        	// client service rather than being dropped.
        	StreamInfoBean streamInfo = MediaClientManager.getStreamInfoByServiceId(streamConfirmReq.getServiceID());
        	// 业务类型"6"为广播
        	if(streamInfo != null && StringUtils.equals(streamInfo.getServiceType(), "6"))
        	{
        		broadcastClientService.broadcastConfirmReq(msg);
        	}else{
        		mediaClientService.streamConfirm(msg);
        	}
        } catch (EIVSException e) {
            // Unlike the setup and stop listeners, this one builds no failure reply.
            LOGGER.error("StreamConfirm error", e);
        }
    }
}
