/*
 * Holds one media endpoint from a stream message: an address kept as a single int, plus separate
 * video and audio ports. All three are 0 until set. toString prints the int address in decimal and
 * lists the audio port before the video port, unlike the field order.
 */
package com.huawei.pcg.service.media.bean;

/**
 * stream消息中的媒体地址信息
 */
public class MediaAddr
{
    private int ip;

    private int mediaVideoPort;

    private int mediaAudioPort;

    public MediaAddr()
    {
        super();
    }

    @Override
    public String toString()
    {
        return "MediaAddr [ip=" + ip + ", mediaAudioPort=" + mediaAudioPort
                + ", mediaVideoPort=" + mediaVideoPort + "]";
    }

    public int getIp()
    {
        return ip;
    }

    public void setIp(int ip)
    {
        this.ip = ip;
    }

    public int getMediaVideoPort()
    {
        return mediaVideoPort;
    }

    public void setMediaVideoPort(int mediaVideoPort)
    {
        this.mediaVideoPort = mediaVideoPort;
    }

    public int getMediaAudioPort()
    {
        return mediaAudioPort;
    }

    public void setMediaAudioPort(int mediaAudioPort)
    {
        this.mediaAudioPort = mediaAudioPort;
    }
}
