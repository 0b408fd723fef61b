/*
 * Binds one ExDomainProtocolInfo XML element with JAXB field access, so the getters and setters
 * play no part in binding.
 */
package com.huawei.pcg.service.edm.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ExDomainProtocolInfo")
public class LocalDomainInfo {

    @XmlElement(name = "ProtocolType")
    private int protocolType;

    /**
     * The Java name differs from the XML name: localDomainCode is read from and written to the
     * ExDomainCode element.
     */
    @XmlElement(name = "ExDomainCode")
    private String localDomainCode;

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public String getLocalDomainCode() {
        return localDomainCode;
    }

    public void setLocalDomainCode(String localDomainCode) {
        this.localDomainCode = localDomainCode;
    }
}
