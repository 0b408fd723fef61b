/*
 * Handles forced I-frame requests by calling mediaClientService.sendIfame with the raw command. An
 * EIVSException from that call is only logged. Unlike the preset, record and PTZ listeners, it
 * sends no error response back to the requester.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.nss.bean.IframeReqBean;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 强制I帧监听消息类
 *
 */
public class GetIfameListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static MediaClientService mediaClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService) wac.getBean("mediaClientService");
    }
    
    /**
     * The service receives the original NssCmd, not a decoded bean.
     */
    public void messageProcess(NssCmd msg)
    {
        IframeReqBean ifameReq = new IframeReqBean();
        ifameReq.decode(msg.getNssBaseMessage());
        
        try
        {   
            mediaClientService.sendIfame(msg);
        }
        catch (EIVSException e)
        {
            // The exception is passed to the logger so its stack trace is kept. After that the
            // method returns normally, and the request counts as handled.
            LOGGER.error("messageProcess", "mediaClientService.sendIfame(msg)" + " fail", e);
        }
    }

}
