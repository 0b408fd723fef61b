/*
 * Declares how a device configuration request that arrives as a SipMsgRspBean is handled.
 * Implementations may report failure by throwing EIVSException.
 */
package com.huawei.pcg.service.device;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface DeviceConfigServerService {
    
    /**
     * 由XOS发送配置响应
     * @param sipMsgRspBean 接口返回相关参数
     */
    void deviceConfigReq(SipMsgRspBean sipMsgRspBean) throws EIVSException;
}
