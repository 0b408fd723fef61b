/*
 * Carries one PTZ control request: the control code for a device, the external domain code, a
 * control priority and a sequence number, all through plain accessors.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

public class SipPtzCtrlReqBean extends BaseBean{
    /**
     * sn is a String here, so it reads null until set and its numeric format is not checked.
     */
    private String sn;//命令序列号
    private String deviceCode; //设备编码
    private String ptzCmd; //云台控制码
    private String exDomainCode;//外网编码
    /**
     * controlPriority is kept as text. No range or ordering of priorities is enforced here.
     */
    private String controlPriority;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPtzCmd() {
        return ptzCmd;
    }

    public void setPtzCmd(String ptzCmd) {
        this.ptzCmd = ptzCmd;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getControlPriority() {
        return controlPriority;
    }

    public void setControlPriority(String controlPriority) {
        this.controlPriority = controlPriority;
    }
}
