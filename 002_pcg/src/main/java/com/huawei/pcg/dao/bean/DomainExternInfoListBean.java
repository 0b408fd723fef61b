/*
 * Wraps one DomainExternInfo as the ExDomainInfo child of a Content root, so JAXB can marshal or
 * unmarshal that envelope. It holds a single entry, and the field stays null when the child
 * element is absent.
 */
package com.huawei.pcg.dao.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class DomainExternInfoListBean {
    @XmlElement(name = "ExDomainInfo")
    private DomainExternInfo domainExternInfo;

    public DomainExternInfo getDomainExternInfo() {
        return domainExternInfo;
    }

    public void setDomainExternInfo(DomainExternInfo domainExternInfo) {
        this.domainExternInfo = domainExternInfo;
    }

}
