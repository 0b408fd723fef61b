/*
 * Routes the response to a stream control request to the media client service, together with the
 * original NssCmd. Error and success responses each go to their own service method.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 流ctrl回调方法
 */
public class StreamCtrlCallBack implements SipMessageCallback
{

    /**
     * 媒体服务类
     */ 
    private static MediaClientService mediaClientService;
    private NssCmd msg;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService)wac.getBean("mediaClientService");
    }
    /**
     * With this constructor msg stays null, and both handlers still pass it to the service;
     * StreamStopCallBack instead skips the call when msg is null.
     */
    public StreamCtrlCallBack()
    {
        
    }
    
    public StreamCtrlCallBack(NssCmd msg)
    {
        this.msg = msg;
    }
    
    @Override
    public void doErrorResponse(SipMessage sipMessage)
    {
        mediaClientService.streamCtrlDoErrorResponse(sipMessage, msg);
    }

    @Override
    public void doSuccessResponse(SipMessage sipMessage)
    {
        mediaClientService.streamCtrlDoSuccessResponse(sipMessage, msg);
    }
    

}
