/*
 * Holds a guard command response. It keeps the text result (OK or ERROR) and the numeric result
 * code side by side.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 布防/撤防应答 (Response/DeviceControl for GuardCmd)
 */
public class SipGuardRspBean extends BaseBean
{
    private String sn;

    private String guardDeviceId;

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

    public String getGuardDeviceId()
    {
        return guardDeviceId;
    }

    public void setGuardDeviceId(String guardDeviceId)
    {
        this.guardDeviceId = guardDeviceId;
    }

    public void setResult(String result)
    {
        // Set independently of resultCode, and nothing here keeps the two in step. Callers must
        // set both to agree: "OK" with "0", "ERROR" with "1".
        this.result = result;
    }

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    @Override
    public String toString()
    {
        // Passes this instance to the inherited toString(Object) to build the text.
        return super.toString(this);
    }
}
