/*
 * Holds the answer to a broadcast notify: sequence, device code and result.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 语音广播通知应答
 */
public class SipBroadcastNotifyRspBean extends BaseBean
{
    private String sn;

    private String deviceId;

    /**
     * OK or ERROR
     */
    private String result;

    public String getSn()
    {
        return sn;
    }

    public void setSn(String sn)
    {
        this.sn = sn;
    }

    /**
     * deviceId has a setter only. The sequence here is text, unlike the int sn of SipAlarmRspBean.
     */
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    @Override
    public String toString()
    {
        return super.toString(this);
    }
}
