/*
 * Handles alarm reset requests that arrive from external domains over SIP.
 */
package com.huawei.pcg.service.alarm;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface ResetAlarmServerService {

    /**
     * 处理消除告警请求
     */
    public void processExternResetAlarmRequest(SipMsgRspBean pcgSipMsgRspBean);

}
