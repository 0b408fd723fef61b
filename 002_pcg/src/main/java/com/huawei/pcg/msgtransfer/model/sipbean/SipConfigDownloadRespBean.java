/*
 * Holds the configuration query values built locally: sequence, device code and configuration
 * types.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 设备配置查询消息体内容, built locally after a catalog has been stored
 */
public class SipConfigDownloadRespBean extends BaseBean
{
    private int sn;

    private String deviceCode;

    private String configType;

    /**
     * sn has a setter only, so this type does not return it.
     */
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

    public String getConfigType()
    {
        return configType;
    }

    public void setConfigType(String configType)
    {
        this.configType = configType;
    }
}
