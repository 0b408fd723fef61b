/*
 * Carries a license status reply, bound by JAXB to a Content root with two int elements,
 * LicenseStatus and ExdomainCameraAccessNum. Both fields are primitive ints, so an element missing
 * from the XML leaves its field at 0 rather than null. As a result, a reported 0 cannot be told
 * apart from an absent value.
 */
package com.huawei.pcg.dao.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * 获取License状态返回信息
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "Content")
public class LicenseStatusBean
{
    /**
     * license状态
     */
    @XmlElement(
            name = "LicenseStatus")
    private int licenseStatus;
    
    
    /**
     * 外域摄像机接入数量
     */
    @XmlElement(
            name = "ExdomainCameraAccessNum")
    private int exdomainCameraAccessNum;
    
    
    public int getExdomainCameraAccessNum()
    {
        return exdomainCameraAccessNum;
    }
    
    public void setExdomainCameraAccessNum(int exdomainCameraAccessNum)
    {
        this.exdomainCameraAccessNum = exdomainCameraAccessNum;
    }
    
    public int getLicenseStatus()
    {
        return licenseStatus;
    }
    
    public void setLicenseStatus(int licenseStatus)
    {
        this.licenseStatus = licenseStatus;
    }
    
}
