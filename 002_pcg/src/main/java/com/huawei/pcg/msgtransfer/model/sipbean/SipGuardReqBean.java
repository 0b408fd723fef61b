/*
 * Holds one guard command addressed to a device: the command code together with the device code,
 * its type and the external domain code, all through plain accessors with no validation.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * Guard command request for one device. sn is a primitive int and reads 0 until set.
 */
public class SipGuardReqBean extends BaseBean{
    private int sn;
    /**
     * 设备代码
     */
    private String deviceCode;
    /**
     * 命令代码
     */
    private String guardCmd;
    /**
     * 外网域编码
     */
    private String exDomainCode;
    /**
     * 设备类型
     */
    private String devType;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    /**
     * guardCmd is stored exactly as given. Nothing here ties it to devType or restricts its
     * values.
     */
    public String getGuardCmd() {
        return guardCmd;
    }

    public void setGuardCmd(String guardCmd) {
        this.guardCmd = guardCmd;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
}
