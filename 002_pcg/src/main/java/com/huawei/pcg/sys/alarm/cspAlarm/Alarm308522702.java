/*
 * Annotation-only definition of alarm 308522702, the log backup failure alarm, with the same
 * severity, scope, auto-clean and event-type flags as its siblings. Its id equals
 * CspAlarmConstants.PCG_LOG_BACKUP_FAILURE.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * PCG日志备份失败告警
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522702")
@AlarmTitle.AlarmName({"平台接入网关日志备份失败告警","PCG log backup failure alarm"})
public class Alarm308522702 {
	// The single parameter is a string keyed LocalDesc, at order 1.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
}
