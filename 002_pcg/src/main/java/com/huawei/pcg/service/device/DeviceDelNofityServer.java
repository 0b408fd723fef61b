/*
 * Declares one NssCmd-driven operation that reports a lower domain's device deletion upward.
 */
package com.huawei.pcg.service.device;

import com.huawei.nss.bean.NssCmd;

public interface DeviceDelNofityServer {
    
    /**
     * 下级域删除设备，通知上级域
     * @param nssCmd 接口返回相关参数
     */
    void delDevice(NssCmd nssCmd);
}
