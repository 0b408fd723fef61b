/*
 * JAXB mapping for a LocalConfigInfo XML element. DeviceType, LocalIp and FatherIp are bound
 * through the annotated setters.
 */
package com.huawei.pcg.protocol.nss.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "LocalConfigInfo")
public class SmuInfoRespBean {
    /*设备类型*/
    private String deviceType;

    /*自己ip*/
    private String localIp;

    /*上级ip*/
    private String fatherIp;

    /*连接ip*/
    private String connectIp;

    public String getDeviceType() {
        return deviceType;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getFatherIp() {
        return fatherIp;
    }

    public String getConnectIp() {
        return connectIp;
    }

    /**
     * connectIp has no XmlElement annotation. Because it has a public getter and setter, default
     * JAXB property access still binds it, to an element named connectIp.
     */
    public void setConnectIp(String connectIp) {
        this.connectIp = connectIp;
    }

    @XmlElement(name = "LocalIp")
    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    @XmlElement(name = "DeviceType")
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @XmlElement(name = "FatherIp")
    public void setFatherIp(String fatherIp) {
        this.fatherIp = fatherIp;
    }
}
