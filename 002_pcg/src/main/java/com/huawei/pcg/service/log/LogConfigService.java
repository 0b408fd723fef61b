package com.huawei.pcg.service.log;

import com.huawei.nss.bean.NssCmd;

/**
 * 日志级别配置
 *
 */
public interface LogConfigService
{
    /**
     * 查询日志级别配置
     *
     * @param nssCmd
     */
    public void queryConfig(NssCmd nssCmd);

    /**
     * 编辑日志级别配置
     *
     * @param nssCmd
     */
    public void editConfig(NssCmd nssCmd);

    /**
     * 编辑日志级别
     *
     * @param nssCmd
     */
    public void editLogLevel(NssCmd nssCmd);
}
