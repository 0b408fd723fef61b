package com.huawei.pcg.service.alarm.bean;

/**
 * An alarm sent to an external domain and still waiting for its response, kept in
 * AlarmSessionManager under its msgSeq until the response or the timeout removes it.
 */
public class AlarmSessionBean
{
    private int msgSeq;

    public void setMsgSeq(int msgSeq)
    {
        this.msgSeq = msgSeq;
    }
}
