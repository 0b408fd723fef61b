/*
 * Declares the handler for device information requests that arrive from external domains as SIP
 * messages.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface DeviceInfoServerService
{
    /**
     * 处理外域设备信息请求
     * 
     * @param sipMsgRspBean
     *            SipMsgRspBean
     */
    void processExdomainDeviceInfoRequest(SipMsgRspBean sipMsgRspBean);
}
