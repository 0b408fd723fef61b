/*
 * Handles stream stop requests. It decodes the message to get the service ID and looks up the
 * stream in MediaClientManager; an unknown ID is logged and ignored without a reply. A stored
 * service type of "6" sends the command to the broadcast service, and any other type to the media
 * client service. On EIVSException, a stop-stream response with the exception's error number is
 * sent through the media client service.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.nss.bean.StreamStopReq;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * 媒体客户端流停止listener
 *
 */
public class StreamStopListener implements NssMessageListener{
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
        	StreamStopReq streamStopReq = new StreamStopReq();
            streamStopReq.decode(msg.getNssBaseMessage());
            //广播和实时视频处理方式不一样
            StreamInfoBean streamInfo = MediaClientManager.getStreamInfoByServiceId(streamStopReq.getServiceID());
            // No record means the stream was already removed, so the method returns without
            // calling either service or sending any reply.
            if(streamInfo == null) {
            	LOGGER.info("stream is already cleared. service id:" + streamStopReq.getServiceID());
            	return;
            }
            if(StringUtils.equals(streamInfo.getServiceType(), "6"))
        	{
            	broadcastClientService.broadcastStopReq(msg);
        	}else{
        		mediaClientService.streamStop(msg);
        	}
        } catch (EIVSException e) {
            LOGGER.error("StreamSetup error", e);
            // This reply is used for both broadcast and media failures, and a non-numeric error
            // number makes parseInt throw before it is sent.
            mediaClientService.nssSendMsgStop(msg,NssMsgType.NSS_STOP_STREAM_RSP, Integer.parseInt(e.getErrorNo()));
        }
    }


}
