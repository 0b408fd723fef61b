/*
 * Reports the outcome of a catalog SUBSCRIBE to a thread that is waiting on a shared lock object.
 * For a subscribe, each handler first sets sendFlag and then calls notifyAll on the lock, so the
 * woken waiter can read the result through getSendFlag. After that, an error clears the SIP
 * session of the response, and a success stores the response in the request manager under its
 * Call-ID and the SIP_SUBSCRIBE queue type. For a cancel, both handlers return at once.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.SipQueueType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;

/**
 * 下级域sip订阅信息的回调方法
 */
public class SipCatalogSubscribeCallback implements SipMessageCallback
{

    /**
     * log对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 多线程同步
     */
    private byte[] synObject;
    
    /**
     * 发送结果标识, 0成功 1失败 2初始值
     */
    private int sendFlag = 2;
    
    /**
     * 是否是退订    true退订 false订阅
     */
    private String isCancel;

    /**
     * SipCatalogSubscribeCallback构造方法
     * 
     * @param synObject 同步对象
     * @param isCancel 是否是退订
     */
    public SipCatalogSubscribeCallback(byte[] synObject,String isCancel) 
    {
        this.synObject = synObject;
        this.isCancel = isCancel;
    }
    
    /**
     * doErrorResponse<br> 
     * 收到错误的响应
     * @param message       响应消息体
     */
    @Override
    public void doErrorResponse(SipMessage message) 
    {
        LOGGER.info("SipCatalogSubscribeCallback","doErrorResponse");
        // 判断是否是退订 退订直接返回
        if("true".equals(isCancel))
        {
            // Returning here leaves sendFlag at its initial 2, wakes no waiter and skips the
            // session cleanup below.
            return;
        }
        
        // Set before notifyAll so that a waiter woken by it reads 1 instead of the initial 2.
        sendFlag = 1;
        synchronized (synObject)
        {
            synObject.notifyAll();
        }
        
        //清理该响应对应的sip会话
        SipHelper.clearSipSessionByResponse(message.getResponse());
    }

    /**
     * doSuccessResponse<br> 
     * 收到正常的响应
     * @param message       响应消息体
     */
    @Override
    public void doSuccessResponse(SipMessage message) 
    {
        LOGGER.info("SipCatalogSubscribeCallback","doSuccessResponse");
        // 判断是否是退订 退订直接返回
        if("true".equals(isCancel))
        {
            return;
        }
        
        // Set to 0 before the waiter is woken; the response is stored only after the wake-up.
        sendFlag = 0;
        synchronized (synObject)
        {
            synObject.notifyAll();
        }
        
        /** 按订阅类型保存响应 **/
        RequestManager.getInstance().putResponseByType(
            message.getResponse().getCallId(),message.getResponse(), SipQueueType.SIP_SUBSCRIBE,"Subscribe");
    }

    /**
     * 获取synObject的值
     *
     * @return synObject synObject的值
     */
    public byte[] getSynObject()
    {
        return synObject;
    }

    /**
     * 设置synObject的值
     *
     * @param synObject 待设置的synObject的值
     */
    public void setSynObject(byte[] synObject)
    {
        this.synObject = synObject;
    }

    /**
     * 获取sendFlag的值
     *
     * @return sendFlag sendFlag的值
     */
    public int getSendFlag()
    {
        return sendFlag;
    }

    /**
     * 设置sendFlag的值
     *
     * @param sendFlag 待设置的sendFlag的值
     */
    public void setSendFlag(int sendFlag)
    {
        this.sendFlag = sendFlag;
    }
}
