package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * Time span of a stream-start request (the SDP t= line), in seconds since the epoch. 0 means no
 * time.
 */
public class SipTimeBean extends BaseBean
{
    private long startTime;

    private long endTime;

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
}
