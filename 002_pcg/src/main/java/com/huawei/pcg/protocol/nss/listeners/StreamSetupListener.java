/*
 * Handles stream start requests. The message is decoded into a StreamStartReq to read its service
 * type: type "6" goes to the broadcast service and any other type to the media client service,
 * each receiving the original command. If either throws EIVSException, the listener builds a
 * start-stream response with the request's service ID and header and zeroed address, protocol,
 * stream and security fields. It then sends that response through the media client service with
 * the exception's error number.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.nss.bean.AddrInfoBean;
import com.huawei.pcg.protocol.nss.bean.StreamStartReq;
import com.huawei.pcg.protocol.nss.bean.StreamStartRsq;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 媒体客户端流建立listener
 * 
 */
public class StreamSetupListener implements NssMessageListener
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
        	StreamStartReq streamStartReq=new StreamStartReq();
        	streamStartReq.decode(msg.getNssBaseMessage());
        	// Concatenating with an empty string turns the type into text whatever its declared
        	// type, so a value of 6 matches "6".
        	if("6".equals(streamStartReq.getServiceType() + ""))
        	{
        		broadcastClientService.broadcastStartReq(msg);
        	}else{
        		mediaClientService.streamSetup(msg);
        	}
        } catch (EIVSException e) {
            LOGGER.error("StreamSetup error", e);
            // The request is decoded again because the object from the try block is out of scope
            // here, and the failure reply needs the service ID.
            StreamStartReq streamStartReq=new StreamStartReq();
            streamStartReq.decode(msg.getNssBaseMessage());
            NssHeader nssHeader = msg.getNssBaseMessage().getNssHeader();
			StreamStartRsq streamStartRsq = new StreamStartRsq();
			streamStartRsq.setServiceID(streamStartReq.getServiceID());
			streamStartRsq.setHeader(nssHeader);
			// 失败响应中的地址、协议等基本信息均填空值
			AddrInfoBean srcVideoIPPort=new AddrInfoBean(0, 0);
			streamStartRsq.setSrcVideoIPPort(srcVideoIPPort);
			AddrInfoBean srcAudioIPPort=new AddrInfoBean(0, 0);
			streamStartRsq.setSrcAudioIPPort(srcAudioIPPort);
			streamStartRsq.setSrcPktProtocol(0);
			streamStartRsq.setStreamID(0);
			streamStartRsq.setMediaSecConsult(0);
			streamStartRsq.setSdpMsg("");
            // The media client service sends the failure reply even when the broadcast path threw.
            mediaClientService.nssSendMsgSetup(msg,streamStartRsq,NssMsgType.NSS_START_STREAM_RSP, 
                    Integer.parseInt(e.getErrorNo()));
        }
    }
}
