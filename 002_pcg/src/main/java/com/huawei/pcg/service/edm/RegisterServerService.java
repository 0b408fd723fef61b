/*
 * Declares server-side handling of incoming SIP REGISTER requests, first or repeat, and of
 * register keep-alive messages.
 */
package com.huawei.pcg.service.edm;

import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;

public interface RegisterServerService {
    public void doRegisterRequest(final SipHeaderBean sipHeader, final boolean isFirstRegister, String sessionId);
    
    public boolean handleRegKeepAliveMsg(SipHeaderBean receivedHeader, int flag);
}
