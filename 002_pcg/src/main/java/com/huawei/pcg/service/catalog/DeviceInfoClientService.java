package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 查询指定设备信息
 */
public interface DeviceInfoClientService
{
    /**
     * 处理外域设备响应接口
     * 
     * @param sipMsgRspBean
     *            SipMsgRspBean
     */
    void processExdomainDeviceInfoResponse(SipMsgRspBean sipMsgRspBean);

    /**
     * 获取设备信息
     * 
     * @param cmdvoMsg
     *            CmdVO
     */
    void getDeviceInfo(NssCmd cmdvoMsg);
}
