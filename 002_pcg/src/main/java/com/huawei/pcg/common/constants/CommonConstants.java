/*
 * Shared values for the whole gateway: i18n file name parts, URL pieces, time unit sizes,
 * foreign-domain protocol, service and capability codes, length limits, ports and element type
 * codes, timers, config keys and password rules. Every member is a static final field.
 */
package com.huawei.pcg.common.constants;

public final class CommonConstants
{
    public static final String I18N_FILE_NAME = "pcg";
 
    public static final String CN_LANGUAGE = "zh_CN";
    
    public static final String EN_LANGUAGE = "en_US";
    
    public static final String FILE_SPERATOR = "_";
    
    /**
     * Joined as FILE_DIR + I18N_FILE_NAME + FILE_SPERATOR + CN_LANGUAGE, these give
     * "i18n/pcg_zh_CN".
     */
    public static final String FILE_DIR = "i18n/";
 
    public static final String COLON = ":";
    
    public static final String HTTP_HEADER = "http://";
    
    public static final String SCC_URL_ACTION_NAME = "/SCU/PCG.do";
    
    public static final String VERSION_TWO = "2.0";
    
    //一天的毫秒数
    public static final long MS_OF_DAY = 24 * 60 * 60 * 1000;
    //一小时的毫秒数
    public static final int MS_OF_HOUR = 60 * 60 * 1000;
    
    //一秒的毫秒数
    public static final int MS_OF_SECOND = 1000;
    
    /**
     * Holds 60. Multiplied by MS_OF_SECOND it gives 60000 ms, one minute.
     */
    public static final int MS_OF_MINITURE = 60;
    
    //设备唯一标识用#分割
    public static final String DEVICE_CODE_SPLIT_FLAG = "#";
    
    //切换到TCP
    public static final int ON_SWITCH_TO_TCP = 1;

    //心跳超时消息中的心跳标识系统名
    public static final String SYS_NAME_PCG = "PCG";
    
  //心跳超时消息中的心跳标识系统名
    public static final String SYS_NAME_EXDOMAIN = "EXDOMAIN";

    //工作目录配置文件DB密码加密字段
    public static final String DB_PWD_PROPS = "db.password";
    //工作目录配置文件DB密码加密字段
    public static final String DB_PWD_IV_PROPS = "db.iv";
    
    //ivs外域
    public static final int EXTERN_DOMAIN_PROTOCOL_TYPE_IVS = 1;
    
    //T.669外域
    public static final int EXTERN_DOMAIN_PROTOCOL_TYPE_T669 = 2;
    
    //GB28181外域
    public static final int EXTERN_DOMAIN_PROTOCOL_TYPE_28181 = 3;
    
    //GB28181扩展外域（添加国标设备模式）
    public static final int EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX = 4;
    
    //MILESTONE外域
    public static final int EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE = 5;
    
    //DB33 外域
    public static final int EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 = 6;
    
    //目录设备名称最大长度
    public static final int CATALOG_DEVICE_NAME_MAX_LENGTH = 64;
    
    //编码上传设备编码最大长度
    public static final int CONN_CODE_MAX_LENGTH = 32;
    //录像文件名称最大长度
    public static final int MAX_LENTH_OF_FILE_NAME  = 128;
    //录像文件大小最大长度
    public static final int MAX_LENTH_OF_FILE_SIZE  = 10;
    //外局ivs camera名称最大长度
    public static final int MAX_LENTH_OF_EXDOMAIN_CAMERA_NAME  = 64;

    public static final int PCG_TYPE_VMU = 30858;
    public static final int PCG_TYPE_MPU  = 30859;
    public static final int  PCG_TYPE_PAU = 30861;
    
    /**
     * 协议端类型
     */
    public static final int   SMU_ELEMENT_TYPE = 20105;       //（SMU）协议处理单元（命令、通用媒体协议） 
    /**
     * MU type 30105 shares its last four digits with SMU's 20105; only the leading digit separates
     * them.
     */
    public static final int   MU_ELEMENT_TYPE = 30105;
    
    public static final int   SMU_PORT = 9934;       //（SMU）协议处理单元（命令、通用媒体协议） 
    public static final int   MU_PORT = 9904;
    
    
    /** 布防 */
	public static final int GUARD   = 1;
    /** 撤防 */
	public static final int UN_GUARD   = 0;
	
	/** 外域需要注册 */
	public static final int EXTERN_DOMAIN_NEED_REGISTER   = 1;
	
	/** 外域不需要注册 */
	public static final int EXTERN_DOMAIN_NEED_NOT_REGISTER   = 0;
	 
	public static final int TIME_OUT_COUNT = 3;
    
    /** keep alive 发包时间间隔 */
	public static final int KEEP_ALIVE_INTERVAL    = 30;
	
	/** 数据库重n连时间间隔 */
	public static final int CONNECT_DB_AGAIN_TIME    = 20;
	
	/**
	 * Same text as SYS_NAME_PCG, "PCG".
	 */
	public static final String LOGIN_ID = "PCG";
	
	//消息发送超时时间间隔
	public static final int MSG_SEND_OVER_TIME_TIME = 20;
	
	/** 外域默认启动不连接 */
	public static final int  DOMAIN_STATUS = 1;
	
	public static final int  ALARM_OFF=4;
	
	//表是否含有子节点
	public static final String CONTAINCHILD="1";
	
	//配置项：系统参数
	public static final String SYS_PROPERTY = "SYS_PROPERTY";
	
	//强口令配置分段内部key
	public static final String STRONG_PWD = "StrongPassword";
	
	public static final String SIP_TRANSPORT_CONTROL = "SipTransportControl";
	
	//用户口令默认长度
	public static final int  USER_PASSERWORD_LEAST_LENGTH = 6;
	//用户口令默认长度
	public static final int  USER_PASSERWORD_MOST_LENGTH = 16;
	//用户口令所称的类别数
	public static final int  USER_PASSERWORD_MATHCH_NUM = 2;
	
	/**
	 * Service scope codes: 0 for PU only, 1 for platform only, 2 for both.
	 */
	public static final int  EXTERN_DOMAIN_SERVICE_TYPE_ALL = 2;
	public static final int  EXTERN_DOMAIN_SERVICE_TYPE_PU = 0;
	public static final int  EXTERN_DOMAIN_SERVICE_TYPE_PLAT = 1;
	/**
	 * In these flags 0 means yes and 1 means no. EXTERN_DOMAIN_IVS_PLAT and
	 * EXTERN_DOMAIN_SUPPORT_AUDIO are 0 and their negations are 1, so a nonzero value reads as the
	 * negative case.
	 */
	public static final int  EXTERN_DOMAIN_IVS_PLAT = 0;
	public static final int  EXTERN_DOMAIN_NOT_IVS_PLAT = 1;
	public static final int  EXTERN_DOMAIN_SUPPORT_AUDIO = 0;
	public static final int  EXTERN_DOMAIN_NOT_SUPPORT_AUDIO = 1;
	
	/**
	 * Mode codes numbered 0 to 4 in declaration order, with CLOUD_MODE at 3.
	 */
	public static final int  VCN30X0 = 0;
	public static final int  VCN500 = 1;
	public static final int  VCN5X0 = 2;
	public static final int  CLOUD_MODE = 3;
	public static final int  VCN3000E = 4;

    /**
     * Alarm notify kinds: 1 for event subscription, 2 for plain alarm.
     */
    public static final int ALARM_NOTIFY_TYPE_EVENT_SUBSCRIBE = 1;
    public static final int ALARM_NOTIFY_TYPE_ALARM = 2;
    
    /**
     * Lower and upper bounds, 1 and 10, for the device count per SIP.
     */
    public static final int DEVICE_COUNT_PER_SIP_MIN = 1;
    public static final int DEVICE_COUNT_PER_SIP_MAX = 10;
}
