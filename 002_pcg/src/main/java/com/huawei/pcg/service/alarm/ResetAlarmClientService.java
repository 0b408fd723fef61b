/*
 * Client side of alarm reset: sends a reset request built from a local command, then handles the
 * external domain's SIP reply.
 */
package com.huawei.pcg.service.alarm;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface ResetAlarmClientService {

    /**
     * 作为client请求
     */
    public void resetAlarm(NssCmd nssCmd) throws EIVSException;

    /**
     * 作为client的应答
     */
    public void processResetAlarmResponse(SipMsgRspBean pcgSipMsgResponsBean);

}
