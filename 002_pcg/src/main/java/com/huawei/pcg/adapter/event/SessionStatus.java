/*
 * Holds one call's ACK request, which stays null until setAck stores one.
 */
package com.huawei.pcg.adapter.event;

import javax.servlet.sip.SipServletRequest;

/**
 * 通话会话状态
 *
 */
public class SessionStatus {
    private SipServletRequest ack = null;

    public SipServletRequest getAck() {
        return ack;
    }

    public void setAck(SipServletRequest ack) {
        this.ack = ack;
    }
}
