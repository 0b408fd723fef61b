/*
 * Declares one operation that handles a device-name change notice carried in an NssCmd.
 */
package com.huawei.pcg.service.device;

import com.huawei.nss.bean.NssCmd;

public interface DeviceNameModNotifyService {
    
    /**
     * 修改设备名通知
     * 
     * @param nssCmd 接口返回相关参数
     */
    void modDeviceName(NssCmd nssCmd);
}
