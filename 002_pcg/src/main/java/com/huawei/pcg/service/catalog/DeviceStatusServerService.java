/*
 * Declares the handler for device status requests that arrive from external domains as SIP
 * messages.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface DeviceStatusServerService
{
    /**
     * 处理外域设备状态请求
     * 
     * @param sipMsgRspBean
     *            SipMsgRspBean
     */
    void processExdomainDeviceStatusRequest(SipMsgRspBean sipMsgRspBean);
}
