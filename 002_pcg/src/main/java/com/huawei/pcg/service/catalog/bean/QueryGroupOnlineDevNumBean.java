/*
 * Binds the Content body of a group online count request: an external domain code and a
 * UserDevList wrapper of DevInfo elements read into Device objects. isLegal requires a non-empty
 * device list and a non-empty domain code, and it logs nothing. deviceList and groupList hold
 * devices and groups separately and are filled by setters, not by the annotated elements.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.service.privilege.bean.Device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.util.StringUtils;

/**
 * 
 * Request message info in message body of group online number brocast
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class QueryGroupOnlineDevNumBean {
    
    /**
     * domain code
     */
    @XmlElement(name = "ExDomainCode")
    private String exdomainCode;
    
    /**
     * List of all grouped devices that user can manage
     */
    @XmlElementWrapper(name = "UserDevList")
    @XmlElements({ @XmlElement(name = "DevInfo", type = Device.class) })
    private List<Device> privilegedDevices = new ArrayList<Device>();
    
    /**
     * List of all devices under the group, excluding group
     */
    private List<Device> deviceList;
    
    /**
     * List of all groups under this group, excluding device
     */
    private List<Device> groupList;

    public String getExdomainCode() {
        return exdomainCode;
    }

    public void setExdomainCode(String exdomainCode) {
        this.exdomainCode = exdomainCode;
    }

    /**
     * Returns the live list. It starts empty, so a body without UserDevList gives an empty list,
     * and isLegal rejects it.
     */
    public List<Device> getPrivilegedDevices() {
        return privilegedDevices;
    }

    public void setPrivilegedDevices(List<Device> privilegedDevices) {
        this.privilegedDevices = privilegedDevices;
    }

    /**
     * Spring StringUtils.isEmpty is true for null or "". A body with one DevInfo and ExDomainCode
     * "" therefore returns false. The device list is checked before the domain code.
     */
    public boolean isLegal() {
        if(null==privilegedDevices || privilegedDevices.isEmpty()) {
            return false;
        }
        
        if(StringUtils.isEmpty(exdomainCode)) {
            return false;
        }
        
        return true;
    }

    /**
     * deviceList and groupList have no annotations, but FIELD access still makes JAXB bind them
     * under their field names. Both start null, unlike privilegedDevices.
     */
    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public List<Device> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<Device> groupList) {
        this.groupList = groupList;
    }
}
