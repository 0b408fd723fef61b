/*
 * Plain data holder for a request that carries a camera code, a camera access code, an external
 * SIP domain code, a device type string and the int field sn, read and written through simple
 * getters and setters on top of BaseBean.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

public class SipTeleBootReqBean extends BaseBean
{

    /**
     * Being a primitive int, sn reads 0 until setSn is called, while every String field here
     * starts as null.
     */
    private int sn;

    //摄像机编码
    private String deviceCode;

    //摄像机接入码
    private String teleBoot;

    //sip外域编码
    private String exDomainCode;

    private String devType;

    public int getSn()
    {
        return sn;
    }

    public void setSn(int sn)
    {
        this.sn = sn;
    }

    public String getDeviceCode()
    {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode)
    {
        this.deviceCode = deviceCode;
    }

    public String getTeleBoot()
    {
        return teleBoot;
    }

    public void setTeleBoot(String teleBoot)
    {
        this.teleBoot = teleBoot;
    }

    public String getExDomainCode()
    {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }

    public String getDevType()
    {
        return devType;
    }

    public void setDevType(String devType)
    {
        this.devType = devType;
    }

}
