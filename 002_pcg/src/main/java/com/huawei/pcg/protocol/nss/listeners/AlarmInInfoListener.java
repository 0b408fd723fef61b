/*
 * Passes each NSS alarm-in information message straight to the alarmInInfoService bean. That bean
 * is looked up once from the Spring web context when the class loads, and the listener adds no
 * logic of its own.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.alarm.AlarmInInfoService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * alarm内部信息监听器。<br>
 */
public class AlarmInInfoListener implements NssMessageListener {
    private static AlarmInInfoService alarmInInfoService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        alarmInInfoService = (AlarmInInfoService) wac.getBean("alarmInInfoService");
    }

    @Override
    public void messageProcess(NssCmd nssCmd) {
        alarmInInfoService.getAlarmInInfo(nssCmd);
    }
}
