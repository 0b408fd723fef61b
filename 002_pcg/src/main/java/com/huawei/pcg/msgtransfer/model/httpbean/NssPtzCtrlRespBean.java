/*
 * Holds the result of a PTZ control request. connCode has a getter but no setter in this class.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

/**
 * PTZ control response
 */
public class NssPtzCtrlRespBean extends SuperBean
{
    /**
     * Device code, written as DeviceID
     */
    private String connCode;

    /**
     * 结果码, "0" is success
     */
    private String resultCode;

    public String getConnCode()
    {
        return connCode;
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
