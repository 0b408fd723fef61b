/*
 * Carries one pairing of an external-domain device code with its device group list, bound by JAXB
 * to a Content root element with ExDevCode and ExDevGrpList children.
 */
package com.huawei.pcg.dao.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** 
 * 外域设备和设备组对应关系。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "Content")
public class ExDomainDevRightInfo
{
    @XmlElement(
            name = "ExDevCode")
    private String exDevCode;
    
    /**
     * The group list is a single String element, not a repeated element, so whatever separators it
     * contains pass through the binding unchanged.
     */
    @XmlElement(
            name = "ExDevGrpList")
    private String exDevGrpList;
    
    public String getExDevCode()
    {
        return exDevCode;
    }
    
    public void setExDevCode(String exDevCode)
    {
        this.exDevCode = exDevCode;
    }
    
    public String getExDevGrpList()
    {
        return exDevGrpList;
    }
    
    public void setExDevGrpList(String exDevGrpList)
    {
        this.exDevGrpList = exDevGrpList;
    }
    
}
