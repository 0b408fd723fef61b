package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

/**
 * Title: NssIfameReqBean<br>
 * Description: NSS强制关键帧<br>
 */
public class NssIfameReqBean extends BaseBean {

    /**
     * The sequence number is set only through setMsgSeq or setIfameData. This bean never draws one
     * from MsgSeqManager itself.
     */
    private int msgSeq;

    /**
     * serviceId
     */
    private String serviceId;

    /**
     * 摄像机编码
     */
    private String cameraCode;

    /**
     * 外域编码标识
     */
    private String externDoaminId;

    /**
     *获取摄像机编码
     * <p>Function: getCameraCode</p>
     *
     * @return String
     */
    public String getCameraCode() {
        return cameraCode;
    }

    /**
     *设置摄像机编码
     * <p>Function: setCameraCode</p>
     *
     * @param  cameraCode 摄像机编码
     */
    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    /**
     *获取外域编码标识
     * <p>Function: getExternDoaminId</p>
     *
     * @return String
     */
    public String getExternDoaminId() {
        return externDoaminId;
    }

    /**
     *设置外域编码标识
     * <p>Function: setExternDoaminId</p>
     *
     * @param  externDoaminId 外域编码标识
     */
    public void setExternDoaminId(String externDoaminId) {
        this.externDoaminId = externDoaminId;
    }

    /**
     * 获取service id
     * <p>Function: getServiceId</p>
     *
     * @return String
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     *设置service id
     * <p>Function: setServiceId</p>
     *
     * @param  serviceId
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    /**
     * 设置关键帧信息
     * <p>Function: setIfameData</p>
     *
     * @param  sn
     * @param  exDomainCode
     * @param  deviceCode
     */
    public void setIfameData(int sn, String exDomainCode, String deviceCode) {
        // The caller's sn is used as the sequence number unchanged. serviceId is not touched here,
        // so it keeps any earlier value.
        this.setMsgSeq(sn);
        this.setExternDoaminId(exDomainCode);
        this.setCameraCode(deviceCode);
    }
}
