/*
 * Carries a reset-alarm request toward an external domain: the domain code, the alarm output code
 * to reset, a SIP message sequence number and a state string. Each field is only stored and
 * returned, with nothing checked or derived here, so callers fill every value, and sipMsgSeq stays
 * 0 until set.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

/**
 * 重置告警请求消息
 * 
 */
public class NssResetAlarmReqBean extends SuperBean
{
    /**
     * 外域域编号
     */
    private String exDomainCode;

    /**
     * 告警输出编码
     */
    private String alarmOutCode;

    /**
     * 消息序列号
     */
    private int sipMsgSeq;

    /**
     * 状态
     */
    private String state;

    public String getExDomainCode()
    {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }

    public String getAlarmOutCode()
    {
        return alarmOutCode;
    }

    public void setAlarmOutCode(String alarmOutCode)
    {
        this.alarmOutCode = alarmOutCode;
    }

    public int getSipMsgSeq()
    {
        return sipMsgSeq;
    }

    public void setSipMsgSeq(int sipMsgSeq)
    {
        this.sipMsgSeq = sipMsgSeq;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

}
