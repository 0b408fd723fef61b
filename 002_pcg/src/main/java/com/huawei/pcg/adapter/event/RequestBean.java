package com.huawei.pcg.adapter.event;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

/**
 * 保存信令对象
 *
 */
public class RequestBean {
    /**
     * A bean holds either a request or a response, depending on which constructor built it. The
     * other field stays null unless set later.
     */
    private SipServletRequest sipServletRequest;
    
    /**
     * This defaults to the moment the bean is constructed. setCurrTime can replace it.
     */
    private long currTime = System.currentTimeMillis();
    
    private int sipType;
    
    private String serviceType;
    
    private SipServletResponse response;

    public RequestBean() {
        
    }
    
    /**
     * Used for a request; response stays null.
     */
    public RequestBean(int sipType, SipServletRequest sipServletRequest, String serviceType) {
        this.sipType = sipType;
        this.sipServletRequest = sipServletRequest;
        this.serviceType = serviceType;
    }
    
    
    /**
     * Used for a response; sipServletRequest stays null.
     */
    public RequestBean(int sipType, SipServletResponse response, String serviceType) {
        this.sipType = sipType;
        this.response = response;
        this.serviceType = serviceType;
    }

    /**
     * @return the sipServletRequest
     */
    public SipServletRequest getSipServletRequest() {
        return sipServletRequest;
    }

    /**
     * @param sipServletRequest
     *            the sipServletRequest to set
     */
    public void setSipServletRequest(SipServletRequest sipServletRequest) {
        this.sipServletRequest = sipServletRequest;
    }

    /**
     * @return the currTime
     */
    public long getCurrTime() {
        return currTime;
    }

    /**
     * @param currTime
     *            the currTime to set
     */
    public void setCurrTime(long currTime) {
        this.currTime = currTime;
    }

    /**
     * @return the sipType
     */
    public int getSipType() {
        return sipType;
    }

    /**
     * @param sipType the sipType to set
     */
    public void setSipType(int sipType) {
        this.sipType = sipType;
    }

    /**
     * @return the serviceType
     */
    public String getServiceType() {
        return serviceType;
    }

    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    
    
    /**
     * @return the response
     */
    public SipServletResponse getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(SipServletResponse response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // serviceType and response are not included in this text.
        return "RequestBean [currTime=" + currTime + ", sipServletRequest=" + sipServletRequest + ", sipType="
            + sipType + "]";
    }
    
}
