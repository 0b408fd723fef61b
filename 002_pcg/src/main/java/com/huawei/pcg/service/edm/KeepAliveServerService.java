package com.huawei.pcg.service.edm;

import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;

/**
 * Handles an incoming OPTIONS keep-alive for the connection named by connDomainCode.
 */
public interface KeepAliveServerService {
    public void doOptionesRequest(final SipHeaderBean sipHeaderBean, String connDomainCode);
    
}
