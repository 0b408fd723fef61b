/*
 * Annotation-only definition of alarm 308522708, the flow control alarm.
 * CspAlarmConstants.PCG_FLOW_CONTROL_ERROR holds the same id, and the class has one string
 * parameter.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * PCG流控告警
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522708")
@AlarmTitle.AlarmName({"平台接入网关流控告警","PCG flow control error"})
public class Alarm308522708 {
	// The only parameter is a string under key LocalDesc at order 1.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
}
