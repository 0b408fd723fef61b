/*
 * Holds the state of one RTSP media session: its handle and SIP call id, target domain and device,
 * time range, media address, and the SIP requests tied to it. Status starts at RTSP_INIT and
 * carries the time it last changed. Stream control requests are buffered in a lazily created FIFO
 * queue, so they can be peeked, polled and cleared in arrival order. Other setters store values
 * without validation.
 */
package com.huawei.pcg.service.media.bean;

import com.huawei.pcg.common.constants.RtspStatus;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamControlReqBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.sip.SipServletRequest;

public class RtspSessionBean {
    private long handle;

    private String callId;

    private String url;

    private int mediaType;

    /**
     * setStatus stamps statusUpdateTime before assigning the new status, so the timestamp always
     * marks the latest transition made through that setter.
     */
    private RtspStatus status = RtspStatus.RTSP_INIT;

    /**
     * Set when the bean is constructed, so a session whose status never changes reports its
     * creation time here.
     */
    private long statusUpdateTime = System.currentTimeMillis();

    private String exDomainCode;

    private String devConnCode;

    private long startTime;

    private long endTime;

    private MediaAddr mediaAddr;

    private boolean hasPlayed;

    /**
     * Stays null until the first addStreamControlReq. Peek and poll then return null, and clear
     * does nothing, so a missing queue behaves like an empty one.
     */
    private Queue<SipStreamControlReqBean> streamControlReqQueue;

    private int exdomainProtocolType;

    private String ssrc;

    private SipServletRequest sipServletRequest;

    private SipServletRequest streamCtrlServletRequest;

    private String streamCtrlRtspCtn;
    
    private String sessionTransactionNo;

    private int tcpType;

    private String serviceType;

    private SipMsgRspBean sipMsgRspBean;

    private String sessionId;

    /**
     * Defaults to false, so a session counts as video-only until set otherwise.
     */
    private boolean reqWithAudio = false;

    /**
     * Static, so one lock object is shared by every RtspSessionBean instance. An add on any
     * session waits for adds on all others. Only addStreamControlReq takes this lock; peek, poll,
     * clear and the queue setter do not.
     */
    private static byte[] streamControlLock = new byte[0];

    private SipStreamControlReqBean lastControlReq = null;

    /**
     * Starts at 1 rather than 0 and changes only through its setter.
     */
    private int downloadspeed = 1;

    public int getDownloadspeed() {
        return downloadspeed;
    }

    public void setDownloadspeed(int downloadspeed) {
        this.downloadspeed = downloadspeed;
    }

    /**
     * Queue creation and the append happen under the shared lock, so two concurrent first adds
     * cannot each build a separate queue and drop one request. Later adds append at the tail.
     */
    public void addStreamControlReq(SipStreamControlReqBean sipStreamControlReq) {
        synchronized (streamControlLock) {
            if (null == streamControlReqQueue) {
                streamControlReqQueue = new ConcurrentLinkedQueue<SipStreamControlReqBean>();
            }

            streamControlReqQueue.add(sipStreamControlReq);
        }
    }

    /**
     * Returns the oldest pending request without removing it, or null when no queue exists yet or
     * it is empty.
     */
    public SipStreamControlReqBean peekStreamControlReq() {
        if (null == streamControlReqQueue) {
            return null;
        }

        return streamControlReqQueue.peek();
    }

    /**
     * Removes and returns the oldest request. For example, after adding A then B, the first poll
     * returns A, the second returns B and a third returns null.
     */
    public SipStreamControlReqBean pollStreamControlReq() {
        if (null == streamControlReqQueue) {
            return null;
        }

        return streamControlReqQueue.poll();
    }

    /**
     * Empties the queue but keeps the instance, so later adds reuse it without taking the creation
     * path.
     */
    public void clearStreamControlReq() {
        if (streamControlReqQueue != null) {
            streamControlReqQueue.clear();
        }
    }

    /**
     * Prints only call id, device connection code and status, leaving out the handle, addresses
     * and request objects.
     */
    @Override
    public String toString() {
        return "RtspSessionBean [callId=" + callId + ", devConnCode="
                + devConnCode + ", status=" + status + "]";
    }

    private String transTypeStr;

    public String getTransTypeStr() {
        return transTypeStr;
    }

    public void setTransTypeStr(String transTypeStr) {
        this.transTypeStr = transTypeStr;
    }

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public SipServletRequest getSipServletRequest() {
        return sipServletRequest;
    }

    public void setSipServletRequest(SipServletRequest sipServletRequest) {
        this.sipServletRequest = sipServletRequest;
    }

    public SipServletRequest getStreamCtrlServletRequest() {
        return streamCtrlServletRequest;
    }

    public void setStreamCtrlServletRequest(
            SipServletRequest streamCtrlServletRequest) {
        this.streamCtrlServletRequest = streamCtrlServletRequest;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public RtspStatus getStatus() {
        return status;
    }

    public void setStatus(RtspStatus status) {
        this.statusUpdateTime = System.currentTimeMillis();
        this.status = status;
    }

    public long getStatusUpdateTime() {
        return statusUpdateTime;
    }

    /**
     * Overwrites the timestamp without touching status, so the two can be set out of step.
     */
    public void setStatusUpdateTime(long statusUpdateTime) {
        this.statusUpdateTime = statusUpdateTime;
    }

    public String getStreamCtrlRtspCtn() {
        return streamCtrlRtspCtn;
    }

    public void setStreamCtrlRtspCtn(String streamCtrlRtspCtn) {
        this.streamCtrlRtspCtn = streamCtrlRtspCtn;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getDevConnCode() {
        return devConnCode;
    }

    public void setDevConnCode(String devConnCode) {
        this.devConnCode = devConnCode;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public MediaAddr getMediaAddr() {
        return mediaAddr;
    }

    public void setMediaAddr(MediaAddr mediaAddr) {
        this.mediaAddr = mediaAddr;
    }

    public boolean isHasPlayed() {
        return hasPlayed;
    }

    public void setHasPlayed(boolean hasPlayed) {
        this.hasPlayed = hasPlayed;
    }

    public Queue<SipStreamControlReqBean> getStreamControlReqQueue() {
        return streamControlReqQueue;
    }

    /**
     * Replaces the queue without taking the shared lock. Passing null returns the bean to the
     * no-queue state, which the next addStreamControlReq recreates.
     */
    public void setStreamControlReqQueue(
            Queue<SipStreamControlReqBean> streamControlReqQueue) {
        this.streamControlReqQueue = streamControlReqQueue;
    }

    public int getExdomainProtocolType() {
        return exdomainProtocolType;
    }

    public void setExdomainProtocolType(int exdomainProtocolType) {
        this.exdomainProtocolType = exdomainProtocolType;
    }

    public String getSsrc() {
        return ssrc;
    }

    public void setSsrc(String ssrc) {
        this.ssrc = ssrc;
    }

    public String getSessionTransactionNo()
    {
        return sessionTransactionNo;
    }

    public void setSessionTransactionNo(String sessionTransactionNo)
    {
        this.sessionTransactionNo = sessionTransactionNo;
    }

    public SipMsgRspBean getSipMsgRspBean() {
        return sipMsgRspBean;
    }

    public void setSipMsgRspBean(SipMsgRspBean sipMsgRspBean) {
        this.sipMsgRspBean = sipMsgRspBean;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isReqWithAudio() {
        return reqWithAudio;
    }

    public void setReqWithAudio(boolean reqWithAudio) {
        this.reqWithAudio = reqWithAudio;
    }

    /**
     * Held apart from the queue: polling or clearing requests leaves this value unchanged.
     */
    public SipStreamControlReqBean getLastControlReq() {
        return lastControlReq;
    }

    public void setLastControlReq(SipStreamControlReqBean lastControlReq) {
        this.lastControlReq = lastControlReq;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getTcpType() {
        return tcpType;
    }

    public void setTcpType(int tcpType) {
        this.tcpType = tcpType;
    }

    private String resolution;
    private String bitRate;

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBitRate() {
        return bitRate;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

}
