/*
 * Declares client-side SIP registration to external domains: handling success and error responses,
 * registering a domain, building its SIP URL from a connection code and sending register messages.
 * It also covers running the register thread, logging out, refreshing, and stopping
 * re-registration per connection code. Three methods may throw EIVSException.
 */
package com.huawei.pcg.service.edm;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;

public interface RegisterClientService {
    public void sipRegisterDoErrorResponse(final SipMessage sipMessage);

    public void sipRegisterDoSuccessResponse(final SipMessage sipMessage);
    
    public void registerToExternDomain(final DomainExternInfo domainExternInfo, final int requestType);

    public SipUrlBean constructDomainInfo(String connDomainCode, int flag) throws EIVSException;

    public void sendRegisterMsg(final SipUrlBean remoteUrlBean, final int sipRequestType, String connDomainCode) throws EIVSException;

    public void executeExdomainRegisterThread();
    
    public void executeLogOut(final String connDomainCode) throws EIVSException;
    
    public void refreshRegister();

    public void stopReReg(String connDomainCode);
}
