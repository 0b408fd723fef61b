/*
 * Extends the NSS alarm-reset request with an NVR code and a camera code. Both are plain strings,
 * null until set.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.msgtransfer.model.httpbean.NssResetAlarmReqBean;

/**
 * SIP告警复位请求，附带NVR编码和摄像机编码.
 *
 */
public class SipResetAlarmReqBean
        extends NssResetAlarmReqBean
{
    private String nvrCode;
    
    private String camCode;
    
    public String getNvrCode()
    {
        return nvrCode;
    }
    
    public void setNvrCode(String nvrCode)
    {
        this.nvrCode = nvrCode;
    }
    
    public String getCamCode()
    {
        return camCode;
    }
    
    public void setCamCode(String camCode)
    {
        this.camCode = camCode;
    }
}
