/*
 * Holds one I-frame command for a device: the command code, device code, external domain code and
 * a numeric sequence number, all through plain accessors.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

public class SipIframReqBean extends BaseBean{

    private int sn;
    /**
     * 设备代码
     */
    private String deviceCode;
    /**
     * 命令代码
     */
    private String iFameCmd;
    /**
     * 外网域编码
     */
    private String exDomainCode;

    /**
     * The accessors keep the lowercase i after get and set, so JavaBeans introspection sees the
     * property as iFameCmd.
     */
    public String getiFameCmd() {
        return iFameCmd;
    }

    public void setiFameCmd(String iFameCmd) {
        this.iFameCmd = iFameCmd;
    }

    public int getSn(){
        return sn;
    }

    public void setSn(int sn){
        this.sn = sn;
    }
    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }
}
