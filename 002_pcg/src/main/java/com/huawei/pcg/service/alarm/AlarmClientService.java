/*
 * Contract for pushing one local alarm command out to external domains.
 */
package com.huawei.pcg.service.alarm;

import com.huawei.nss.bean.NssCmd;

public interface AlarmClientService {
    /**
     * 
     * 告警上报处理作为client向外域
     */
    public void alarmReportToExDomain(final NssCmd nssCmd);
}
