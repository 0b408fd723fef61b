/*
 * JAXB bean for a Content root whose DomainRoutes wrapper holds DomainRoute elements, each read
 * into a DomainRouteBean. The register service also uses an instance as the pending slot for a
 * domain-route query.
 */
package com.huawei.pcg.service.register.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class DomainRoutesBean {
    @XmlElementWrapper(name = "DomainRoutes")
    @XmlElements(value = { @XmlElement(name = "DomainRoute", type = DomainRouteBean.class) })
    private List<DomainRouteBean> domainRoutes;

    /**
     * The service sets this to a fresh empty array before sending a route query; the waiting
     * thread and the answering thread both synchronize on this same array.
     */
    private byte[] synObject;

    /**
     * 获取 domainRoutes
     * 
     * @return
     */
    public List<DomainRouteBean> getDomainRoutes() {
        return domainRoutes;
    }

    /**
     * 设置 domainRoutes
     * 
     * @param domainRoutes
     */
    public void setDomainRoutes(List<DomainRouteBean> domainRoutes) {
        this.domainRoutes = domainRoutes;
    }

    public byte[] getSynObject() {
        return synObject;
    }

    public void setSynObject(byte[] synObject) {
        this.synObject = synObject;
    }
}
