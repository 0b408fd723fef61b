/*
 * Alarm codes for the gateway's own failures, for foreign-domain online and offline events and for
 * flow control, plus the notify timeout and two pairs of on/off values. As interface fields they
 * are implicitly public, static and final.
 */
package com.huawei.pcg.common.constants;

/**
 * 类功能说明 告警相关常量
 *                  
 */
public interface AlarmConstants
{
	/**
	 * 告警通知超时时间 
	 */
	long ALARM_NOTIFY_TIMEOUT = 1000 * 30;
	
	/**
	 * <br>
	 * 填写单板数据备份失败引起的告警代码
	 */
	String ALARM_PCG_LOG_BCK_FAIL = "ALARM_PCG_LOG_BCK_FAIL";
	

	
	/**
	 * <br>
	 * 填写数据库记录日志失败引起的告警代码
	 */
	String ALARM_PCG_LOG_RECORD_FAIL = "ALARM_PCG_LOG_RECORD_FAIL";
	
	/**
	 * <br>
	 * 填写数据库记录告警消息失败引起的告警代码
	 */	
	String ALARM_PCG_ALARM_RECORD_FAIL = "ALARM_PCG_ALARM_RECORD_FAIL";
	
	/**
	 * <br>
	 * 填写读取日志配置文件失败引起的告警代码
	 */
	String ALARM_PCG_CONFIG_READ_FAIL = "ALARM_PCG_CONFIG_READ_FAIL";
	
	/**
	 * <br>
	 * 填写与CMSP服务通信失败引起的告警代码
	 */
	String ALARM_PCG_REGISTER_FAIL = "ALARM_PCG_REGISTER_FAIL";
	
	/**
	 * <br>
	 * 填写外域在线引起的告警代码
	 */
	String ALARM_PCG_EXDOMAIN_ONLINE = "ALARM_PCG_EXDOMAIN_ONLINE";
	/**
	 * <br>
	 * 填写外域离线引起的告警代码
	 */
	String ALARM_PCG_EXDOMAIN_OFFLINE = "ALARM_PCG_EXDOMAIN_OFFLINE";

	/**
	 * <br>
	 * 流量/会话数超限引起的告警代码
	 */
	String ALARM_PCG_FLOW_CONTROL_ERROR = "ALARM_PCG_FLOW_CONTROL_ERROR";
	
	/**
	 * <br>
	 * 流控已打开
	 */
	String ALARM_PCG_FLOW_CONTROL_ERROR_ON = "ALARM_PCG_FLOW_CONTROL_ERROR_ON";
	
	/**
	 * <br>
	 * 流控已释放
	 */
	String ALARM_PCG_FLOW_CONTROL_ERROR_OFF = "ALARM_PCG_FLOW_CONTROL_ERROR_OFF";
	

	/**
	 * The action flags are the digit strings "1" and "0", while the status pair below uses the
	 * words "ON" and "OFF". A value of one pair therefore never equals a constant of the other.
	 */
	String ALARM_ACTION_ON = "1";
	
	String ALARM_ACTION_OFF = "0";
	
	String ALARM_STATUS_ON = "ON";
	
	String ALARM_STATUS_OFF = "OFF";
}
