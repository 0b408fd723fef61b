/*
 * Carries the state of one camera's manual recording: the sequence number of its scheduled
 * auto-stop timer and, by user ID, the domain and record method of each user who started it.
 */
package com.huawei.pcg.service.record.bean;

import com.huawei.pcg.msgtransfer.model.httpbean.NssHandleRecordReqBean;

import java.util.Map;

/**
 * 功能描述 用户手动录像消息
 */
public class HandleRecordBean {
    private int timerMsgSeq;

    /**
     * Keyed by user ID; when the recording stops, each user here other than the requester gets a
     * stop notification.
     */
    private Map<String, NssHandleRecordReqBean> userInfoMap;

    public HandleRecordBean() {

    }

    public int getTimerMsgSeq() {
        return timerMsgSeq;
    }

    public void setTimerMsgSeq(int timerMsgSeq) {
        this.timerMsgSeq = timerMsgSeq;
    }

    public Map<String, NssHandleRecordReqBean> getUserInfoMap() {
        return userInfoMap;
    }

    public void setUserInfoMap(Map<String, NssHandleRecordReqBean> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }
}
