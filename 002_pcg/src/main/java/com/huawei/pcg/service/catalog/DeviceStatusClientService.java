/*
 * Declares getDeviceStatus, which takes a northbound command, and a handler for the external
 * domain's SIP device status response.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 查询指定设备状态
 */
public interface DeviceStatusClientService
{
    /**
     * 处理外域设备状态响应接口
     * 
     * @param sipMsgRspBean
     *            SipMsgRspBean
     */
    void processExdomainDeviceStatusResponse(SipMsgRspBean sipMsgRspBean);

    void getDeviceStatus(NssCmd cmdvoMsg);
}
