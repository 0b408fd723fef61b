/*
 * Wraps a single external domain code for JAXB binding as an ExDomainInfo element with one
 * ExDomainCode child; it has no logic beyond its getter and setter.
 */
package com.huawei.pcg.dao.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** 
 * 外域信息
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "ExDomainInfo")
public class ExDomainInfo
{
    @XmlElement(
            name = "ExDomainCode")
    private String exDomainCode;
    
    public String getExDomainCode()
    {
        return exDomainCode;
    }
    
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }
    
}
