/*
 * Holds a TeleBoot response, written only through setters: sequence, device code, text result and
 * numeric result code.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 远程启动应答 (Response/DeviceControl for TeleBoot)
 */
public class SipTeleBootRspBean extends BaseBean
{
    private String sn;

    private String bootDeviceId;

    /**
     * OK or ERROR
     */
    private String result;

    /**
     * "0" for OK, "1" otherwise
     */
    private String resultCode;

    public void setSn(String sn)
    {
        this.sn = sn;
    }

    public void setBootDeviceId(String bootDeviceId)
    {
        this.bootDeviceId = bootDeviceId;
    }

    public void setResult(String result)
    {
        // Independent of resultCode; callers pair OK with "0" and ERROR with "1" themselves.
        this.result = result;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }
}
