/*
 * Holds the answer to a recording control request: the sequence number, camera code and result,
 * all as Strings with plain accessors.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

/**
 *  视频录像应答类
 */
public class SipHandleRecordRspBean extends BaseBean{
    /**
     * Unlike the request's int sipMsgSeq, sn is a String here, so it reads null, not 0, until set.
     */
    private String sn;
    /**
     * 摄像头编号
     */
    private String cameraCode;
    /**
     * 结果
     */
    private String result;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
