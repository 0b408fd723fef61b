/*
 * Annotation-only definition of alarm 308522703, the log record failure alarm. Its id string
 * equals CspAlarmConstants.PCG_LOG_RECORD_FAILURE, so the two must change together.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmParameter;
import com.huawei.csp.om.alarmsdk.parse.annotation.AlarmTitle;
import com.huawei.csp.om.alarmsdk.parse.annotation.ParameterType;

/**
 * PCG日志记录失败告警
 */
@AlarmTitle.Alarm
@AlarmTitle.MAJOR
@AlarmTitle.Global
@AlarmTitle.AutoClean
@AlarmTitle.EventType_PROCESS
@AlarmTitle.AlarmID("308522703")
@AlarmTitle.AlarmName({"平台接入网关日志记录失败告警","PCG log record failure alarm"})
public class Alarm308522703 {
	// The only parameter is a string keyed LocalDesc with key property Y, described in Chinese and
	// English.
	@AlarmParameter.ParameterOrder(1)
	@AlarmParameter.ParameterKeyName("LocalDesc")
	@AlarmParameter.ParameterDescribe({"告警描述","LocalDesc"})
	@AlarmParameter.ParaKeyProperty("Y")
	ParameterType.StrParameter localDesc;	
}
