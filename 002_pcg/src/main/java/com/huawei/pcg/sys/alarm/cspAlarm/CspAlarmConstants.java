/*
 * Holds alarm ids as string constants, one for each annotated alarm class from 308522702 through
 * 308522708. Each value equals that class's AlarmID annotation.
 */
package com.huawei.pcg.sys.alarm.cspAlarm;

public class CspAlarmConstants {
	public static final String PCG_LOG_BACKUP_FAILURE = "308522702";
	public static final String PCG_LOG_RECORD_FAILURE = "308522703";
	public static final String PCG_ALARM_STATUS_FILE_RECORD_FAILURE = "308522704";
	public static final String PCG_CONFIGURATIEXCEPTION = "308522705";
	public static final String PCG_EXDOMAIN_OFFLINE = "308522706";
	public static final String PCG_REGISTFAIL = "308522707";
	public static final String PCG_FLOW_CONTROL_ERROR = "308522708";
}
