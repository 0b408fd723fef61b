/*
 * Carries the parameters of a stream setup (invite) request: the service and camera asked for, the
 * stream and source IDs, and the external and local domain codes. It also holds where the NVR
 * receives video and audio, a start and end time, and the source and destination transport
 * protocols. It is a plain holder: every field is stored and returned as given, with numeric
 * fields at 0 and string fields at null until a caller sets them.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 请求流invite消息
 */
public class NssStreamSetupReqBean extends BaseBean
{
    private String serviceID;

    private String serviceType;
    
    private String cameraCode;
    
    private String streamId;

    private String externDoaminId;

    private String localDomainCode;

    /**
     * 支持音频，0不支持，1支持
     */
    private int supportAudio;
    
    /**
     * 消息序列号
     */
    private int msgSeq;

    private String sourceId;

    /**
     * NVR码流接收IP
     */
    private int serverIP;

    /**
     * NVR视频码流接收端口
     */
    private int serverVideoPort;

    /**
     * NVR音频码流接收端口
     */
    private int serverAudioPort;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 流传输模式
     */
    private int srcTransProtocol;

    private int dstTransProtocol;
    
    
    
	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	
	public String getCameraCode() {
		return cameraCode;
	}
	
	public void setCameraCode(String cameraCode) {
		this.cameraCode = cameraCode;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getExternDoaminId() {
		return externDoaminId;
	}

	public void setExternDoaminId(String externDoaminId) {
		this.externDoaminId = externDoaminId;
	}

	public String getLocalDomainCode() {
		return localDomainCode;
	}

	public void setLocalDomainCode(String localDomainCode) {
		this.localDomainCode = localDomainCode;
	}

	public int getSupportAudio() {
		return supportAudio;
	}

	public void setSupportAudio(int supportAudio) {
		this.supportAudio = supportAudio;
	}

	public int getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(int msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * The receive address is held as an int, not as dotted text, and this class does no
	 * conversion, so the code that fills it and the code that reads it must agree on how the
	 * address is packed.
	 */
	public int getServerIP() {
		return serverIP;
	}

	public void setServerIP(int serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerVideoPort() {
		return serverVideoPort;
	}

	public void setServerVideoPort(int serverVideoPort) {
		this.serverVideoPort = serverVideoPort;
	}

	public int getServerAudioPort() {
		return serverAudioPort;
	}

	public void setServerAudioPort(int serverAudioPort) {
		this.serverAudioPort = serverAudioPort;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Nothing here checks that startTime comes before endTime; both are stored as the longs they
	 * are given.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getSrcTransProtocol() {
		return srcTransProtocol;
	}

	public void setSrcTransProtocol(int srcTransProtocol) {
		this.srcTransProtocol = srcTransProtocol;
	}

	public int getDstTransProtocol() {
		return dstTransProtocol;
	}

	/**
	 * Set separately from srcTransProtocol; nothing here ties the destination protocol to the
	 * source one.
	 */
	public void setDstTransProtocol(int dstTransProtocol) {
		this.dstTransProtocol = dstTransProtocol;
	}

    
    
}
