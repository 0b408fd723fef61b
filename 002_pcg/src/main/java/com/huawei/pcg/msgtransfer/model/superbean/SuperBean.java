/*
 * Carries a message type string and an int message sequence number through plain accessors; until
 * the setters run, msgType is null and msgSeq is 0.
 */
package com.huawei.pcg.msgtransfer.model.superbean;

import com.huawei.pcg.model.BaseBean;

public class SuperBean extends BaseBean
{

    private String msgType;

    private int msgSeq;

    public String getMsgType()
    {
        return msgType;
    }

    public void setMsgType(String msgType)
    {
        this.msgType = msgType;
    }

    public int getMsgSeq()
    {
        return msgSeq;
    }

    public void setMsgSeq(int msgSeq)
    {
        this.msgSeq = msgSeq;
    }

}
