/*
 * Declares one operation, driven by an NssCmd, that changes a linked device's transport protocol.
 */
package com.huawei.pcg.service.device;

import com.huawei.nss.bean.NssCmd;

public interface DevTransProtocolService {
	
    /**
     * 指定关联设备修改传输协议
     * 
     * @param nssCmd 接口返回相关参数
     */
    void modifyTransProtocol(NssCmd nssCmd);
}
