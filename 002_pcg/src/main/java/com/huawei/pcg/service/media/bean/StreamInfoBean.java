/*
 * Holds the state of one stream session: call id, external domain, service id, the originating
 * NssCmd, source and destination video and audio addresses, negotiated keys and stream-control
 * data. Each instance owns a ReentrantLock and a Condition created from it, which callers use to
 * await and signal on this session. setStatus also stamps statusChangeTime, so the time of the
 * last change travels with the status. Other members are plain accessors without checks.
 */
package com.huawei.pcg.service.media.bean;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamCtrlReqBean;
import com.huawei.pcg.protocol.nss.bean.AddrInfoBean;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StreamInfoBean
{
    private String callId;

    /**
     * A free-form String, not the RtspStatus enum used by RtspSessionBean, so any value is
     * accepted.
     */
    private String status;

    private long startTime;

    private long endTime;

    private String externDoaminId;

    private String externDoaminCode;

    private String servId;

    private NssCmd nssCmd;

    private int srcPktProtocol;

    private int streamID;

    private String cameraCode;

    private String srcCode;

    private AddrInfoBean srcVideoIPPort;

    private AddrInfoBean srcAudioIPPort;

    private AddrInfoBean dstVideoIPPort;

    private AddrInfoBean dstAudioIPPort;

    // 协商好的密钥
    private String videoEncryptKey;

    private String audioEncryptKey;
    
    private String ssrc;

    /**
     * Starts at 0. This class never increments it, so a caller must read, add and set it back.
     */
    private int hasSendTimes;

    /**
     * Final and per instance, so sessions never block one another through this lock.
     */
    private final Lock sessionLock = new ReentrantLock();

    /**
     * Bound to sessionLock, so await and signal are valid only while holding that lock; calling
     * them without it throws IllegalMonitorStateException.
     */
    private final Condition established = sessionLock.newCondition();

    private String serviceType;

    /**
     * Has no initializer and stays 0 until the first setStatus or setStatusChangeTime, unlike
     * RtspSessionBean, which stamps its time at construction.
     */
    private long statusChangeTime;
    
    /**
     * Starts at 0 and changes only through its setter.
     */
    private int broadcastNotifySn;
    
    private NssStreamCtrlReqBean nssStreamCtrlReqBean;
    
    /**
     * Stamps the current time on every call, even when the new status equals the old one. Setting
     * the same status twice therefore moves statusChangeTime forward.
     */
    public void setStatus(String status)
    {
        this.status = status;
        this.statusChangeTime = System.currentTimeMillis();
    }

    /**
     * Omits the keys, addresses and NssCmd, and prints servId under the label serviceId.
     */
    @Override
    public String toString()
    {
        return "StreamInfoBean [callId=" + callId + ", endTime=" + endTime
                + ", externDoaminId=" + externDoaminId
                + ",externDoaminCode=" + externDoaminCode + ", serviceId="
                + servId + ", startTime=" + startTime + ", status=" + status
                + ", statusChangeTime=" + statusChangeTime + "]";
    }

    public Lock getSessionLock()
    {
        return sessionLock;
    }

    public Condition getEstablished()
    {
        return established;
    }

    public String getServId()
    {
        return servId;
    }

    public void setServId(String servId)
    {
        this.servId = servId;
    }

    public String getStatus()
    {
        return status;
    }

    public long getStatusChangeTime()
    {
        return statusChangeTime;
    }

    /**
     * Overwrites the timestamp alone, so it can differ from the moment status was last set.
     */
    public void setStatusChangeTime(long statusChangeTime)
    {
        this.statusChangeTime = statusChangeTime;
    }

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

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

    public int getHasSendTimes()
    {
        return hasSendTimes;
    }

    public void setHasSendTimes(int hasSendTimes)
    {
        this.hasSendTimes = hasSendTimes;
    }

    public String getExternDoaminId()
    {
        return externDoaminId;
    }

    public void setExternDoaminId(String externDoaminId)
    {
        this.externDoaminId = externDoaminId;
    }

    public String getExternDoaminCode()
    {
        return externDoaminCode;
    }

    public void setExternDoaminCode(String externDoaminCode)
    {
        this.externDoaminCode = externDoaminCode;
    }

    public String getServiceType()
    {
        return serviceType;
    }

    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }

    public String getVideoEncryptKey()
    {
        return videoEncryptKey;
    }

    public void setVideoEncryptKey(String videoEncryptKey)
    {
        this.videoEncryptKey = videoEncryptKey;
    }

    public String getAudioEncryptKey()
    {
        return audioEncryptKey;
    }

    public void setAudioEncryptKey(String audioEncryptKey)
    {
        this.audioEncryptKey = audioEncryptKey;
    }

    public NssCmd getNssCmd() {
        return nssCmd;
    }

    public void setNssCmd(NssCmd nssCmd) {
        this.nssCmd = nssCmd;
    }

    public int getSrcPktProtocol() {
        return srcPktProtocol;
    }

    public void setSrcPktProtocol(int srcPktProtocol) {
        this.srcPktProtocol = srcPktProtocol;
    }

    public int getStreamID() {
        return streamID;
    }

    public void setStreamID(int streamID) {
        this.streamID = streamID;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }

    public AddrInfoBean getSrcVideoIPPort(){
        return srcVideoIPPort;

    }

    public void setSrcVideoIPPort(AddrInfoBean srcVideoIPPort){
        this.srcVideoIPPort = srcVideoIPPort;
    }

    public AddrInfoBean getSrcAudioIPPort(){
        return srcAudioIPPort;

    }

    public void setSrcAudioIPPort(AddrInfoBean srcAudioIPPort){
        this.srcAudioIPPort = srcAudioIPPort;
    }

    public AddrInfoBean getDstVideoIPPort(){
        return dstVideoIPPort;

    }

    public void setDstVideoIPPort(AddrInfoBean dstVideoIPPort){
        this.dstVideoIPPort = dstVideoIPPort;
    }

    public AddrInfoBean getDstAudioIPPort(){
        return dstAudioIPPort;

    }

    public void setDstAudioIPPort(AddrInfoBean dstAudioIPPort){
        this.dstAudioIPPort = dstAudioIPPort;
    }

	public String getSsrc() {
		return ssrc;
	}

	public void setSsrc(String ssrc) {
		this.ssrc = ssrc;
	}

	public int getBroadcastNotifySn()
	{
	    return broadcastNotifySn;
	}

	public void setBroadcastNotifySn(int broadcastNotifySn)
	{
	    this.broadcastNotifySn = broadcastNotifySn;
	}
	
	public NssStreamCtrlReqBean getNssStreamCtrlReqBean() {
        return nssStreamCtrlReqBean;
    }

    public void setNssStreamCtrlReqBean(
            NssStreamCtrlReqBean nssStreamCtrlReqBean) {
        this.nssStreamCtrlReqBean = nssStreamCtrlReqBean;
    }

    /**
     * An int rather than a boolean, defaulting to 0. The class attaches no meaning to any
     * particular value.
     */
    private int isIvsPlat;
    
    public int getIsIvsPlat() {
        return isIvsPlat;
    }

    public void setIsIvsPlat(int isIvsPlat) {
        this.isIvsPlat = isIvsPlat;
    }   
}
