/*
 * Annotation-only definition of alarm 308522704, raised when the alarm status file cannot be
 * recorded. Its id matches CspAlarmConstants.PCG_ALARM_STATUS_FILE_RECORD_FAILURE, and it carries
 * one string parameter.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * PCG告警状态文件记录失败告警
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522704")
@AlarmTitle.AlarmName({"平台接入网关告警状态文件记录失败告警","PCG  alarm status file "})
public class Alarm308522704 {
	// The parameter layout is identical to the other alarm classes: one string at order 1 under
	// key LocalDesc.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
}
