package com.huawei.pcg.protocol.nss.bean;

/**
 * Value part of a playback control command.
 */
public class CommandValueBean
{
    // 播放数据的时间段
    private int playTime;
    
    // 播放速率
    private int playRate;
    
    public CommandValueBean()
    {
        super();
    }
    
    /**
     * Argument order matches the wire order in StreamCtrlReq: play time first, then play rate.
     */
    public CommandValueBean(int playTime, int playRate)
    {
        super();
        this.playTime = playTime;
        this.playRate = playRate;
    }
    
    /**
     * @return the playTime
     */
    public int getPlayTime()
    {
        return playTime;
    }
    
    /**
     * @param playTime the playTime to set
     */
    public void setPlayTime(int playTime)
    {
        this.playTime = playTime;
    }
    
    /**
     * @return the playRate
     */
    public int getPlayRate()
    {
        return playRate;
    }
    
    /**
     * @param playRate the playRate to set
     */
    public void setPlayRate(int playRate)
    {
        this.playRate = playRate;
    }
    
    @Override
    public String toString()
    {
        // Prints rate before time, the reverse of the constructor order.
        return "CommandValueBean [playRate=" + playRate + ", playTime=" + playTime + "]";
    }
}
