/*
 * Passes stream control commands to the media client service. On EIVSException it logs the error
 * and replies with a stream control response that has no body and carries the exception's error
 * number.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 媒体客户端流控制listener
 * 
 * 
 */
public class StreamControlListener implements NssMessageListener
{
    /**
     * Logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static MediaClientService mediaClientService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService) wac.getBean("mediaClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        try {
        	// Any other exception type propagates to the caller without a reply.
        	mediaClientService.streamCtrl(msg);
        } catch (EIVSException e) {
            LOGGER.error("StreamCtrl error", e);
            // The error number is parsed as a decimal int, so "12" becomes 12; a non-numeric value
            // throws NumberFormatException before the reply is sent.
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_STREAM_CTRL_RSP, 
            		null, Integer.parseInt(e.getErrorNo()));
        }
    }
}
