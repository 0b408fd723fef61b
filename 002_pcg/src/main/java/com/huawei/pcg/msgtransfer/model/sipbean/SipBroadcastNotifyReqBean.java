/*
 * Holds a voice broadcast notify request: its sequence, plus the source and target codes that the
 * handler reads.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 语音广播通知请求 (Notify/Broadcast) from an external domain
 */
public class SipBroadcastNotifyReqBean extends BaseBean
{
    /**
     * The sequence is kept as text and has only a setter in this class, so this type does not
     * return it.
     */
    private String sn;

    /**
     * 广播源编码
     */
    private String sourceId;

    /**
     * 广播目标编码, the local camera's connection code
     */
    private String targetId;

    public void setSn(String sn)
    {
        this.sn = sn;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }
}
