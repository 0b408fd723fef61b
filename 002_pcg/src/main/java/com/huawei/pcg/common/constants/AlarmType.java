/*
 * Checks alarm type keys against a fixed set. A static block loads 13 keys into a list once, at
 * class initialization, and contains() reports whether a given key is among them. The per-signal
 * on/off keys are private, so callers can only test them. The public device and video codes are
 * kept outside the list.
 */
package com.huawei.pcg.common.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警设置、校验定义类 
 */
public final class AlarmType
{
	/**
	 * The private constructor means the class is used only through its static members.
	 */
	private AlarmType(){}

	/**
	 * 告警设备关联上报 标识
	 */
	public static final String ALARM_DEVICE_G = "ALARM_DEVICE_G";  //设备告警关联
	
	/**
	 * 设备告警标识
	 */
	public static final String ALARM_DEVICE = "2";  //设备告警 
	
	/**
	 * 视频告警（包括视频丢失、遮挡、移动侦测报警、硬盘故障）标识
	 */
	public static final String ALARM_VIDEO = "5"; 	//视频告警（包括视频丢失、遮挡、移动侦测报警、硬盘故障）
	
	/**
	 * 视频告警关联上报标识
	 */
	public static final String ALARM_VIDEO_G = "ALARM_VIDEO_G"; //视频告警关联上报
	
	/**
	 * 开关量告警标识
	 */
	public static final String ALARM_TYPE_DI = "ALARM_TYPE_DI"; //开关量告警
	
	/**
	 * 关联上报开或标识
	 */
	private static final String ALARM_TYPE_DI_ON = "ALARM_TYPE_DI_ON";
	
	/**
	 * 关联上报关或标识
	 */
	private static final String ALARM_TYPE_DI_OFF = "ALARM_TYPE_DI_OFF";
	
	
	/**
	 * 视频丢失告警开或标识
	 */
	private static final String ALARM_NO_SIGNAL_ON = "ALARM_NO_SIGNAL_ON";
	
	/**
	 * 视频丢失告警关或标识
	 */
	private static final String ALARM_NO_SIGNAL_OFF = "ALARM_NO_SIGNAL_OFF";

	/**
	 * 移动侦测开或标识
	 */
	private static final String ALARM_TYPE_MOVE_DECTION_ON = "ALARM_TYPE_MOVE_DECTION_ON";
	
	/**
	 * 移动侦测关或标识
	 */
	private static final String ALARM_TYPE_MOVE_DECTION_OFF = "ALARM_TYPE_MOVE_DECTION_OFF";
	
	
	/**
	 * 视频遮挡告警开或标识
	 */
	private static final String ALARM_SHIELD_ON = "ALARM_SHIELD_ON";
	
	/**
	 * 视频遮挡告警关或标识
	 */
	private static final String ALARM_SHIELD_OFF = "ALARM_SHIELD_OFF";

	
	/**
	 * 设备离线告警开或标识
	 */
	private static final String ALARM_DEVICE_OFFLINE_ON = "ALARM_DEVICE_OFFLINE_ON";
	
	/**
	 * 设备离线告警关或标识
	 */
	private static final String ALARM_DEVICE_OFFLINE_OFF = "ALARM_DEVICE_OFFLINE_OFF";
	
	/**
	 * 告警 类型
	 */
	private static List<String> alarmTypeList = new ArrayList<String>();
	
	/**
	 * Runs once, before any call to contains can read the list. Nothing else adds to the list or
	 * removes from it.
	 */
	static
	{
		alarmTypeList.add(ALARM_TYPE_DI_ON);
		alarmTypeList.add(ALARM_TYPE_DI_OFF);
		alarmTypeList.add(ALARM_NO_SIGNAL_ON);
		alarmTypeList.add(ALARM_NO_SIGNAL_OFF);
		alarmTypeList.add(ALARM_TYPE_MOVE_DECTION_ON);
		alarmTypeList.add(ALARM_TYPE_MOVE_DECTION_OFF);
		alarmTypeList.add(ALARM_SHIELD_ON);
		alarmTypeList.add(ALARM_SHIELD_OFF);
		alarmTypeList.add(ALARM_DEVICE_OFFLINE_ON);
		alarmTypeList.add(ALARM_DEVICE_OFFLINE_OFF);
		alarmTypeList.add(ALARM_DEVICE_G);
		alarmTypeList.add(ALARM_VIDEO_G);
		// Thirteen keys in all: the ten private on/off keys and three public keys. ALARM_DEVICE
		// ("2") and ALARM_VIDEO ("5") are not added, so contains("2") returns false.
		alarmTypeList.add(ALARM_TYPE_DI);
	}

	
	/**
	 * 判断关联上报类型是否合法。
	 * @param alarmType 关联上报类型
	 * @return 是否合法
	 */
	public static boolean contains(String alarmType)
	{
		// Linear, case-sensitive equals lookup. "ALARM_TYPE_DI" returns true, "alarm_type_di"
		// returns false, and null returns false because no null is ever added.
		return alarmTypeList.contains(alarmType);
	}
	
}
