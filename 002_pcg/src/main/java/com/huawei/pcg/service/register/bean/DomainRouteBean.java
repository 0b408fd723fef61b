package com.huawei.pcg.service.register.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One inter-domain route reported by SMU (Content/DomainRoutes/DomainRoute). isProTransmit is not
 * part of the route XML: it is set locally from the domain info notify.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DomainRoute")
public class DomainRouteBean
{
    @XmlElement(name = "DomainCode")
    private String domainCode;

    @XmlElement(name = "DomainIP")
    private String domainIp;

    /**
     * Domain type; "3" marks a domain that does not take event subscriptions.
     */
    @XmlElement(name = "DomainType")
    private String domainType;

    /**
     * 1 when the route is the local domain.
     */
    @XmlElement(name = "IsLocalDomain")
    private int isLocalDomain;

    /**
     * 1 when the local domain supports progressive transmission.
     */
    @XmlTransient
    private int isProTransmit;

    public String getDomainCode()
    {
        return domainCode;
    }

    public String getDomainIp()
    {
        return domainIp;
    }

    public String getDomainType()
    {
        return domainType;
    }

    public int getIsLocalDomain()
    {
        return isLocalDomain;
    }

    public int getIsProTransmit()
    {
        return isProTransmit;
    }

    public void setIsProTransmit(int isProTransmit)
    {
        this.isProTransmit = isProTransmit;
    }
}
