/*
 * Passes each NSS cross-domain alarm report on to the alarmClientService bean, which reports it to
 * the external domain. The bean is resolved once, at class load, from the Spring web context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.alarm.AlarmClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 跨域告警上报监听类。<br>
 */
public class AlarmReportListener implements NssMessageListener {
    private static AlarmClientService alarmClientService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        alarmClientService = (AlarmClientService) wac.getBean("alarmClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        alarmClientService.alarmReportToExDomain(msg);
    }
}
