/*
 * Server side of SIP alarms: takes alarm requests from external domains and handles their replies
 * to alarms sent from here.
 */
package com.huawei.pcg.service.alarm;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface AlarmServerService {

    /**
     * 外域通过SIP协议发送的告警请求，pcg处理为作为注册告警上报给SMU
     */
    public void processExdomainAlarmRequest(SipMsgRspBean sipMsgRspBean);

    /**
     * 获取外域告警应答信息
     */
    public void processExdomainAlarmResponse(SipMsgRspBean sipMsgRspBean);

}
