/*
 * Holds a device status push: device code, status, type, receive time and external domain code,
 * alongside the fields inherited from SuperBean. devType and exDomainCode have setters only in
 * this class.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

/**
 * Device status push, sent and received as a Notify/Keepalive.
 */
public class DevStatusPushReqBean extends SuperBean
{
    /**
     * 设备编码
     */
    private String devCode;

    /**
     * 设备状态, the OnlineType value
     */
    private String devStatus;

    /**
     * 设备类型
     */
    private String devType;

    /**
     * Time the push was received, yyyyMMddHHmmss.
     */
    private String pushTime;

    /**
     * 外域编码
     */
    private String exDomainCode;

    public String getDevCode()
    {
        return devCode;
    }

    public void setDevCode(String devCode)
    {
        this.devCode = devCode;
    }

    public String getDevStatus()
    {
        return devStatus;
    }

    /**
     * Holds the OnlineType value as text; no check is made against the allowed values.
     */
    public void setDevStatus(String devStatus)
    {
        this.devStatus = devStatus;
    }

    public void setDevType(String devType)
    {
        this.devType = devType;
    }

    public String getPushTime()
    {
        return pushTime;
    }

    /**
     * Expected as yyyyMMddHHmmss, but stored exactly as given, with no format check.
     */
    public void setPushTime(String pushTime)
    {
        this.pushTime = pushTime;
    }

    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }
}
