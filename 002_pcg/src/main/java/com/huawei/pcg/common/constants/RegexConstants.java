package com.huawei.pcg.common.constants;

/**
 * 正则表达式常量类<br>
 * 
 */
public class RegexConstants
{
    /** 查询状态 */
    public static final String REGEX_QUERY_STATUS = "OK|ERROR";
    
    /** IP正则表达式 */
    public static final String IP =
        "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|[1-9])([.](25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|\\d)){3}";
    
    /** PORT正则表达式 */
    public static final String PORT = "([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}"
        + "|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])";
    
    /** 数字正则表达式 */
    public static final String NUMBER = "^\\d*$";
    
    /** 非零正整数 */
    public static final String REGEX_NOT_ZERO_NUMBER = "^[0-9]*[1-9][0-9]*$";
    
    /** 非负浮点数（正浮点数 + 0） */
    public static final String REGEX_NOT_ZERO_DOUBLE_NUMBER = "^([0-9]*)|([0-9]*[.][0-9]*)$";
    
    /** yyyymmddhhmmss */
    public static final String REGEX_DATE_YMDHMS = "^\\d{4}\\d{1,2}\\d{1,2}\\d{6}$";
    
    /** 是否启用过载控制 */
    public static final String REGEX_OVERLOAD_CONTROL = "0|1";
    
    /** 信令传输协议 */
    public static final String REGEX_SIP_TRANSPORT = "udp|tcp";
    
    /** 信令服务器所属平台 */
    public static final String REGEX_PLAT_TYPE = "0|1|2|3|4|5";
    
    /** pcg编码 */
    public static final String REGEX_PCG_CODE = "[a-zA-Z0-9-_]{1,32}$";
    
    /** 资源编码 */
    public static final String REGEX_RESOURCE_CODE = "[a-zA-Z0-9-_]{1,32}$";
    
    /**
     * 摄像机名称不能有:|?/<>\()"*
     */
    public static final String REGEX_CAMERA_NAME = "[:|?/<>\\\\()\"*]+";
    
    /**
     * 资源类型
     */
    public static final String REGEX_RESOURCE_TYPE = "00|01|02|03";
    
    /** 资源目录类型 */
    public static final String REGEX_RESOURCE_CATALOG_TYPE = "00|01|02|03|99|98";
    
    /** 摄像机类型：0:枪机； 1:球机； 2:半球； */
    public static final String REGEX_CAMERA_TYPE = "0|1|2";
    
    /** 外域摄像机编码 */
    public static final String EXTERN_DOMAIN_CAMERA_CODE = "^[a-zA-Z0-9-_]{1,32}$";
    
    /** 外域编码 */
    public static final String EXTERN_DOMAIN_CODE = "^[a-zA-Z0-9-_]{20}$";
    
    /** 共享方向 */
    public static final String SHARE_DIRECT = "1|2";
    
    /** 设备上下线状态 */
    public static final String REGEX_DEV_STATUS = "ON|OFF";
    
    /** PTZ命令 */
    public static final String PTZ_CMD = "^[0-9ABCDEFabcdef]{16}$";
    
    /** DB33 PTZ命令 */
    public static final String REGEX_DB33_PTZ_CMD = "((\\d|[a-f]|[A-F]){2}){1,3}";
    
    /** 域节点在线状态 */
    public static final String REGEX_DEV_ONLINE_STATUS = "ONLINE|OFFLINE";
    
    /** 布尔值字符串 */
    public static final String REGEX_BOOLEAN_STRING = "(?i)true|(?i)false";
    
    /** 是否模糊查询 */
    public static final String REGEX_INDISTINCT_QUERY = "0|1";
    
    /** 告警优先级 */
    public static final String REGEX_ALARM_PRIORITY = "0|1|2|3|4";
    
    /**
     * 告警方式，取值0~7
     */
    public static final String REGEX_ALARM_METHOD = "[0-7]*";
    
    /**
     * 告警通知方式
     */
    public static final String REGEX_ALARM_METHOD_NOTIFY = "2|5";
    
    /** 布防类型 */
    public static final String REGEX_GUARD_CMD = "SetGuard|ResetGuard";
    
    /** 设备远程重启 */
    public static final String REGEX_TELE_BOOT = "Boot";
    
    /** IFRAME发送 */
    public static final String REGEX_IFAME = "Send";
    
    /** 录像保密性 */
    public static final String REGEX_RECORD_SECRECY = "0";
    
    /**
     * 正则表达式说明：字符串中包含至少一个数字
     */
    public static final String REGEX_AT_LEST_A_NUM = ".*\\d+.*";
    
    /**
     * 正则表达式说明：字符串中包含至少一个大写字母
     */
    public static final String REGEX_AT_LEST_A_CAPITAL = ".*[A-Z]+.*";
    
    /**
     * 正则表达式说明：字符串中包含至少一个小写字母
     */
    public static final String REGEX_AT_LEST_A_LOWERCASE = ".*[a-z]+.*";
    
    /**
     * 正则表达式说明：字符串中包含至少一个特殊字符 <tt>`~!@#$%^&*()-_+=|{}[]\:;'"<>,./? </tt>
     */
    public static final String REGEX_AT_LEST_A_SPECIAL = ".*[~`!@#\\$%\\^&\\*\\(\\)\\-_\\+=\\|\\{\\}\\[\\]\\\\:;'"
        + "\"<>,\\./\\? ]+.*";
    
    /**
     * 是否外域
     */
    public static final String PCG_DB33_EXDOMAIN_PARENT = "0|1";
}
