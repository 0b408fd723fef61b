/*
 * Declares sendMessageToScc, which sends a SipMessage with a result code, and keep-alive toward an
 * external domain's URL for a connection code.
 */
package com.huawei.pcg.service.edm;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;

public interface KeepAliveClientService {
    void sendMessageToScc(SipMessage sipMessage, String resultCode);
    
    void keepAliveToExternDomain(final SipUrlBean remoteUrlBean, final String connCode);
    
}
