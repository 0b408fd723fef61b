/*
 * Carries the result of a reset-alarm request: a result code and the alarm output code it refers
 * to.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

/**
 * 重置告警响应消息
 * 
 */
public class ResetAlarmRspBean extends SuperBean
{
    /**
     * 结果码
     */
    private String resultCode;

    /**
     * 告警输出编码
     */
    private String alarmOutCode;

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public String getAlarmOutCode()
    {
        return alarmOutCode;
    }

    public void setAlarmOutCode(String alarmOutCode)
    {
        this.alarmOutCode = alarmOutCode;
    }

    /**
     * Passes this instance to the inherited toString(Object) overload, so the text is whatever
     * SuperBean builds from the object.
     */
    @Override
    public String toString()
    {
        return super.toString(this);
    }

}
