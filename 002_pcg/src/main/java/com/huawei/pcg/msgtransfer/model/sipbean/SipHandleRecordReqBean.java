/*
 * Carries one video recording control request: the record command for a camera, the external
 * domain and connection codes, and the SIP message sequence number. All members are plain
 * accessors.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 *  视频录像控制请求类
 */
public class SipHandleRecordReqBean extends BaseBean{
    /**
     * Primitive int, so it reads 0 until setSipMsgSeq runs and can never be null.
     */
    private int sipMsgSeq;
    /**
     * 摄像头编号
     */
    private String cameraCode;
    /**
     * 录像命令
     */
    private String recordCmd;
    /**
     * 外网域编码
     */
    private String exDoaminCode;
    /**
     * 连接类型
     */
    private String connCode;

    public int getSipMsgSeq() {
        return sipMsgSeq;
    }

    public void setSipMsgSeq(int sipMsgSeq) {
        this.sipMsgSeq = sipMsgSeq;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getRecordCmd() {
        return recordCmd;
    }

    public void setRecordCmd(String recordCmd) {
        this.recordCmd = recordCmd;
    }

    /**
     * The accessors keep the field's spelling exDoaminCode. Callers and any name-based mapping
     * must use that exact spelling.
     */
    public String getExDoaminCode() {
        return exDoaminCode;
    }

    public void setExDoaminCode(String exDoaminCode) {
        this.exDoaminCode = exDoaminCode;
    }

    public String getConnCode() {
        return connCode;
    }

    public void setConnCode(String connCode) {
        this.connCode = connCode;
    }

}
