/*
 * Holds the fields of a SIP registration request: the connecting domain and user codes, the
 * message sequence, and an internet IP and port. It has only plain getters and setters, with no
 * validation or conversion.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 * Sip注册请求Bean
 *
 */
public class SipRegisterReqBean
        extends BaseBean
{
    private String connDomainCode;
    
    private String connUserCode;
    
    /**
     * Stays 0 until set.
     */
    private int msgSeq;
    
    /**
     * Kept as text exactly as set; no address parsing is done here.
     */
    private String internetIp;
    
    private int internetPort;
    
    public String getConnDomainCode()
    {
        return connDomainCode;
    }
    
    public void setConnDomainCode(String connDomainCode)
    {
        this.connDomainCode = connDomainCode;
    }
    
    public String getConnUserCode()
    {
        return connUserCode;
    }
    
    public void setConnUserCode(String connUserCode)
    {
        this.connUserCode = connUserCode;
    }
    
    public int getMsgSeq()
    {
        return msgSeq;
    }
    
    public void setMsgSeq(int msgSeq)
    {
        this.msgSeq = msgSeq;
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
    
}
