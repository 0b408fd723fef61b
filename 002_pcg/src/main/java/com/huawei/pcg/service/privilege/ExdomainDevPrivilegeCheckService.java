/*
 * Handles one incoming NSS command that carries a cross-domain device permission check request.
 */
package com.huawei.pcg.service.privilege;

import com.huawei.nss.bean.NssCmd;

public interface ExdomainDevPrivilegeCheckService {


    /**
     * 处理鉴权请求消息
     *
     * @param msg 鉴权请求消息
     */
    void processPrivilegeCheckRequest(NssCmd msg);

}
