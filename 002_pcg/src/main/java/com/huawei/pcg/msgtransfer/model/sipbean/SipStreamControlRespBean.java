/*
 * Holds the values of a stream-control reply: RTSP version, sequence, SIP session id, date, UTC
 * seconds and milliseconds, and RTP time tick, all as strings, plus an int result code. It has
 * only accessors; nothing is parsed, formatted or validated here.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 流控制响应信息.
 *
 */
public class SipStreamControlRespBean
        extends BaseBean
{
    private String rtspVersion;
    
    private String seq;
    
    private String sipSesssionID;
    
    private String date;
    
    /**
     * The seconds part of the UTC time, kept as text and separate from the milliseconds part;
     * nothing here combines the two.
     */
    private String timeUTCSec;
    
    private String timeUTCMSec;
    
    private String rtpTimeTick;
    
    /**
     * A plain int that defaults to 0 until set.
     */
    private int resultCode;
    
    public String getRtspVersion()
    {
        return rtspVersion;
    }
    
    public void setRtspVersion(String rtspVersion)
    {
        this.rtspVersion = rtspVersion;
    }
    
    public String getSeq()
    {
        return seq;
    }
    
    public void setSeq(String seq)
    {
        this.seq = seq;
    }
    
    public String getSipSesssionID()
    {
        return sipSesssionID;
    }
    
    public void setSipSesssionID(String sipSesssionID)
    {
        this.sipSesssionID = sipSesssionID;
    }
    
    public String getDate()
    {
        return date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public String getTimeUTCSec()
    {
        return timeUTCSec;
    }
    
    public void setTimeUTCSec(String timeUTCSec)
    {
        this.timeUTCSec = timeUTCSec;
    }
    
    public String getTimeUTCMSec()
    {
        return timeUTCMSec;
    }
    
    public void setTimeUTCMSec(String timeUTCMSec)
    {
        this.timeUTCMSec = timeUTCMSec;
    }
    
    public String getRtpTimeTick()
    {
        return rtpTimeTick;
    }
    
    public void setRtpTimeTick(String rtpTimeTick)
    {
        this.rtpTimeTick = rtpTimeTick;
    }
    
    public int getResultCode()
    {
        return resultCode;
    }
    
    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }
    
}
