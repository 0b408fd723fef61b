package com.huawei.pcg.service.register.bean;

import com.huawei.pcg.protocol.nss.bean.SmuInfoRespBean;

/**
 * Pairs a waiting caller's monitor with the SMU info response; the receiving thread fills in the
 * info, and the waiter reads it after it is notified or times out.
 */
public class QuerySccInfoLinkBean {
    /**
     * 处理对象
     */
    private byte[] synObject;

    /**
     * smu信息
     */
    private SmuInfoRespBean smuInfoBean;

    /**
     * 获取 synObject
     * 
     * @return
     */
    public byte[] getSynObject() {
        return synObject;
    }

    /**
     * 设置 synObject
     * 
     * @param synObject
     */
    public void setSynObject(byte[] synObject) {
        this.synObject = synObject;
    }

    /**
     * 获取 smuInfoBean
     * 
     * @return
     */
    public SmuInfoRespBean getSmuInfoBean() {
        return smuInfoBean;
    }

    /**
     * 设置 smuInfoBean
     * 
     * @param smuInfoBean
     */
    public void setSmuInfoBean(SmuInfoRespBean smuInfoBean) {
        this.smuInfoBean = smuInfoBean;
    }

}
