// Stand-in for the in-house GB/T 28181 SDP helper library (com.huawei.sip.sdp), which can't be had.
package com.huawei.sip.sdp.field;

/**
 * The {@code t=} line of an SDP: start and stop as the raw numbers of the line (GB/T 28181 peers
 * send Unix seconds; 0 for live streams).
 */
public class SDPTimeInfo
{
    private final long startTime;

    private final long endTime;

    public SDPTimeInfo(long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }
}
