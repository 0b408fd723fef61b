/*
 * Timer task fired by the alarm sender's retry schedule; it hands the pending alarm bean to
 * PropertiesAlarmManager, routing alarm-record failures to state-file processing and all other
 * types to system alarm processing.
 */
package com.huawei.pcg.sys.alarm;

import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;

import java.util.TimerTask;

/**
 * 系统上报定时器
 *
 */
public class DevSystemAlarmReprotTimoutTimer extends TimerTask {

    private DevAlarmReportInfoBean devAlarmReportInfoBean;
    private PropertiesAlarmManager propertiesAlarmManager;

    public DevSystemAlarmReprotTimoutTimer(DevAlarmReportInfoBean devAlarmReportInfoBean,
                                           AlarmMsgSender alarmMsgSender) {
        this.devAlarmReportInfoBean = devAlarmReportInfoBean;
        this.propertiesAlarmManager = PropertiesAlarmManager.getInstance(alarmMsgSender);
    }

    @Override
    public void run() {
        // Compares the unsuffixed temp type, so the _ON and _OFF forms of this alarm take the same
        // route.
        if ("ALARM_PCG_ALARM_RECORD_FAIL".equals(devAlarmReportInfoBean.getAlarmTypeTemp())) {
            propertiesAlarmManager.processStateFileAlarm(devAlarmReportInfoBean);
        } else {
            propertiesAlarmManager.processSysAlarm(devAlarmReportInfoBean);
        }
    }

}
