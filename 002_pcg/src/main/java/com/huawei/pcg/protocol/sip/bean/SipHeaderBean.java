/*
 * Holds the header values of one SIP request as strings, except contentLen and internetPort, which
 * are ints. Fields are filled one by one through setters and read back through getters. cSequence,
 * via, maxForwards, contact, contentType and contentLen have setters but no getters, so they leave
 * the object only through toString. toString prints every field but shows a non-null auth as
 * asterisks.
 */
package com.huawei.pcg.protocol.sip.bean;

import com.huawei.pcg.model.BaseBean;

/**
 * Parsed headers of an incoming SIP request (see SipManager.parseSipHeader).
 */
public class SipHeaderBean extends BaseBean
{
    private String subject;

    private String callId;

    /**
     * Only written here; toString is its only reader in this class.
     */
    private String cSequence;

    private String from;

    private String to;

    private String via;

    private String maxForwards;

    private String contact;

    private String contentType;

    /**
     * Stays 0 until set; nothing here ties it to the actual body length.
     */
    private int contentLen;

    /**
     * Authorization header; never printed.
     */
    private String auth;

    private String expires;

    private String internetIp;

    /**
     * 0 until setInternetPort is called, so an unset port reads as 0, not as absent.
     */
    private int internetPort;

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getCallId()
    {
        return callId;
    }

    public void setCallId(String callId)
    {
        this.callId = callId;
    }

    public void setCSequence(String cSequence)
    {
        this.cSequence = cSequence;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public void setVia(String via)
    {
        this.via = via;
    }

    public void setMaxForwards(String maxForwards)
    {
        this.maxForwards = maxForwards;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setContentLen(int contentLen)
    {
        this.contentLen = contentLen;
    }

    public String getAuth()
    {
        return auth;
    }

    public void setAuth(String auth)
    {
        this.auth = auth;
    }

    public String getExpires()
    {
        return expires;
    }

    public void setExpires(String expires)
    {
        this.expires = expires;
    }

    public String getInternetIp()
    {
        return internetIp;
    }

    public void setInternetIp(String internetIp)
    {
        this.internetIp = internetIp;
    }

    public int getInternetPort()
    {
        return internetPort;
    }

    public void setInternetPort(int internetPort)
    {
        this.internetPort = internetPort;
    }

    /**
     * Lists the headers with the Authorization value masked, so credentials stay out of logs.
     */
    @Override
    public String toString()
    {
        // A null auth prints as the text null and any other value as six asterisks. A log
        // therefore shows whether the header was present without showing its content.
        return "SipHeaderBean [subject=" + subject + ", callId=" + callId
                + ", cSequence=" + cSequence + ", from=" + from + ", to=" + to + ", via=" + via
                + ", maxForwards=" + maxForwards + ", contact=" + contact
                + ", contentType=" + contentType + ", contentLen=" + contentLen
                + ", auth=" + (null == auth ? "null" : "******") + ", expires=" + expires
                + ", internetIp=" + internetIp + ", internetPort=" + internetPort + "]";
    }
}
