/*
 * Binds a Content XML root whose ExDomainProtocolList wrapper holds repeated ExDomainProtocolInfo
 * elements, each read into a LocalDomainInfo; field access means JAXB sets the list directly.
 */
package com.huawei.pcg.service.edm.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class LocalDomainInfoListBean {

    /**
     * The wrapper adds the ExDomainProtocolList level, so each item sits two levels below Content.
     */
    @XmlElementWrapper(name = "ExDomainProtocolList")
    @XmlElements(@XmlElement(name = "ExDomainProtocolInfo", type = LocalDomainInfo.class))
    private List<LocalDomainInfo> localDomainInfo;

    public List<LocalDomainInfo> getLocalDomainInfo() {
        return localDomainInfo;
    }

    public void setLocalDomainInfo(List<LocalDomainInfo> localDomainInfo) {
        this.localDomainInfo = localDomainInfo;
    }
}
