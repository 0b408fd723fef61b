package com.huawei.pcg.protocol.sip.bean;

import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssIfameReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssRecordQueryReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;

public class SipMsgBean extends BaseBean {
    private String msgContent;

    private String serviceType = "";

    private String streamId;

    private String sessionId;

    private String cameraCode;

    private String contextType;

    private boolean responseMsg = false;

    private String callId;

    private boolean toUsed = true;

    private int expires;

    private boolean autoSwitchToTcp = false;

    private String subscriptionState = "active;expires=600;retry-after=1";

    private boolean db33Notify = false;

    private boolean fromUsed = false;

    public boolean isFromUsed() {
        return fromUsed;
    }

    public void setFromUsed(boolean fromUsed) {
        this.fromUsed = fromUsed;
    }

    public boolean isDb33Notify() {
        return db33Notify;
    }

    public void setDb33Notify(boolean db33Notify) {
        this.db33Notify = db33Notify;
    }

    /**
     * set record Query Sip Data.
     *
     * @param httpRecordQueryReqBean NssRecordQueryReqBean
     * @param sendData               String
     */
    public void setRecordQuerySipData(NssRecordQueryReqBean httpRecordQueryReqBean, String sendData) {
        setCameraCode(httpRecordQueryReqBean.getCameraCode());
        setMsgContent(sendData);
        setContextType("application/MANSCDP+xml");
        setResponseMsg(false);
    }

    /**
     * set stream setup Data SIP.
     *
     * @param streamSetupRequestBean NssStreamSetupReqBean
     * @param sdp                    String
     */
    public void setStreamSetupData(NssStreamSetupReqBean streamSetupRequestBean, String sdp) {
        setCameraCode(streamSetupRequestBean.getCameraCode());
        setMsgContent(sdp);
        setServiceType(streamSetupRequestBean.getServiceType());
        setSessionId(streamSetupRequestBean.getServiceID());
        setStreamId(streamSetupRequestBean.getStreamId());
        setContextType("application/sdp");
    }

    /**
     * setIframe Data SIP.
     *
     * @param nssIfameReqBean NssIfameReqBean
     * @param sdp             String
     */
    public void setIframeData(NssIfameReqBean nssIfameReqBean, String sdp) {
        setCameraCode(nssIfameReqBean.getCameraCode());
        setMsgContent(sdp);
        setSessionId(nssIfameReqBean.getServiceId());
        setContextType("application/sdp");
    }

    /**
     * Getter method
     *
     * @return the msgContent
     */
    public String getMsgContent() {
        return msgContent;
    }

    /**
     * Setter method
     *
     * @param msgContent the msgContent to set
     */
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * Getter method
     *
     * @return the serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * Setter method
     *
     * @param serviceType the serviceType to set
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Getter method
     *
     * @return the streamId
     */
    public String getStreamId() {
        return streamId;
    }

    /**
     * Setter method
     *
     * @param streamId the streamId to set
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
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
     * @return the cameraCode
     */
    public String getCameraCode() {
        return cameraCode;
    }

    /**
     * Setter method
     *
     * @param cameraCode the cameraCode to set
     */
    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    /**
     * Getter method
     *
     * @return the contextType
     */
    public String getContextType() {
        return contextType;
    }

    /**
     * Setter method
     *
     * @param contextType the contextType to set
     */
    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    /**
     * Getter method
     *
     * @return the responseMsg
     */
    public boolean isResponseMsg() {
        return responseMsg;
    }

    /**
     * Setter method
     *
     * @param responseMsg the responseMsg to set
     */
    public void setResponseMsg(boolean responseMsg) {
        this.responseMsg = responseMsg;
    }

    /**
     * Getter method
     *
     * @return the callId
     */
    public String getCallId() {
        return callId;
    }

    /**
     * Setter method
     *
     * @param callId the callId to set
     */
    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Getter method
     *
     * @return the toUsed
     */
    public boolean isToUsed() {
        return toUsed;
    }

    /**
     * Setter method
     *
     * @param toUsed the toUsed to set
     */
    public void setToUsed(boolean toUsed) {
        this.toUsed = toUsed;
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

    /**
     * Getter method
     *
     * @return the autoSwitchToTcp
     */
    public boolean isAutoSwitchToTcp() {
        return autoSwitchToTcp;
    }

    /**
     * Setter method
     *
     * @param autoSwitchToTcp the autoSwitchToTcp to set
     */
    public void setAutoSwitchToTcp(boolean autoSwitchToTcp) {
        this.autoSwitchToTcp = autoSwitchToTcp;
    }

    /**
     * Getter method
     *
     * @return the subscriptionState
     */
    public String getSubscriptionState() {
        return subscriptionState;
    }

    /**
     * Setter method
     *
     * @param subscriptionState the subscriptionState to set
     */
    public void setSubscriptionState(String subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

}
