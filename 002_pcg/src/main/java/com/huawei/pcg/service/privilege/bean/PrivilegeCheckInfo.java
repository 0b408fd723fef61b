/*
 * Carries the body of a permission check request. A Content root holds a UserDevList of entries
 * the requester already holds and a CheckDevList of entries to verify. Each wrapped list is made
 * of DevInfo elements parsed as Device. isLegal gates processing, so both lists must be present
 * and non-empty before any matching is done.
 */
package com.huawei.pcg.service.privilege.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class PrivilegeCheckInfo {

    /**
     * Reference list of devices and groups the requester already holds; every checked entry is
     * matched against it.
     */
    @XmlElementWrapper(name = "UserDevList")
    @XmlElements({
            @XmlElement(name = "DevInfo", type = Device.class),
    })
    private List<Device> privilegedDevices = new ArrayList<Device>();

    /**
     * Devices or groups whose access is being asked about.
     */
    @XmlElementWrapper(name = "CheckDevList")
    @XmlElements({
            @XmlElement(name = "DevInfo", type = Device.class),
    })
    private List<Device> needCheckPrivilegeDevices = new ArrayList<Device>();


    public List<Device> getPrivilegedDevices() {
        return privilegedDevices;
    }

    public void setPrivilegedDevices(List<Device> privilegedDevices) {
        this.privilegedDevices = privilegedDevices;
    }

    public List<Device> getNeedCheckPrivilegeDevices() {
        return needCheckPrivilegeDevices;
    }

    public void setNeedCheckPrivilegeDevices(List<Device> needCheckPrivilegeDevices) {
        this.needCheckPrivilegeDevices = needCheckPrivilegeDevices;
    }

    /**
     * Fails if either list is null, for example after a setter was given null, or empty, as when
     * the XML has no DevInfo under a wrapper.
     */
    public boolean isLegal(){
        if (privilegedDevices == null || privilegedDevices.isEmpty()) {
            return false;
        }

        if (needCheckPrivilegeDevices == null || needCheckPrivilegeDevices.isEmpty()) {
            return false;
        }

        return true;
    }
}
