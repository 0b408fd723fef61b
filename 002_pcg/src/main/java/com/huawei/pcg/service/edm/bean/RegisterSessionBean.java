/*
 * Carries the state of one registration to an external domain: identifier, message sequence,
 * success flag, failure count, connection code, protocol type, target SIP URL and the
 * RegToExternDomainThread handling it. A new session is not registered and has a fail count of
 * zero. setRegisterData fills in the sending details in one call.
 */
package com.huawei.pcg.service.edm.bean;

import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.edm.thread.RegToExternDomainThread;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RegisterSessionBean {
    private int identifier;

    private String msgSeq;

    private boolean regSuccess = false;

    private int failCount;

    private String connCode;

    private int protocolType;

    private SipUrlBean sipUrlBean;

    private RegToExternDomainThread regToExternDomainThread;

    public RegisterSessionBean() {

    }

    /**
     * Sets only the identifier and connection code; the other fields keep their defaults until
     * setters or setRegisterData run.
     */
    public RegisterSessionBean(int identifierParam, String connCodeParam) {
        this.identifier = identifierParam;
        this.connCode = connCodeParam;
    }

    /**
     * Always resets identifier to 1, whatever the constructor set. Example: new
     * RegisterSessionBean(0, "c1") followed by setRegisterData(...) has identifier 1, with
     * connCode still "c1".
     */
    public void setRegisterData(int protocolTypeParam, SipUrlBean sipUrlBeanParam,
            RegToExternDomainThread threadParam) {
        setIdentifier(1);
        setProtocolType(protocolTypeParam);
        setSipUrlBean(sipUrlBeanParam);
        setRegToExternDomainThread(threadParam);
    }

    /**
     * Only identifier and msgSeq appear in the output, so the connection code, URL and thread stay
     * out of log text.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("identifier", identifier).append("megSeq", msgSeq).toString();
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public boolean isRegSuccess() {
        return regSuccess;
    }

    public void setRegSuccess(boolean regSuccess) {
        this.regSuccess = regSuccess;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public String getConnCode() {
        return connCode;
    }

    public void setConnCode(String connCode) {
        this.connCode = connCode;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public SipUrlBean getSipUrlBean() {
        return sipUrlBean;
    }

    public void setSipUrlBean(SipUrlBean sipUrlBean) {
        this.sipUrlBean = sipUrlBean;
    }

    public RegToExternDomainThread getRegToExternDomainThread() {
        return regToExternDomainThread;
    }

    public void setRegToExternDomainThread(RegToExternDomainThread regToExternDomainThread) {
        this.regToExternDomainThread = regToExternDomainThread;
    }
}
