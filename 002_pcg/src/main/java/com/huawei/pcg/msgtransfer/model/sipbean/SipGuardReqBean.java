package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * Guard command request for one device. sn is a primitive int and reads 0 until set. The property
 * is spelled exDomainCodet, as in SipDeviceConfigReqBean, so it will not match beans that use
 * exDomainCode.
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
    private String exDomainCodet;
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

    public String getGuardCmd() {
        return guardCmd;
    }

    public void setGuardCmd(String guardCmd) {
        this.guardCmd = guardCmd;
    }

    public String getExDomainCodet() {
        return exDomainCodet;
    }

    public void setExDomainCodet(String exDomainCodet) {
        this.exDomainCodet = exDomainCodet;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
}
