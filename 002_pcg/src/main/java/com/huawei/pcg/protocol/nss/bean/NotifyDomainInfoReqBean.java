/*
 * JAXB mapping for an XML element named Content, whose DomainInfo child binds directly to a
 * DomainInfoBean field through field access.
 */
package com.huawei.pcg.protocol.nss.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class NotifyDomainInfoReqBean {
    @XmlElement(name = "DomainInfo", type = DomainInfoBean.class)
    private DomainInfoBean domainInfoBean;

    public DomainInfoBean getDomainInfoBean() {
        return domainInfoBean;
    }

    public void setDomainInfoBean(DomainInfoBean domainInfoBean) {
        this.domainInfoBean = domainInfoBean;
    }
}
