/*
 * Serves as a default response callback that only writes a debug line for an error or a success
 * response and otherwise ignores the message, for requests whose outcome needs no handling.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.logger.MyLogger;

/**
 * 统一回调方法
 */
public class SipCommonCallback implements SipMessageCallback
{

    /**
     * log对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * doErrorResponse<br> 
     * 收到错误的响应
     * @param message       响应消息体
     */
    @Override
    public void doErrorResponse(SipMessage message)
    {
        LOGGER.debug("receive a error response.");
    }

    /**
     * doSuccessResponse<br> 
     * 收到正常的响应
     * @param message       响应消息体
     */
    @Override
    public void doSuccessResponse(SipMessage message)
    {
        LOGGER.debug("receive a success response.");
    }

}
