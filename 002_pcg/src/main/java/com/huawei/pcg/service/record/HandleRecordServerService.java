package com.huawei.pcg.service.record;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 交互设备录像服务接口（从属端）。
 *
 */
public interface HandleRecordServerService {

    /**
     * 处理网管平台发送过来的交互录像操作请求。
     *
     * @param messageBean 网管平台交互录像请求。
     */
    void processHandleRecordReq(SipMsgRspBean messageBean);
}
