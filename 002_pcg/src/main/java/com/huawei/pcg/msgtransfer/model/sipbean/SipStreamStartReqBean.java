/*
 * Holds the parameters of a stream-start request, most of them copied by buildBySipSDPParam from a
 * parsed SDPParam: local and server addresses, ports, track ids, transport, URL, session id and
 * time window. The SDP session name is mapped through MediaMapCache to a service type and a media
 * type, and isKindOfReplay classifies the request by that service type. The audio and video arrays
 * are copied on both set and get, so callers never share the stored arrays.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.msgtransfer.t28181common.constants.MediaMapCache;
import com.huawei.sip.sdp.field.SDPParam;

import java.util.Arrays;

/**
 * 保存封装点播请求的等信息.<br/>
 * 
 * 
 */
public class SipStreamStartReqBean
        extends BaseBean
{
    /**
     * 本地地址.
     */
    private String localIp;
    
    /**
     * 视频服务器IP.
     */
    private int serverIP;
    
    /**
     * 视频端口.
     */
    private short serverVideoPort;
    
    /**
     * 音频端口.
     */
    private short serverAudioPort;
    
    /**
     * 传输协议.
     */
    private int transType;
    
    /**
     * Built anew on each buildBySipSDPParam call from the SDP time info's start and end.
     */
    private SipTimeBean sipTimeBean;
    
    /**
     * SDP中音频轨道标识.
     */
    private int sdpAudioTrackID;
    
    /**
     * SDP中视频轨道标识.
     */
    private int sdpVideoTrackID;
    
    /**
     * rtsp url.
     */
    private String url;
    
    /**
     * sessionId.
     */
    private String sesssionID;
    
    /**
     * audios.
     */
    private int[] audios;
    
    /**
     * videos.
     */
    private int[] videos;
    
    /**
     * service type.
     */
    private String serviceType;
    
    /**
     * media type.
     */
    private int mediaType;
    
    /**
     * ssrc.
     */
    private String ssrc;
    
    /**
     * nvr code.
     */
    private String nvrCode;
    
    /**
     * Download Speed.
     */
    private int downloadspeed = 1;
    
    /**
     * Transport type (TCP or UDP).
     */
    private String transTypeStr;

    /**
     * transTypeStr, ssrc and nvrCode are not filled by buildBySipSDPParam and must be set
     * separately.
     */
    public String getTransTypeStr()
    {
        return transTypeStr;
    }

    public void setTransTypeStr(String transTypeStr)
    {
        this.transTypeStr = transTypeStr;
    }

    public boolean isKindOfReplay()
    {
        // Returns true only when serviceType equals one of these four codes; a null serviceType
        // gives false.
        return Arrays.asList(new String[] {"4", "3", "8", "7"})
                .contains(serviceType);
    }
    
    /**
     * 初始化部分基础字段;
    
     * @param outputParam 自定义SDP数据类;
     */
    public void buildBySipSDPParam(SDPParam outputParam)
    {
        // The SDP time info must be non-null, because its start and end are read without a check.
        setLocalIp(outputParam.getLocalIp());
        setAudios(outputParam.getAudios());
        setSdpAudioTrackID(outputParam.getSdpAudioTrackID());
        setSdpVideoTrackID(outputParam.getSdpVideoTrackID());
        // Ports are narrowed to short, so values above 32767 are stored as negative numbers; for
        // example, 40000 becomes -25536.
        setServerAudioPort((short) outputParam.getServerAudioPort());
        setServerIP(outputParam.getServerIP());
        setServerVideoPort((short) outputParam.getServerVideoPort());
        setSesssionID(outputParam.getSesssionID());
        SipTimeBean sipTimeBeanS = new SipTimeBean();
        sipTimeBeanS.setStartTime(outputParam.getSdpTimeInfo().getStartTime());
        sipTimeBeanS.setEndTime(outputParam.getSdpTimeInfo().getEndTime());
        setSipTimeBean(sipTimeBeanS);
        setTransType(outputParam.getTransType());
        setUrl(outputParam.getUrl());
        setVideos(outputParam.getVideos());
        String sessionName = outputParam.getSessionName();
        // The session name is looked up twice in MediaMapCache, once for the service type and once
        // for the media type.
        setServiceType(MediaMapCache.getIvsServiceType(sessionName));
        setMediaType(MediaMapCache.getIvsMediaType(sessionName));
        // Overwrites the default download speed of 1 with the SDP value.
        setDownloadspeed(outputParam.getDownloadSpeed());
    }
    
    public int[] getAudios()
    {
        // A fresh copy is returned each time; an unset array comes back as an empty array rather
        // than null.
        return (null != audios) ? audios.clone() : new int[0];
    }
    
    public void setAudios(int[] audios)
    {
        // A null array is stored as null, yet getAudios still hands callers an empty array.
        this.audios = (null != audios) ? audios.clone() : null;
    }
    
    public int[] getVideos()
    {
        return (null != videos) ? videos.clone() : new int[0];
    }
    
    public void setVideos(int[] videos)
    {
        this.videos = (null != videos) ? videos.clone() : null;
    }
    
    public String getLocalIp()
    {
        return localIp;
    }
    
    public void setLocalIp(String localIp)
    {
        this.localIp = localIp;
    }
    
    public int getServerIP()
    {
        return serverIP;
    }
    
    public void setServerIP(int serverIP)
    {
        this.serverIP = serverIP;
    }
    
    public short getServerVideoPort()
    {
        return serverVideoPort;
    }
    
    public void setServerVideoPort(short serverVideoPort)
    {
        this.serverVideoPort = serverVideoPort;
    }
    
    public short getServerAudioPort()
    {
        return serverAudioPort;
    }
    
    public void setServerAudioPort(short serverAudioPort)
    {
        this.serverAudioPort = serverAudioPort;
    }
    
    public int getTransType()
    {
        return transType;
    }
    
    public void setTransType(int transType)
    {
        this.transType = transType;
    }
    
    public SipTimeBean getSipTimeBean()
    {
        return sipTimeBean;
    }
    
    public void setSipTimeBean(SipTimeBean sipTimeBean)
    {
        this.sipTimeBean = sipTimeBean;
    }
    
    public int getSdpAudioTrackID()
    {
        return sdpAudioTrackID;
    }
    
    public void setSdpAudioTrackID(int sdpAudioTrackID)
    {
        this.sdpAudioTrackID = sdpAudioTrackID;
    }
    
    public int getSdpVideoTrackID()
    {
        return sdpVideoTrackID;
    }
    
    public void setSdpVideoTrackID(int sdpVideoTrackID)
    {
        this.sdpVideoTrackID = sdpVideoTrackID;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public String getSesssionID()
    {
        return sesssionID;
    }
    
    public void setSesssionID(String sesssionID)
    {
        this.sesssionID = sesssionID;
    }
    
    public String getServiceType()
    {
        return serviceType;
    }
    
    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }
    
    public int getMediaType()
    {
        return mediaType;
    }
    
    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }
    
    public String getSsrc()
    {
        return ssrc;
    }
    
    public void setSsrc(String ssrc)
    {
        this.ssrc = ssrc;
    }
    
    public String getNvrCode()
    {
        return nvrCode;
    }
    
    public void setNvrCode(String nvrCode)
    {
        this.nvrCode = nvrCode;
    }
    
    public int getDownloadspeed()
    {
        return downloadspeed;
    }
    
    public void setDownloadspeed(int downloadspeed)
    {
        this.downloadspeed = downloadspeed;
    }
    
}
