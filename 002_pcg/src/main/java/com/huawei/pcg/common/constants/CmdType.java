/*
 * CmdType values for message bodies, grouped into standard and extended commands, plus suffixes
 * and literal XML fragments for matching raw text. Many extended names reuse a standard value:
 * MSG_GET_CATALOG equals CATALOG, and MSG_DEVICE_STATUS_PUSH equals KEEPALIVE. Either constant of
 * such a pair matches the same text.
 */
package com.huawei.pcg.common.constants;

public interface CmdType
{
	
	//标准用户
	// Query 中的命令
	/**
	 * 设备配置
	*/
	public static final String CONFIGDOWNLOAD = "ConfigDownload";

	// Control 中的命令
	/**
	 * 设备配置
	*/
	public static final String DEVICE_CONFIG = "DeviceConfig";

	/**
	 * 设备控制
	*/
	public static final String DEVICECONTROL = "DeviceControl";

	// Notify 中的命令
	/**
	 * 设备状态信息
	*/
	public static final String DEVICESTATUS = "DeviceStatus";

	/**
	 * 目录信息
	*/
	public static final String CATALOG = "Catalog";

	/**
	 * 设备信息
	*/
	public static final String DEVICEINFO = "DeviceInfo";

	/**
	 * 保持连接
	*/
	public static final String KEEPALIVE = "Keepalive";

	/**
	 * 告警通知
	*/
	public static final String ALARM = "Alarm";

	/**
	 * 位置信息
	*/
	public static final String MOBILEPOSITION = "MobilePosition";

	/**
	 * 推送消?
	*/
	public static final String NOTIFY = "Notify";
	
	/**
     * 广播
    */
   public static final String BROADCAST_NOTIFY = "Broadcast";
	
	
	//扩展用户 
	
	//获取目录
	public static final String MSG_GET_CATALOG = "Catalog";
	
	//获取设备信息
	public static final String MSG_GET_DEVICE_INFO = "DeviceInfo";
	
	//获取设备状态
	public static final String MSG_GET_DEVICE_STATUS = "DeviceStatus";

	//设备控制
	public static final String MSG_DEVICE_CONTROL = "DeviceControl";
	
	//设备状态通知
	public static final String MSG_DEVICE_STATUS_PUSH = "Keepalive";
	
	//设备录像信息  根据时间查询设备录像信息
	public static final String MSG_RECORD_INFO = "RecordInfo";

    //SIP布撤防
    public static final String MSG_SIP_GUARD_CMD = "GuardCmd";

    //SIP布防
    public static final String MSG_HTTP_SET_GUARD = "SetGuard";

    //SIP远程启动
    public static final String MSG_SIP_TELE_BOOT_CMD = "TeleBoot";

    //SIP远程启动
    public static final String MSG_HTTP_TELE_BOOT = "Boot";
    
    //IFrame帧
    public static final String MSG_SIP_IFAME_CMD = "IFameCmd";

    //IFrame帧
    public static final String MSG_HTTP_IFRAME = "Send";

    //SIP撤防
    public static final String MSG_HTTP_RESET_GUARD = "ResetGuard";
    
    //SIP布撤防后缀
    public static final String MSG_SIP_GUARD_MSG_SUFFIX = "_Guard";

    //SIP远程启动后缀
    public static final String MSG_SIP_TELE_BOOT_MSG_SUFFIX = "_TeleBoot";
    
    //IFRAME后缀
    public static final String MSG_SIP_IFAME_MSG_SUFFIX = "_IFameCmd";
    
    public static final String MSG_SIP_MEDIA_STATUS = "MediaStatus"; 
    
    /**
     * Same text as BROADCAST_NOTIFY, "Broadcast".
     */
    public static final String MSG_SIP_BROADCAST = "Broadcast"; 
    
    public static final String MSG_SIP_PRESET_QUERY = "PresetQuery"; 
    
    /**
     * A second spelling kept beside MSG_SIP_PRESET_QUERY. Equals on one string never matches the
     * other, so accepting either spelling means checking both.
     */
    public static final String MSG_SIP_PRESET_QUERY_FOR_PERSETQUERY = "PersetQuery";
    
    public static final String MSG_DB33_PTZ_CONTROL = "PTZCommand";
    
    /**
     * The full element with its closing tag, so a substring match needs exactly the Keepalive
     * value.
     */
    public static final String  KEEPALIVE_CMD         = "<CmdType>Keepalive</CmdType>";

    /**
     * Only the opening tag, the name and the next "<". As a substring it matches
     * "<CmdType>Alarm</CmdType>" but not a longer name such as "<CmdType>AlarmX</CmdType>".
     */
    public static final String  ALARM_CMD 			  = "<CmdType>Alarm<";
}
