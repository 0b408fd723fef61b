/*
 * Holds the state of one record query session: the pending asynchronous servlet request, counters
 * for records expected and received, the requested index range, the filter values and the NSS
 * command that opened the query. The setters are plain field assignments with no checks.
 * setRecordQuerySessionData is the only method with logic. It takes the query parameters from
 * another session bean and resets both counters to zero. The caller is left to set the per-request
 * fields, such as the async context, HTTP sequence and received response.
 */
package com.huawei.pcg.service.record.bean;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRecordQueryRespBean;

import javax.servlet.AsyncContext;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RecordQuerySessionBean {
    // 保存异步的请求
    private AsyncContext asyncContext;

    // 总录像数量
    private int sumNum;

    // 已经接收到的当前录像数量
    private int currNum;

    // 查询的文件开始下标
    private int formIndex;

    // 查询的文件结束下标
    private int toIndex;

    // 第3方IPC编码
    private String externId;

    // 收到的response
    private SipRecordQueryRespBean sipRecordQueryRespBean;

    // http消息的序列号
    private String httpMsgSeq;

    // 录像查询类型 Plan,Event,Manual,Alarm,Platform,All
    private String recordMethod;

    // nss查询的请求消息
    private NssCmd msg;

    // 本次请求是否已经收完
    private boolean receiveOver;

    /**
     * Copied by setRecordQuerySessionData and printed by toString; nothing else in this class
     * reads it.
     */
    private boolean needCombinate;

    /**
     * Not copied by setRecordQuerySessionData, so it keeps whatever value was set on this
     * instance.
     */
    private int brotherSeq;

    /**
     * Copied from the source bean in setRecordQuerySessionData along with the other query
     * parameters.
     */
    private String cameraCode;

    /**
     * 存储请求的数据
     * @param recordQuerySessionBean
     */
    public void setRecordQuerySessionData(RecordQuerySessionBean recordQuerySessionBean) {
        // Counters restart at zero rather than being copied, so counting begins afresh.
        // asyncContext, httpMsgSeq, sipRecordQueryRespBean, receiveOver and brotherSeq are not
        // touched and keep their current values.
        this.setCurrNum(0);
        this.setSumNum(0);
        this.setFormIndex(recordQuerySessionBean.getFormIndex());
        this.setToIndex(recordQuerySessionBean.getToIndex());
        this.setExternId(recordQuerySessionBean.getExternId());
        this.setRecordMethod(recordQuerySessionBean.getRecordMethod());
        // Only the reference is assigned, so both beans then point to the same NssCmd object.
        this.setMsg(recordQuerySessionBean.getMsg());
        this.setNeedCombinate(recordQuerySessionBean.isNeedCombinate());
        this.setCameraCode(recordQuerySessionBean.getCameraCode());
    }

    @Override
    public String toString() {
        // Prints only counters, indexes and sequence fields. The async context, response bean,
        // command, record method, camera code and receiveOver flag are left out of log output.
        return new ToStringBuilder(this).append("currNum", currNum).append("httpMsgSeq", httpMsgSeq)
                .append("sumNum", sumNum).append("externId", externId).append("formIndex", formIndex)
                .append("toIndex", toIndex).append("brotherSeq", brotherSeq).append("needCombinate", needCombinate)
                .toString();
    }

    public AsyncContext getAsyncContext() {
        return asyncContext;
    }

    public void setAsyncContext(AsyncContext asyncContext) {
        this.asyncContext = asyncContext;
    }

    public int getSumNum() {
        return sumNum;
    }

    public void setSumNum(int sumNum) {
        this.sumNum = sumNum;
    }

    public int getCurrNum() {
        return currNum;
    }

    public void setCurrNum(int currNum) {
        this.currNum = currNum;
    }

    public int getFormIndex() {
        return formIndex;
    }

    public void setFormIndex(int formIndex) {
        this.formIndex = formIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    public String getExternId() {
        return externId;
    }

    public void setExternId(String externId) {
        this.externId = externId;
    }

    public SipRecordQueryRespBean getSipRecordQueryRespBean() {
        return sipRecordQueryRespBean;
    }

    public void setSipRecordQueryRespBean(SipRecordQueryRespBean sipRecordQueryRespBean) {
        this.sipRecordQueryRespBean = sipRecordQueryRespBean;
    }

    public String getHttpMsgSeq() {
        return httpMsgSeq;
    }

    public void setHttpMsgSeq(String httpMsgSeq) {
        this.httpMsgSeq = httpMsgSeq;
    }

    public String getRecordMethod() {
        return recordMethod;
    }

    public void setRecordMethod(String recordMethod) {
        this.recordMethod = recordMethod;
    }

    public NssCmd getMsg() {
        return msg;
    }

    public void setMsg(NssCmd msg) {
        this.msg = msg;
    }

    public boolean isReceiveOver() {
        return receiveOver;
    }

    public void setReceiveOver(boolean receiveOver) {
        this.receiveOver = receiveOver;
    }

    public boolean isNeedCombinate() {
        return needCombinate;
    }

    public void setNeedCombinate(boolean needCombinate) {
        this.needCombinate = needCombinate;
    }

    public int getBrotherSeq() {
        return brotherSeq;
    }

    public void setBrotherSeq(int brotherSeq) {
        this.brotherSeq = brotherSeq;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

}
