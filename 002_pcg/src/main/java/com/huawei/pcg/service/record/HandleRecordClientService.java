package com.huawei.pcg.service.record;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 交互设备录像服务接口（主控端）。
 *
 */
public interface HandleRecordClientService {

    /**
     * 向设备端发起交互录像启动流程。
     *
     * @param cmd NSS透传消息，包含了交互录像开始请求的信息。
     * @throws EIVSException
     */
    void startRecord(NssCmd cmd) throws EIVSException;

    /**
     * 向设备端发起交互录像结束流程。
     *
     * @param cmd       NSS透传消息，包含了交互录像结束请求的信息。
     * @param isTimeout 是否由录像时长定时器超时触发。
     * @throws EIVSException
     */
    void stopRecord(NssCmd cmd, boolean isTimeout) throws EIVSException;

    /**
     * 处理设备端发送过来的交互录像操作响应。
     *
     * @param messageBean 设备端的交互录像操作响应。
     */
    void processHandleRecordRsp(SipMsgRspBean messageBean);

}
