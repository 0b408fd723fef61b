package com.huawei.pcg.protocol.nss.bean;

/**
 * Playback control command. StreamCtrlReq carries only the control code and the CommandValueBean
 * on the wire; the three time fields are not encoded or decoded there.
 */
public class PlayBackCommandBean
{
    // 控制码
    private int controlCode;
    
    /**
     * Null until set. Encoding StreamCtrlReq needs it to be non-null.
     */
    private CommandValueBean commandValueBean;
    
    private int timeUTCSec;
    
    private int timeUTCMSec;
    
    private int rtpTimeTick;
    
    @Override
    public String toString()
    {
        // The time fields are left out of this text.
        return "PlayBackCommandBean [controlCode=" + controlCode + ", commandValueBean=" + commandValueBean + "]";
    }
    
    /**
     * @return the controlCode
     */
    public int getControlCode()
    {
        return controlCode;
    }
    
    /**
     * @param controlCode the controlCode to set
     */
    public void setControlCode(int controlCode)
    {
        this.controlCode = controlCode;
    }
    
    /**
     * @return the commandValueBean
     */
    public CommandValueBean getCommandValueBean()
    {
        return commandValueBean;
    }
    
    /**
     * @param commandValueBean the commandValueBean to set
     */
    public void setCommandValueBean(CommandValueBean commandValueBean)
    {
        this.commandValueBean = commandValueBean;
    }
    
    /**
     * @return the timeUTCSec
     */
    public int getTimeUTCSec()
    {
        return timeUTCSec;
    }
    
    /**
     * @param timeUTCSec the timeUTCSec to set
     */
    public void setTimeUTCSec(int timeUTCSec)
    {
        this.timeUTCSec = timeUTCSec;
    }
    
    /**
     * @return the timeUTCMSec
     */
    public int getTimeUTCMSec()
    {
        return timeUTCMSec;
    }
    
    /**
     * @param timeUTCMSec the timeUTCMSec to set
     */
    public void setTimeUTCMSec(int timeUTCMSec)
    {
        this.timeUTCMSec = timeUTCMSec;
    }
    
    /**
     * @return the rtpTimeTick
     */
    public int getRtpTimeTick()
    {
        return rtpTimeTick;
    }
    
    /**
     * @param rtpTimeTick the rtpTimeTick to set
     */
    public void setRtpTimeTick(int rtpTimeTick)
    {
        this.rtpTimeTick = rtpTimeTick;
    }
}
