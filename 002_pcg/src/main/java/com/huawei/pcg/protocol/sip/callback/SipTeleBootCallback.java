/*
 * Reports the result of a remote boot command back through the tele-boot client service. It keeps
 * the original NssCmd so the service can answer the request it came from. An error response is
 * reported as 1 and a success as 0, and the SIP message itself is not read.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.teleboot.TeleBootClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 远程控制的sip消息的回调方法
 */
public class SipTeleBootCallback implements SipMessageCallback
{

    /**
     * 远程控制业务流程服务类
     */ 
    private static TeleBootClientService teleBootClientService;
    
    /**
     * Original command from NSS, set in the constructor and passed unchanged with either result.
     */
    private NssCmd msg;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        teleBootClientService = (TeleBootClientService)wac.getBean("teleBootClientService");
    }
    
    /**
     * SipTeleBootCallback构造方法
     *@param msg 原始消息
     */ 
    public SipTeleBootCallback(NssCmd msg)
    {
        this.msg = msg;
    }
    
    /**
     * doErrorResponse<br> 
     * 收到错误的响应<br>
     * 
     * @param message       响应消息体
     */
    @Override
    public void doErrorResponse(SipMessage message)
    {
        teleBootClientService.teleBootRsp(1, msg);
    }

    /**
     * doSuccessResponse<br> 
     * 收到正常的响应<br>
     * @param message       响应消息体
     */
    @Override
    public void doSuccessResponse(SipMessage message)
    {
        teleBootClientService.teleBootRsp(0, msg);
    }

}
