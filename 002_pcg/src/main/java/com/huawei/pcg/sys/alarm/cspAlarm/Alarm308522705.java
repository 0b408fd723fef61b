/*
 * Annotation-only definition of alarm 308522705, a configuration exception alarm. Its id is
 * mirrored by CspAlarmConstants.PCG_CONFIGURATIEXCEPTION, and it has no behavior of its own.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * PCG配置异常告警
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522705")
@AlarmTitle.AlarmName({"平台接入网关配置异常告警","Configuratiexception"})
public class Alarm308522705 {
	// Carries the description text under key LocalDesc as the first and only parameter.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
}
