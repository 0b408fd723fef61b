/*
 * Hands the response to a stream setup request to the media client service, whose setup error and
 * success methods do the work. Only the SIP message is passed, because the callback holds no
 * per-request state.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 流setup回调方法
 */
public class StreamSetupCallBack implements SipMessageCallback
{

    /**
     * 媒体服务类
     */ 
    private static MediaClientService mediaClientService;
    
    /**
     * Resolved once, when the class loads, from the Spring web context.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService)wac.getBean("mediaClientService");
    }
    
    @Override
    public void doErrorResponse(SipMessage sipMessage)
    {
        mediaClientService.streamSetupDoErrorResponse(sipMessage);
    }

    @Override
    public void doSuccessResponse(SipMessage sipMessage)
    {
        mediaClientService.streamSetupDoSuccessResponse(sipMessage);
    }
    
}
