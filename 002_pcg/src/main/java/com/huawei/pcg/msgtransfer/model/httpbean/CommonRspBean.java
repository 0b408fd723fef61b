package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

/**
 * Generic response carrying a DeviceID and a result ("0" is OK, anything else ERROR).
 */
public class CommonRspBean extends SuperBean
{
    /**
     * 结果码
     */
    private String resultCode;

    /**
     * 设备编码
     */
    private String deviceID;

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public String getDeviceID()
    {
        return deviceID;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }
}
