package com.huawei.pcg.protocol.nss.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The DomainInfo child of the SMU domain info notify (Content/DomainInfo). If the
 * ProgresiveTransmitPlatform element is absent, the field stays null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DomainInfo")
public class DomainInfoBean
{
    @XmlElement(name = "ProgresiveTransmitPlatform", type = ProgresiveTransmitPlatformBean.class)
    private ProgresiveTransmitPlatformBean progresiveTransmitPlatform;

    public ProgresiveTransmitPlatformBean getProgresiveTransmitPlatform()
    {
        return progresiveTransmitPlatform;
    }
}
