/*
 * Holds a PTZ control response, written only through setters: sequence, camera code, text result
 * and numeric result code.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 云台控制应答 (Response/DeviceControl for PTZCmd)
 */
public class SipPtzCtrlRspBean extends BaseBean
{
    private String sn;

    private String cameraCode;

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

    public void setCameraCode(String cameraCode)
    {
        this.cameraCode = cameraCode;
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
