/*
 * Plain holder for an alarm response: command type, numeric sequence, device code and result text.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 告警通知应答 (Response/Alarm)
 */
public class SipAlarmRspBean extends BaseBean
{
    private String cmdType;

    /**
     * 消息序列号
     */
    private int sn;

    /**
     * 设备编码
     */
    private String deviceID;

    /**
     * OK or ERROR
     */
    private String result;

    public String getCmdType()
    {
        return cmdType;
    }

    public void setCmdType(String cmdType)
    {
        this.cmdType = cmdType;
    }

    /**
     * The sequence is an int, so a bean that has never had it set reads 0.
     */
    public int getSn()
    {
        return sn;
    }

    public void setSn(int sn)
    {
        this.sn = sn;
    }

    public String getDeviceID()
    {
        return deviceID;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }

    public String getResult()
    {
        return result;
    }

    /**
     * Stored as given; nothing here limits it to OK or ERROR.
     */
    public void setResult(String result)
    {
        this.result = result;
    }
}
