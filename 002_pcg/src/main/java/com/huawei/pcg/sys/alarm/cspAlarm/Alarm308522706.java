/*
 * Annotation-only definition of alarm 308522706, raised when a third-party external domain goes
 * offline. Its id is mirrored by CspAlarmConstants.PCG_EXDOMAIN_OFFLINE.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * PCG第三方外域下线
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522706")
@AlarmTitle.AlarmName({"第三方外域下线","PCG Exdomain offline"})
public class Alarm308522706 {
	// One string parameter keyed LocalDesc, ordered first.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
}
