/*
 * Defines the alarm with id 308522701 (major, global, auto-clean, process event type, named in
 * Chinese and English) only through annotations. The class has no methods and one field.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * 平台接入网关下线
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522701")
@AlarmTitle.AlarmName({"平台接入网关下线","PCG offline"})
public class Alarm308522701 {

	// This is the sole parameter. It is ordered first, keyed LocalDesc, and uses the alarm SDK's
	// string parameter type.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
	
}
