/*
 * Catalog constants: response timeouts, two-digit resource type strings, fixed device-info field
 * values, numeric device type codes and ranges, and flags for direction, add/update, online state
 * and ID length. Several constants share a value across groups, for example ONLINE and UPDATE are
 * both 1. The constant used, not the number, carries the meaning.
 */
package com.huawei.pcg.common.constants;

public interface CatalogConstants
{
	/**
	 * SipMessage向设备发送请求后，设备能响应消息的超时时间
	 */
	public static final int SIP_MESSAGE_DEVICE_RESP_TIMEOUT = 10;
	
	/**
	 * SipMessage向上级平台发送目录查询等请求后，能响应消息的超时时间
	 */
	public static final int SIP_MESSAGE_CATALOG_RESP_TIMEOUT = 120;

	/**
	 * 资源类型：主设备
	 */
	public static final String RESOURCE_TYPE_MAIN = "00";

	/**
	 * 资源类型： 摄像机
	 */
	public static final String RESOURCE_TYPE_CAMERA = "01";

	/**
	 * 资源类型： 告警输入
	 */
	public static final String RESOURCE_TYPE_ALARM_IN = "02";

	/**
	 * 资源类型： 告警输出
	 */
	public static final String RESOURCE_TYPE_ALARM_OUT = "03";

	/**
	 * 资源类型： 音频输出
	 */
	public static final String RESOURCE_TYPE_AUDIO_OUT = "04";

	/**
	 * Resource types are two-digit strings. This one sits with the 96 to 99 group, not the 00 to
	 * 04 group.
	 */
	public static final String RESOURCE_TYPE_CIVIL = "95";

	/**
	 * 资源类型： 虚拟设备
	 */
	public static final String RESOURCE_TYPE_VIRTUAL = "96";

	/**
	 * 资源类型： 虚拟组织
	 */
	public static final String RESOURCE_TYPE_BUSINESS_GROUP = "97";

	/**
	 * 资源类型： 平台设备
	 */
	public static final String RESOURCE_TYPE_PLAT_DEV = "98";

	/**
	 * 资源类型： 平台目录
	 */
	public static final String RESOURCE_TYPE_DIR = "99";

	// DeviceInfo
	// 设备属性查询的相关常量
	/**
	 * 设备厂商 华为
	 */
	public static final String DEVICE_INFO_MANUFACTURER = "HuaWei";

	/**
	 * 设备型号 华为
	 */
	public static final String DEVICE_INFO_MODEL = "HuaWei";

	/**
	 * 设备归属 华为
	 */
	public static final String DEVICE_INFO_OWNER = "HuaWei";

	/**
	 * 设备地址 华为
	 */
	public static final String DEVICE_INFO_ADDRESS = "HuaWei";

	/**
	 * 子设备标志 0 无子设？
	 */
	public static final String DEVICE_INFO_PARENTAL_NO = "0";

	/**
	 * 子设备标志 1 有子设？
	 */
	public static final String DEVICE_INFO_PARENTAL_YES = "1";

	/**
	 * 安全模式 0 不采用？
	 */
	public static final String DEVICE_INFO_SAFETYWAY = "0";

	/**
	 * 信令安全模式
	 */
	public static final String DEVICE_INFO_REGISTERWAY = "1";

	/**
	 * 保密属性 0 不涉密？
	 */
	public static final String DEVCIE_INFO_SECRECY = "0";

	/**
	 * 设备统一编码 11? 主设备？
	 */
	public static final int DEVICE_TYPE_MAIN_START = 111;

	/**
	 * 设备统一编码 30 子设备号？
	 */
	public static final int DEVICE_TYPE_MAIN_END = 130;

	/**
	 * 设备统一编码 13? 设备编码？
	 */
	public static final int DEVICE_TYPE_CAMERA = 131;

	/**
	 * 设备统一编码 13? 设备编码？
	 */
	public static final int DEVICE_TYPE_NET_CAMERA = 132;

	/**
	 * 设备统一编码 告警输入设备类型
	 */
	public static final int DEVICE_TYPE_ALARM_IN = 134;

	/**
	 * 设备统一编码 告警输出设备类型
	 */
	public static final int DEVICE_TYPE_ALARM_OUT = 135;

	/**
	 * 设备统一编码 音频输出设备类型
	 */
	public static final int DEVICE_TYPE_AUDIO_OUT = 137;

	public static final int DEVICE_TYPE_MOBILE_TRANS = 138;

	/**
	 * 设备统一编码 20 平台设备号？
	 */
	public static final int DEVICE_TYPE_PLAT_DEV_START = 200;

	/**
	 * 虚拟组织
	 */
	public static final int DEVICE_TYPE_BUSINESS_GROUP = 215;

	public static final int DEVICE_TYPE_VIRTUAL_ORG = 216;

	/**
	 * Together with DEVICE_TYPE_PLAT_DEV_START this bounds a 200 to 299 range. BUSINESS_GROUP 215
	 * and VIRTUAL_ORG 216 fall inside it, so a check against that range alone also accepts those
	 * two codes.
	 */
	public static final int DEVICE_TYPE_PLAT_DEV_END = 299;

	/**
	 * 设备统一编码 50 企门首？
	 */
	public static final int DEVICE_TYPE_ORG = 500;

	/**
	 * 59'本域注册的设备直接传输到外域？
	 */
	public static final int RES_DIRECT_LOCAL_TO_EX = 1;

	/**
	 * 60'?外域注册的设备直接传输到本域？
	 */
	public static final int RES_DIRECT_EX_TO_LOCAL = 2;

	/**
	 * <br>
	 * 增加目录标识 设备增加设备时会调用（新增设）
	 */
	public static final int ADD = 0;

	/**
	 * <br>
	 * 刷新或更新设备操作设备增加，删除设备时会调用
	 */
	public static final int UPDATE = 1;

	public static final int ONLINE = 1;

	public static final int OFFLINE = 0;
	
	/**
	 * The expected ID length is 20 characters here and 18 for DB33 below. Because the two differ,
	 * the length of an ID alone tells the two formats apart.
	 */
	public static final int GB28181_DEVICEID_LENGTH = 20;
	
	public static final int DB33_DEVICEID_LENGTH = 18;
	
	public static final String PARENTID_UNDER_EXDOMAIN = "-1";
	
	public static final String SHAREINFO_UNDER_EXDOMAIN = "0";
	
	/**
	 * Channel status strings. Online is "1", like ONLINE, but offline is "4", not OFFLINE's 0, so
	 * converting between the two schemes needs an explicit mapping.
	 */
	public static final String CHANNELEXTEND_STATUS_ONLLINE = "1";
	
	public static final String CHANNELEXTEND_STATUS_OFFLINE = "4";

	public static final String NOT_LAYER = "0";
}
