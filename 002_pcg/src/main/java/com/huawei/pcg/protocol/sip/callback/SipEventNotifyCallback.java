package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.logger.MyLogger;

/**
 * 事件通知的回调函数
 * 
 */
public class SipEventNotifyCallback implements SipMessageCallback
{
    
    /**
     * log对象
     */ 
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 协议类型
     */ 
    private int protocolType;
    
    /**
     * 流水号
     */ 
    private int msgSeq;
    
    /**
     * 下级域代码
     */ 
    private String externCode;
    
    /**
     * SipEventNotifyCallback构造函数
     *@param protocolType 协议类型
     *@param msgSeq 流水号
     *@param externCode 下级域代码
     */ 
    public SipEventNotifyCallback(int protocolType, int msgSeq, String externCode)
    {
        // These values are used only in the log lines; they do not change how a response is
        // handled.
        this.protocolType = protocolType;
        this.msgSeq = msgSeq;
        this.externCode = externCode;
    }

    /**
     * doErrorResponse <br> 
     * 收到错误响应，记录错误日志
     *@param message sip message
     *@return void
     */ 
    @Override
    public void doErrorResponse(SipMessage message)
    {
        // A failure is only logged and nothing is retried. The three values are joined with no
        // separators between them.
        LOGGER.error("doErrorResponse", "send event notify to extern domain fail",
            "protocolType = " + protocolType + "tansid = " + msgSeq + "externCode = " + externCode);
    }

    /**
     * doSuccessResponse <br> 
     * 成功的响应
     *@param message 消息体
     *@return void
     */ 
    @Override
    public void doSuccessResponse(SipMessage message)
    {
        LOGGER.info("doSuccessResponse", "send event notify to extern domain success,externCode" + externCode,
            "protocolType = " + protocolType + "tansid = " + msgSeq);
    }
}
