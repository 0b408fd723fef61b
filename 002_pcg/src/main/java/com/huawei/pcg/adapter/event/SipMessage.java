package com.huawei.pcg.adapter.event;

import com.huawei.pcg.model.BaseBean;

import java.io.IOException;

import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipSession;

/**
 * 发送信令后，返回给应用的消息体
 *
 */
public class SipMessage extends BaseBean {
    /**
     * 客户端编号
     */
    private String puId;

    /**
     * 业务类型
     */
    private String serviceType;

    /**
     * 摄像头编号
     */
    private String cameraId;

    /**
     * 媒体流编号
     */
    private String streamId;

    /**
     * 消息体,SDP或XML格式
     */
    private String content;

    /**
     * 会话编号
     */
    private String sessionId;

    /**
     * 返回码
     */
    private int sipResultCode;

    /**
     * 401返回码需要带的参数
     */
    private String wwwAuth;

    /**
     * The raw response is kept so callbacks can read headers that are not copied into fields.
     */
    private SipServletResponse response;

    /**
     * 序列号，目录订阅使用
     */
    private String msgSeq;

    /**
     * This fills result code, response, body and ids. puID and msgSeq are read from session
     * attributes. A null value leaves the existing field unchanged, so a reused message keeps
     * earlier values.
     */
    public void setRspData(SipServletResponse resp, String sessionID) throws IOException {
        SipSession session = resp.getSession();
        String puID = (String) session.getAttribute("puID");
        String seq = (String) session.getAttribute("msgSeq");

        int resultCode = resp.getStatus();
        setSipResultCode(resultCode);

        setResponse(resp);
        byte[] rawContent = resp.getRawContent();
        // A missing or zero-length body leaves content null, never an empty string.
        if ((null != rawContent) && (0 != rawContent.length)) {
            // new String(byte[]) decodes with the JVM default charset, so non-ASCII SDP or XML
            // text depends on that setting.
            setContent(new String(rawContent));
        }

        // A null sessionID does not overwrite a value set earlier.
        if (null != sessionID) {
            setSessionId(sessionID);
        }

        if (null != puID) {
            setPuId(puID);
        }

        if (null != seq) {
            setMsgSeq(seq);
        }
    }

    /**
     * @return the puId
     */
    public String getPuId() {
        return puId;
    }

    /**
     * @param puId
     *            the puId to set
     */
    public void setPuId(String puId) {
        this.puId = puId;
    }

    /**
     * @return the serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @param serviceType
     *            the serviceType to set
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @return the cameraId
     */
    public String getCameraId() {
        return cameraId;
    }

    /**
     * @param cameraId
     *            the cameraId to set
     */
    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * @return the streamId
     */
    public String getStreamId() {
        return streamId;
    }

    /**
     * @param streamId
     *            the streamId to set
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId
     *            the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return the sipResultCode
     */
    public int getSipResultCode() {
        return sipResultCode;
    }

    /**
     * @param sipResultCode
     *            the sipResultCode to set
     */
    public void setSipResultCode(int sipResultCode) {
        this.sipResultCode = sipResultCode;
    }

    /**
     * @return the wwwAuth
     */
    public String getWwwAuth() {
        return wwwAuth;
    }

    /**
     * @param wwwAuth
     *            the wwwAuth to set
     */
    public void setWwwAuth(String wwwAuth) {
        this.wwwAuth = wwwAuth;
    }

    /**
     * @return the response
     */
    public SipServletResponse getResponse() {
        return response;
    }

    /**
     * @param response
     *            the response to set
     */
    public void setResponse(SipServletResponse response) {
        this.response = response;
    }

    /**
     * @return the msgSeq
     */
    public String getMsgSeq() {
        return msgSeq;
    }

    /**
     * @param msgSeq
     *            the msgSeq to set
     */
    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }
}
