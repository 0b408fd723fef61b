/*
 * Pairs a SIP servlet response with a timestamp in milliseconds since the epoch. The timestamp is
 * the creation time unless setRegisterTime overwrites it.
 */
package com.huawei.pcg.service.edm.bean;

import javax.servlet.sip.SipServletResponse;

public class ReregisterBean {
    private SipServletResponse sipResponse;
    private long registerTime = System.currentTimeMillis();

    public SipServletResponse getSipResponse() {
        return sipResponse;
    }

    public void setSipResponse(SipServletResponse sipResponse) {
        this.sipResponse = sipResponse;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }
}
