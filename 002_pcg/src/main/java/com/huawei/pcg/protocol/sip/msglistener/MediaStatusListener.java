/*
 * Handles media-status SIP messages by telling the southbound media service that a file download
 * has ended, passing it the original request stored under the message's session ID.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.media.MediaClientService;

import javax.servlet.sip.SipServletRequest;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 媒体服务消息处理
 */
public class MediaStatusListener implements MessageProcessor
{
    /**
     * media 服务（南向）
     */
    private static MediaClientService mediaClientService;
    
    /**
     * 静态初始化 spring bean
     */
    static
    {
        // The media service bean is loaded once, by name, from the Spring web context when the
        // class loads.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();

        mediaClientService = (MediaClientService)wac.getBean("mediaClientService"); 
    }

    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        RequestManager requestManager = RequestManager.getInstance();
        SipServletRequest request = requestManager.getRequest(sipMsgRspBean.getSessionId());
        // If no request is stored for the session, the message is ignored without a reply or log
        // entry.
        if (null != request)
        {
            mediaClientService.notifyFileDownloadEnd(request, sipMsgRspBean.getSessionId());
        }
    }
}
