package com.huawei.pcg.common.constants;

/**
 * pcg错误码<br>
 * 
 */
public final class NssResultCode
{
    /** 执行结果成功 */
    public static final String SUCCESS = "0";
    
    /** 执行结果失败 */
    public static final String FAIL = "1";
    
    /** 执行结果成功 */
    public static final int IVS_SUCCESS = 0;
    
    /** 执行结果失败 */
    public static final int IVS_FAIL = 1;
    
    /** 删除预置位失败 */
    public static final int IVS_FAIL_DEL_PRESET = 129117007;
    
    /** XML 解析错误 */
    public static final int IVS_PCG_XML_DECODE_ERROR = 279139001;
    
    /** 对端忙 */
    public static final int IVS_PCG_SC_BUSY_HERE = 279142002;
    
    /** 请求错误 */
    public static final int IVS_PCG_ERROR = 279139000;
    
    /** 参数错误 */
    public static final int IVS_PCG_PARA_ERROR = 279140000;
    
    /** 外域编码已经存在 */
    public static final int IVS_PCG_CONN_CODE_ALREADY_EXIST = 279139003;
    
    /** 外域数量超过最大值 */
    public static final int IVS_PCG_EXCEED_EXTERN_MAX_NUM = 279139004;
    
    /** 外域节点数量达到上限 */
    public static final int IVS_PCG_EXCEED_EXDOMAI_NODE_MAX_NUM = 279139015;
    
    /** 外域节点已存在 */
    public static final int IVS_PCG_EXDOMAIN_NODE_ALREADY_EXIST = 279139016;
    
    /** 域名称已经存在 */
    public static final int IVS_PCG_DOMAIN_NAME_ALREADY_EXIST = 279139021;
    
    /** 外域设备ID重复 */
    public static final int IVS_PCG_DEVICEID_REPEAT = 279139005;
    
    /** 外域协议已存在 */
    public static final int IVS_PCG_EXIST_EXTERN_DOMAIN_PROTOCOL = 279139006;
    
    /** 外域获取设备信息被锁 */
    public static final int EXDOMAIN_GET_CATALOG_LOCKED = 279139007;
    
    /** 密钥交换失败 */
    public static final int IVS_PCG_KEY_AGREEMENT_FAIL = 279150001;
    
    /** 外域获取设备信息失败 */
    public static final int EXDOMAIN_GET_CATALOG_FAIL = 279139008;
    
    /** 用户配置的协议不存在 */
    public static final int DOMAIN_PROTOCOL_IS_NOT_EXIST = 279139009;
    
    /** 外域不在线 */
    public static final int EXTERN_DOMAIN_IS_NOT_ONLINE = 279139010;
    
    /** 外域不存在 */
    public static final int EXTERN_DOMAIN_IS_NOT_EXIST = 279139011;
    
    /** 外域节点不存在 */
    public static final int EXDOMAIN_NODE_IS_NOT_EXIST = 279139017;
    
    /** 共享外域设备中存在本域设备 */
    public static final int IVS_PCG_SHARE_RES_ITSELF_FAIL = 279139012;
    
    /** 不支持 */
    public static final int IVS_PCG_NOT_SUPPORT = 279139014;
    
    /** 密码校验失败 */
    public static final int IVS_PCG_EXDOMAIN_PWD_VALIDATE = 279139013;
    
    /** 模块节点编码错误 */
    public static final int MODUL_NODE_CODE_ERROR = 279141001;
    
    /** 日志类型错误 */
    public static final int LOG_TYPE_ERROR = 279141002;
    
    /** 日志配置类型错误 */
    public static final int LOG_CONFIG_TYPE_ERROR = 279141003;
    
    /** 日志FTP连接失败 */
    public static final int LOG_FTP_CONNECT_ERROR = 279141004;
    
    /** 日志等级请求消息错误 */
    public static final int LOG_LEVEL_REQ_MSG_ERROR = 279141005;
    
    /** 配置文件编辑错误 */
    public static final int PCG_CONFIG_FILE_EDIT_ERROR = 279141006;
    
    /** 取流不存在 */
    public static final int STREAM_IS_NOT_EXIST = 279142001;
    
    /** 发送ACK失败 */
    public static final String IVS_PCG_SEND_ACK_ERROR = "279170001";
    
    /** INVITE不存在 */
    public static final String IVS_PCG_NO_INVITE_EXIST = "279170002";
    
    /** 目录订阅部分成功 */
    public static final int IVS_PCG_CATALOG_SUB_HALFWAY_SUCCESS = 279143001;
    
    /** 事件订阅部分成功 */
    public static final int IVS_PCG_EVENT_SUB_HALFWAY_SUCCESS = 279143002;
    
    /** 远程重启发送SIP错误 */
    public static final String TELE_BOOT_TO_SIP_ERROR = "279144001";
    
    /** 国标设备编码已存在 */
    public static final int IVS_PCG_DEVCODE_ALREADY_EXIST = 279139019;
    
    /** 国标设备编码不存在 */
    public static final int IVS_PCG_DEVCODE_NOT_EXIST = 279139018;
    
    /** 不能跨7天 */
    public static final int EXDOMAIN_RECORD_QUERY_TIMESPAN_AMONG_SEVENDAY = 279139020;
    
    /** 试用版且账号访问受限 */
    public static final String IVS_SMU_LICENSE_ACCESS_LIMITED = "119132002";
}
