/*
 * Carries the state of one device-control exchange, extending BaseBean. It links a waiting
 * asynchronous HTTP request, through its AsyncContext and HTTP message sequence, to the NSS
 * command and the expected NSS response message type. It also holds recording context such as
 * user, tenant, trigger method and time, plus a timeout flag. Accessors are plain and
 * unsynchronized, so publishing the bean safely between threads is left to the callers.
 */
package com.huawei.pcg.msgtransfer.model.commonbean;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.model.BaseBean;

import javax.servlet.AsyncContext;

/** 
 * 功能描述 设备控制信息
 *  
 */
public class DeviceControlInfoBean extends BaseBean
{
    /** HTTP的MsgSeq */
    private String httpMsgSeq;
    
    /** HTTP异步的AsyncContext */
    private AsyncContext asyncContext;
    
    /** msgType */
    private String msgType;
    
    /** nssRspMsgType */
    private short nssRspMsgType;
    
    /** cmd */
    private NssCmd cmd;
    
    /**
     * 录像用户ID
     */
    private String userId;
    
    /**
     * 录像触发方式
     */
    private String recordMethod;

    /**
     * 录像用户租户码
     */
    private String userDomain;
    
    /**
     * Kept as an unparsed string; no format is checked here.
     */
    private String recordTime;
    
    /**
     * A primitive boolean, so it stays false until setTimeOut(true) is called.
     */
    private boolean timeOut;
    /** 构造函数 */
    public DeviceControlInfoBean()
    {

    }

    /** 取属性HTTP的MsgSeq */
    public String getHttpMsgSeq()
    {
        return httpMsgSeq;
    }

    /** 设置属性HTTP的MsgSeq */
    public void setHttpMsgSeq(String httpMsgSeq)
    {
        this.httpMsgSeq = httpMsgSeq;
    }

    /** 取属性HTTP异步的AsyncContext */
    public AsyncContext getAsyncContext()
    {
        return asyncContext;
    }

    /** 设置属性HTTP异步的AsyncContext */
    public void setAsyncContext(AsyncContext asyncContext)
    {
        // Stores the reference itself, so the pending async request stays reachable for as long as
        // this bean is held.
        this.asyncContext = asyncContext;
    }

    /** 取属性msgType */
    public String getMsgType()
    {
        return msgType;
    }

    /** 设置属性msgType */
    public void setMsgType(String msgType)
    {
        this.msgType = msgType;
    }

    /** 取属性nssRspMsgType */
    public short getNssRspMsgType()
    {
        // A short that reads 0 until set.
        return nssRspMsgType;
    }

    /** 设置属性nssRspMsgType */
    public void setNssRspMsgType(short nssRspMsgType)
    {
        this.nssRspMsgType = nssRspMsgType;
    }

    /** 取属性cmd */
    public NssCmd getCmd()
    {
        // Returns the same NssCmd instance that was set, not a copy.
        return cmd;
    }

    /** 设置属性cmd */
    public void setCmd(NssCmd cmd)
    {
        this.cmd = cmd;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getRecordMethod()
    {
        return recordMethod;
    }

    public void setRecordMethod(String recordMethod)
    {
        this.recordMethod = recordMethod;
    }

    public String getUserDomain()
    {
        return userDomain;
    }

    public void setUserDomain(String userDomain)
    {
        this.userDomain = userDomain;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }
}
