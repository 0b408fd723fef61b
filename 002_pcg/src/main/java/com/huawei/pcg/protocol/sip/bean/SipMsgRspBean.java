package com.huawei.pcg.protocol.sip.bean;

import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;

/**
 * 
 * The <code>SipMsgRspBean</code> class
 */
public class SipMsgRspBean extends BaseBean {
    private String srcCode; // sip消息源edsCode

    private String exDomainNodeCode; // 用户域edsCode

    private String sipContent;

    private String protocolType;

    private String msgType;

    private int msgSeq;

    private String sessionId;

    private String toCode;

    private int expires;

    public boolean isRequestMessage() {
        return !MsgTransHandler.isResponseMsg(this.getSipContent(),
                this.getProtocolType(), this.getMsgType());
    }

    /**
     * convert sip response xml to bean.
     *
     * @return Object
     */
    public Object getSipRespXmlToBean() {
        return MsgTransHandler.executeSipRespXmlToBean(this.getSipContent(),
                this.getProtocolType(), this.getMsgType());
    }

    /**
     * Getter method
     *
     * @return the srcCode
     */
    public String getSrcCode() {
        return srcCode;
    }

    /**
     * Setter method
     *
     * @param srcCode the srcCode to set
     */
    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }

    /**
     * Getter method
     *
     * @return the exDomainNodeCode
     */
    public String getExDomainNodeCode() {
        return exDomainNodeCode;
    }

    /**
     * Setter method
     *
     * @param exDomainNodeCode the exDomainNodeCode to set
     */
    public void setExDomainNodeCode(String exDomainNodeCode) {
        this.exDomainNodeCode = exDomainNodeCode;
    }

    /**
     * Getter method
     *
     * @return the sipContent
     */
    public String getSipContent() {
        return sipContent;
    }

    /**
     * Setter method
     *
     * @param sipContent the sipContent to set
     */
    public void setSipContent(String sipContent) {
        this.sipContent = sipContent;
    }

    /**
     * Getter method
     *
     * @return the protocolType
     */
    public String getProtocolType() {
        return protocolType;
    }

    /**
     * Setter method
     *
     * @param protocolType the protocolType to set
     */
    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * Getter method
     *
     * @return the msgType
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * Setter method
     *
     * @param msgType the msgType to set
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Getter method
     *
     * @return the msgSeq
     */
    public int getMsgSeq() {
        return msgSeq;
    }

    /**
     * Setter method
     *
     * @param msgSeq the msgSeq to set
     */
    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    /**
     * Getter method
     *
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Setter method
     *
     * @param sessionId the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Getter method
     *
     * @return the toCode
     */
    public String getToCode() {
        return toCode;
    }

    /**
     * Setter method
     *
     * @param toCode the toCode to set
     */
    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    /**
     * Getter method
     *
     * @return the expires
     */
    public int getExpires() {
        return expires;
    }

    /**
     * Setter method
     *
     * @param expires the expires to set
     */
    public void setExpires(int expires) {
        this.expires = expires;
    }

    @Override
    public String toString() {
        return "SipMsgRspBean{" + "srcCode='" + srcCode + '\'' +
                ", exDomainNodeCode='" + exDomainNodeCode + '\'' +
                ", sipContent='" + sipContent + '\'' +
                ", protocolType='" + protocolType + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msgSeq=" + msgSeq +
                ", sessionId='" + sessionId + '\'' +
                ", toCode='" + toCode + '\'' +
                ", expires=" + expires +
                '}';
    }
}
