package com.huawei.pcg.protocol.sip.bean;

import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;

public class SipUrlBean {
    private ExternDomainInfo externDomainInfo;
    private DomainProtocolInfo domainProtocolInfo;

    /**
     * Getter method
     *
     * @return the externDomainInfo
     */
    public ExternDomainInfo getExternDomainInfo() {
        return externDomainInfo;
    }

    /**
     * Setter method
     *
     * @param externDomainInfo the externDomainInfo to set
     */
    public void setExternDomainInfo(ExternDomainInfo externDomainInfo) {
        this.externDomainInfo = externDomainInfo;
    }

    /**
     * Getter method
     *
     * @return the domainProtocolInfo
     */
    public DomainProtocolInfo getDomainProtocolInfo() {
        return domainProtocolInfo;
    }

    /**
     * Setter method
     *
     * @param domainProtocolInfo the domainProtocolInfo to set
     */
    public void setDomainProtocolInfo(DomainProtocolInfo domainProtocolInfo) {
        this.domainProtocolInfo = domainProtocolInfo;
    }
}
