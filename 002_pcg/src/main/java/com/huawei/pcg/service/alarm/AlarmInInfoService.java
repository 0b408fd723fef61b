package com.huawei.pcg.service.alarm;

import com.huawei.nss.bean.NssCmd;

/**
 * 获取本域注册告警信息，作为Server向外提供 
 */
public interface AlarmInInfoService {

    /**
     * 获取本域的注册告警信息
     */
    public void getAlarmInInfo(NssCmd nssCmd);
}
