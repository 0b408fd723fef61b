/*
 * Forwards the response to a stream stop request to the media client service's stop error or stop
 * success method, passing the original NssCmd and the message's session id.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 流stop回调方法
 */
public class StreamStopCallBack implements SipMessageCallback
{

    
    /**
     * 媒体服务类
     */ 
    private static MediaClientService mediaClientService;
    
    private NssCmd msg = null;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService)wac.getBean("mediaClientService");
    }

    /**
     * A callback built without a command ignores every response, because both handlers call the
     * service only when msg is set.
     */
    public StreamStopCallBack()
    {
        
    }
    
    public StreamStopCallBack(NssCmd msg)
    {
        this.msg = msg;
    }
    
    @Override
    public void doErrorResponse(SipMessage sipMessage)
    {
        if(null != msg)
        {
            // Only the session id is taken from the response; the SIP status matters only in
            // choosing which handler runs.
            mediaClientService.streamStopDoErrorResponse(msg,sipMessage.getSessionId());
        }
    }

    @Override
    public void doSuccessResponse(SipMessage sipMessage)
    {
        if(null != msg)
        {
            mediaClientService.streamStopDoSuccessResponse(msg,sipMessage.getSessionId());
        }
    }
    
}
