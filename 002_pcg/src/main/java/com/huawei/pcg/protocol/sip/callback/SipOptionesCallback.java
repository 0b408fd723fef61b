/*
 * Relays the outcome of an OPTIONS keep-alive request to the keep-alive client service, which
 * sends it on to SCC as a result string. An error response sends "1" and a success response sends
 * "0". The service is fetched from the Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.edm.KeepAliveClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * OPTIONS保活消息的回调方法
 */
public class SipOptionesCallback implements SipMessageCallback
{

    private static KeepAliveClientService keepAliveClientService;

    /**
     * Runs on first use of the class; if no web context exists yet, the getBean call fails and the
     * class cannot be initialized.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        keepAliveClientService = (KeepAliveClientService)wac.getBean("keepAliveClientService");
    }
    
    /**
     * doErrorResponse<br> 
     * 收到错误的响应
     * @param sipMessage       响应消息体
     */
    @Override
    public void doErrorResponse(SipMessage sipMessage)
    {
        //回复scc错误消息
        keepAliveClientService.sendMessageToScc(sipMessage, "1");
    }

    /**
     * doSuccessResponse<br> 
     * 收到正常的响应
     * @param sipMessage       响应消息体
     */
    @Override
    public void doSuccessResponse(SipMessage sipMessage)
    {
        //回复scc正确消息
        keepAliveClientService.sendMessageToScc(sipMessage, "0");
    }

}
