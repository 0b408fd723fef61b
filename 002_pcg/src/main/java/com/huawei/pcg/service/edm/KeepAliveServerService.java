package com.huawei.pcg.service.edm;

import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;

/**
 * Handles an incoming OPTIONS keep-alive and answers it in the SIP session named by sessionId.
 */
public interface KeepAliveServerService {
    public void doOptionesRequest(final SipHeaderBean sipHeaderBean, String sessionId);
    
}
