/*
 * Keeps the state of one catalog response session while results are gathered: the NssCmd it
 * belongs to, a SipCatalogRespBean, three counters and some device details. Callers build currNum
 * up step by step through addNum and can reset it with setCurrNum. The alreadyStored flag starts
 * false and only changes through its setter.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogRespBean;

/**
 * Bean to chche catalog respose session<br>
 * 
 */
public class CatalogSessionBean {

    /**
     * Created with the bean, so the getter returns a usable object until setSipCatalogRespBean is
     * given null.
     */
    private SipCatalogRespBean sipCatalogRespBean = new SipCatalogRespBean();

    private NssCmd msg;

    private int sumNum;

    private int cameNum;

    private int currNum;

    private String deviceConnId;

    private String deviceName;

    /**
     * isGuard is a String, not a boolean, so callers compare its text.
     */
    private String isGuard;

    /**
     * Starts false, so a new session counts as not yet stored.
     */
    private boolean alreadyStored = false;

    /**
     * Adds devCount to the running total. For example, currNum 10 followed by addNum(5) gives 15.
     * A negative count lowers the total, and int addition wraps on overflow.
     */
    public void addNum(int devCount) {
        this.currNum += devCount;
    }

    public int getCurrNum() {
        return this.currNum;
    }

    /**
     * Overwrites the total that addNum builds, for example setting it back to 0 to start counting
     * again.
     */
    public void setCurrNum(int currNum) {
        this.currNum = currNum;
    }

    public NssCmd getMsg() {
        return this.msg;
    }

    public void setMsg(NssCmd msg) {
        this.msg = msg;
    }

    public SipCatalogRespBean getSipCatalogRespBean() {
        return this.sipCatalogRespBean;
    }

    public void setSipCatalogRespBean(SipCatalogRespBean sipCatalogRespBean) {
        this.sipCatalogRespBean = sipCatalogRespBean;
    }

    public int getSumNum() {
        return this.sumNum;
    }

    public void setSumNum(int sumNum) {
        this.sumNum = sumNum;
    }

    public int getCameNum() {
        return this.cameNum;
    }

    public void setCameNum(int cameNum) {
        this.cameNum = cameNum;
    }

    public String getDeviceConnId() {
        return this.deviceConnId;
    }

    public void setDeviceConnId(String deviceConnId) {
        this.deviceConnId = deviceConnId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIsGuard() {
        return this.isGuard;
    }

    public void setIsGuard(String isGuard) {
        this.isGuard = isGuard;
    }

    public boolean isAlreadyStored() {
        return this.alreadyStored;
    }

    public void setAlreadyStored(boolean alreadyStored) {
        this.alreadyStored = alreadyStored;
    }
}
