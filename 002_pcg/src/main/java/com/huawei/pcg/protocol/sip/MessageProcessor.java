/*
 * Callback contract for handling a received SIP message bean.
 */
package com.huawei.pcg.protocol.sip;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface MessageProcessor {

    /**
     * sip 消息响应体处理
     * */
    void messageProcess(SipMsgRspBean sipMsgRspBean);
}
