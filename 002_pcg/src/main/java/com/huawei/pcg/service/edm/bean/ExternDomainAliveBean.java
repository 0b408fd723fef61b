/*
 * Holds the keep-alive state of one external domain connection: its codes and protocol, the
 * lost-heartbeat count, whether a heartbeat arrived this cycle, the keep-alive time and a lock
 * object. The class itself does no locking. getSynObject returns the stored reference, so the
 * checking side and the receiving side can lock on the same object.
 */
package com.huawei.pcg.service.edm.bean;

/**
 * 用于心跳所用的bean。
 */
public class ExternDomainAliveBean {

    /**
     * 外域连接编码。
     */
    private String connDomainCode;

    /**
     * 外域编码。
     */
    private String connUserCode;

    /**
     * 连接协议类型。
     */
    private String protocolType;

    /**
     * 心跳丢失次数。
     */
    private int count;

    /**
     * 用于检测心跳的程序与处理接收心跳的资源进行同步
     */
    private Object synObject;

    /**
     * 一个保活周期中，是否收到过心跳消息
     */
    private boolean isRecMsgFlag;

    /**
     * 保活的时间点。
     */
    private long keepAliveTime;

    public String getConnDomainCode() {
        return connDomainCode;
    }

    public void setConnDomainCode(String connDomainCode) {
        this.connDomainCode = connDomainCode;
    }

    public String getConnUserCode() {
        return connUserCode;
    }

    public void setConnUserCode(String connUserCode) {
        this.connUserCode = connUserCode;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Object getSynObject() {
        return synObject;
    }

    public void setSynObject(Object synObject) {
        this.synObject = synObject;
    }

    /**
     * The accessors are named isRecMsg/setRecMsg rather than after the field, so JavaBeans tools
     * see the property as recMsg.
     */
    public boolean isRecMsg() {
        return isRecMsgFlag;
    }

    public void setRecMsg(boolean recMsg) {
        isRecMsgFlag = recMsg;
    }

    public long getKeepAliveTime() {
        return keepAliveTime;
    }

    public void setKeepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }
}
