package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 预置位查询请求 (Query/PresetQuery), also used for the home position query
 */
public class SipPresetQueryReqBean extends BaseBean
{
    private String sn;

    /**
     * The DeviceID of the query; callers replace it with the local camera code.
     */
    private String deviceCode;

    public void setSn(String sn)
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
}
