/*
 * Holds one device or device-group entry. JAXB field access maps the entry to a DevInfo element,
 * and each child element fills one of the six string fields. The values stay raw strings, and only
 * isGroup interprets one of them. PrivilegeHelper relies on that flag to decide whether the group
 * code or the device code identifies the entry when it matches entries.
 */
package com.huawei.pcg.service.privilege.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 设备信息类
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DevInfo")
public class Device {

    @XmlElement(name = "DevGroupCode")
    private String devGroupCode;

    @XmlElement(name = "DevCode")
    private String devCode;

    @XmlElement(name = "DevDomainCode")
    private String devDomainCode;

    @XmlElement(name = "UserDomainCode")
    private String userDomainCode;

    @XmlElement(name = "IsExDomain")
    private String isExDomain;

    /**
     * Group flag as it arrives in the XML; only the exact string "1" marks the entry as a group.
     */
    @XmlElement(name = "IsTotalGroup")
    private String isTotalGroup;


    public String getDevGroupCode() {
        return devGroupCode;
    }

    public void setDevGroupCode(String devGroupCode) {
        this.devGroupCode = devGroupCode;
    }

    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getDevDomainCode() {
        return devDomainCode;
    }

    public void setDevDomainCode(String devDomainCode) {
        this.devDomainCode = devDomainCode;
    }

    public String getUserDomainCode() {
        return userDomainCode;
    }

    public void setUserDomainCode(String userDomainCode) {
        this.userDomainCode = userDomainCode;
    }

    public String getIsExDomain() {
        return isExDomain;
    }

    public void setIsExDomain(String isExDomain) {
        this.isExDomain = isExDomain;
    }

    public String getIsTotalGroup() {
        return isTotalGroup;
    }

    public void setIsTotalGroup(String isTotalGroup) {
        this.isTotalGroup = isTotalGroup;
    }

    /**
     * Returns false when the flag is absent and for any other value, such as "0", "true" or " 1",
     * so an entry counts as a plain device unless it says exactly "1".
     */
    public boolean isGroup() {
        if (isTotalGroup == null) {
            return false;
        }
        return isTotalGroup.equals("1");
    }


}
