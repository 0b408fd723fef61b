package com.huawei.pcg.service.record;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 录像查询服务接口（主控端）。
 *
 */
public interface RecordQueryClientService extends SipMessageCallback {

    /**
     * 处理PC客户端的录像查询请求。
     *
     * @param cmd PC客户端录像查询请求。
     * @throws EIVSException
     */
    void queryRecord(NssCmd cmd) throws EIVSException;

    /**
     * 处理设备端发送过来的录像查询操作响应。
     *
     * @param messageBean 设备端的录像查询响应。
     * @throws EIVSException
     */
    void processRecordQueryRespRequest(SipMsgRspBean messageBean) throws EIVSException;


}
