/*
 * Declares a single entry point for handling a northbound device query command.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.nss.bean.NssCmd;

public interface DeviceQueryService
{
    /**
     * 处理查询请求
     *
     * @param cmdvoMsg
     *            CmdVO
     */
    void processQueryDeviceRequest(NssCmd cmdvoMsg);

}
