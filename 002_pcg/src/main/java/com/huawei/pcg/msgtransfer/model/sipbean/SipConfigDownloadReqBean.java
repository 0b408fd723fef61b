/*
 * Holds a configuration query request: numeric sequence, target device code and the requested
 * configuration types.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 设备配置查询请求 (Query/ConfigDownload)
 */
public class SipConfigDownloadReqBean extends BaseBean
{
    /**
     * An int, so it reads 0 until set.
     */
    private int sn;

    private String deviceCode;

    /**
     * Requested configuration types, e.g. BasicParam/VideoParamOpt.
     */
    private String configType;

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

    public String getConfigType()
    {
        return configType;
    }

    public void setConfigType(String configType)
    {
        // Stored as one string; this class does not split it into separate types.
        this.configType = configType;
    }
}
