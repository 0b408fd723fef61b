/*
 * Defines the 16-bit message-type codes of the NSS protocol: one constant per request and, for
 * most requests, a matching response. As interface fields they are implicitly public static final
 * short, so a class can implement the interface to use them unqualified. Most response codes equal
 * their request code plus 0x9000. For example, 0x0E12 pairs with 0x9E12, and the decimal 3605,
 * which is 0x0E15, pairs with 0x9E15. Codes of 0x8000 and above do not fit in a short, so they are
 * cast and become negative; they match only other short values, never an int holding the unsigned
 * value.
 */
package com.huawei.pcg.common.constants;

/**
 * Decimal and hexadecimal literals share one 16-bit space, and the compiler accepts two constants
 * with the same value. Check a new code's hex form against the existing ones before adding it.
 */
public interface NssMsgType
{
    /** 协议编码：设置看守位 */
    short NSS_SET_GUARD_POSITION_REQ = 317;
    
    /** 协议编码：设置看守位响应 */
    short NSS_SET_GUARD_POSITION_RSP = (short)0x913D;
    
    /** 协议编码：获取看守位 */
    short NSS_GET_GUARD_POSITION_REQ = 318;
    
    /** 协议编码：获取看守位响应 */
    short NSS_GET_GUARD_POSITION_RSP = (short)0x913E;
    
    /** 协议编码：本地配置查询 */
    short NSS_LOCAL_CONFIG_QUERY_PORTAL_REQ = (short)0x100b;
    
    /** 协议编码：本地配置查询响应 */
    short NSS_LOCAL_CONFIG_QUERY_PORTAL_RSP = (short)0xa00b;
    
    /** 协议编码：添加外域 */
    short NSS_ADD_EXDOMAIN_REQ = 0x0e12;

    /** 协议编码：添加外域响应 */
    short NSS_ADD_EXDOMAIN_RSP = (short) 0x9e12;

    /** 协议编码：修改外域*/
    short NSS_MOD_EXDOMAIN_REQ = 0x0e13;
    
    /** 协议编码：修改外域响应 */
    short NSS_MOD_EXDOMAIN_RSP = (short) 0x9e13;
    
    /** 协议编码：删除外域 */
    short NSS_DEL_EXDOMAIN_REQ = 0x0e14;
    
    /** 协议编码：删除外域响应 */
    short NSS_DEL_EXDOMAIN_RSP = (short) 0x9e14;
    
    /** 协议编码：查询外域信息列表响应 */
    short NSS_GET_EXDOMAIN_LIST_RSP = (short) 0x9e10;
    
    /** 协议编码：查询外域信息 */
    short NSS_GET_EXDOMAIN_INFO_REQ = 0x0e11;
    
    /** 协议编码：查询外域信息响应 */
    short NSS_GET_EXDOMAIN_INFO_RSP = (short) 0x9e11;

    /** 协议编码：配置外域协议 */
    short NSS_CONFIG_EXDOMAIN_PROTOCOL_REQ = 3605;
    
    /** 协议编码：配置外域协议响应 */
    short NSS_CONFIG_EXDOMAIN_PROTOCOL_RSP = (short) 0x9E15;

    /** 协议编码：查询外域协议配置 **/
    short NSS_GET_EXDOMAIN_PROTOCOL_REQ = 3606;

    /** 协议编码：查询外域协议配置响应 **/
    short NSS_GET_EXDOMAIN_PROTOCOL_RSP = (short) 0x9E16;

    /** 协议编码：编辑域共享信息 */
    short NSS_SHARE_CATALOG_REQ = 0x0E17;

    /** 协议编码：编辑域共享信息响应 */
    short NSS_SHARE_CATALOG_RSP = (short) 0x9E17;

    /** 协议编码：获取域共享信息列表 */
    short NSS_GET_SHARE_CATALOG_LIST_REQ = 0x0E18;

    /** 协议编码：获取域共享信息列表响应 */
    short NSS_GET_SHARE_CATALOG_LIST_RSP = (short) 0x9E18;
    
    /** 协议编码：查询共享设备 */
    short NSS_GET_SHARE_DEV_REQ = 3611;
    
    /** 协议编码：查询共享设备响应 */
    short NSS_GET_SHARE_DEV_RSP = (short) 0x9E1B;

    /** 协议编码：媒体控制-启动取流REQ类 */
    short NSS_START_STREAM_REQ = 0x0501;
    
    /** 协议编码：媒体控制-启动取流RSP类 */
    short NSS_START_STREAM_RSP = (short) 0x9501;
    
    /** 协议编码：媒体控制-停止取流响应 */
    short NSS_STOP_STREAM_RSP = (short) 0x9503;
    
    /** 协议编码：媒体控制-获取URL */
    short NSS_GET_URL_REQ = 0x0500;
    
    /** 协议编码：查询外域信息树 **/
    short NSS_GET_EXDOMAIN_TREE_REQ = 0x0E1C;

    /** 协议编码：查询外域信息树响应**/
    short NSS_GET_EXDOMAIN_TREE_RSP = (short) 0x9E1C;

    /** 协议编码：查询域路由信息 **/
    short NSS_GET_DOMAIN_ROUTE_REQ = 3587;

    /** 协议编码：查询域路由信息响应**/
    short NSS_GET_DOMAIN_ROUTE_RSP = (short) 0x9E03;

    /** 协议编码：设置PCG系统日志等级 */
    short NSS_SET_LOG_LEVEL_REQ = 2613;
    
    /** 协议编码：设置系统日志等级响应 */
    short NSS_SET_LOG_LEVEL_RSP = (short)0x9a35;
    
    /** 协议编码：配置查询 */
    short NSS_CONFIG_QUERY_REQ = 2576;
    
    /** 协议编码：配置查询响应 */
    short NSS_CONFIG_QUERY_RSP = (short)(0x9A10L & 0xFFFF);
    
    /** 协议编码：配置编辑 */
    short NSS_CONFIG_EDIT_REQ = 2577;
    
    /** 协议编码：配置编辑响应 */
    short NSS_CONFIG_EDIT_RSP = (short)(0x9A11L & 0xFFFF);
    
    /** 协议编码：媒体控制-控制取流 */
    short NSS_STREAM_CTRL_REQ = 0x0507;
    
    /** 协议编码：媒体控制-控制取流响应 */
    short NSS_STREAM_CTRL_RSP = (short) 0x9507;
    
    /** 协议编码：云台控制响应 */
    short NSS_PTZ_CONTROL_RSP = (short) 0x9131;

    /** 协议编码：查询录像列表 */
    short NSS_GET_RECORD_LIST_REQ = 0x0A20;
    
    /** 协议编码：查询录像列表响应 */
    short NSS_GET_RECORD_LIST_RSP = (short) 0x9A20;

    /** 协议编码：云台控制 */
    short NSS_PTZ_CONTROL_REQ = 305;
    
    /** 协议编码：PCG注册请求 */
    short NSS_PCG_REGISTER_REQ = 0x0004;

    /** 协议编码：实时取流关键帧REQ类 */
    short NSS_GET_IFRAME_REQ = 0x0504;
    
    /** 协议编码：实时取流关键帧RSP类 */
    short NSS_GET_IFRAME_RSP = (short) 0x9504;
    
    /** 协议编码：单个开始录像REQ类 */
    short NSS_START_RECORD_REQ = 0x0505;
    
    /** 协议编码：单个开始录像RSP类 */
    short NSS_START_RECORD_RSP = (short) 0x9505;
    
    /** 协议编码：单个停止录像REQ类 */
    short NSS_STOP_RECORD_REQ = 0x0506;
    
    /** 协议编码：单个停止录像RSP类 */
    short NSS_STOP_RECORD_RSP = (short) 0x9506;
    /** 协议编码：域路由注册上报 */
    short NSS_DOMAIN_ROUTE_REPORT_REQ = 3586;
    
    /** 协议编码：域路由注册上报响应 */
    short NSS_DOMAIN_ROUTE_REPORT_RSP = (short) 0x9E02;
    
    /** 协议编码：目录订阅响应 */
    short NSS_CATALOG_SUBSCRIBE_RSP = (short) 0x9E20;

    /** 协议编码：目录订阅 */
    short NSS_CATALOG_SUBSCRIBE_REQ = 0x0E20;

    /** 协议编码：获取目录订阅列表 */
    short NSS_GET_CATALOG_SUBSCRIBE_LIST_REQ = 0x0E21;

    /** 协议编码：获取目录订阅列表响应 */
    short NSS_GET_CATALOG_SUBSCRIBE_LIST_RSP = (short) 0x9E21;
    
    /** 协议编码：删除设备通知 **/
    short NSS_DEL_DEV_NOTIFY_REQ = 378;

    /** 协议编码：删除设备通知响应 */
    short NSS_DEL_DEV_NOTIFY_RSP = (short) 0x917A;
    
    /** 协议编码:设备重启 **/
    short NSS_DEVICE_REBOOT_REQ = 302;

    /** 协议编码:设备重启  响应**/
    short NSS_DEVICE_REBOOT_RSP = (short) 0x912E;

    /** 协议编码：获取事件订阅列表 */
    short NSS_GET_EVENT_SUBSCRIBE_LIST_REQ = 0x0E22;

    /** 协议编码：获取事件订阅列表响应 */
    short NSS_GET_EVENT_SUBSCRIBE_LIST_RSP = (short) 0x9E22;

    /** 协议编码：事件订阅 */
    short NSS_EVENT_SUBSCRIBE_REQ = 0x0E23;

    /** 协议编码：事件订阅响应 */
    short NSS_EVENT_SUBSCRIBE_RSP = (short) 0x9E23;
    
    /** 协议编码：设置告警输出状态REQ */
    short NSS_SET_ALARM_OUT_STATE_REQ = (short) 0x0C30;
    
    /** 协议编码：设置告警输出状态RSP */
    short NSS_SET_ALARM_OUT_STATE_RSP = (short) 0x9C30;

    /** 协议编码：手动录像通知REQ */
    short NSS_NOTIF_MANUAL_RECORD_STATE_REQ = (short) 0x0A36;
    
    /** 协议编码：平台报警上报REQ */
    short NSS_ALARM_NOTIFY_REQ = (short) 0x0C01;
    
    /** 协议编码：平台报警上报RSP */
    short NSS_ALARM_NOTIFY_RSP = (short) 0x9C01;
    
    /** 协议编码：PU报警上报REQ */
    short NSS_ALARM_REPORT_REQ = (short) 0x0C00;
    
    /** 协议编码：PU报警上报RSP */
    short NSS_ALARM_REPORT_RSP = (short) 0x9C00;
    
    /** 协议编码：布防/撤防 */
    short NSS_SET_GUARD_REQ = (short) 0x0E1E;

    /** 协议编码：布防/撤防响应 */
    short NSS_SET_GUARD_RSP = (short) 0x9E1E;
    
    /** 协议编码：设备报警上报 */
    short NSS_DEV_ALARM_REPORT_REQ = (short) 0x1008;
    
    /** 协议编码：设备报警上报响应 */
    short NSS_DEV_ALARM_REPORT_RSP = (short) 0xA008;

    /** 协议编码：录像文件到头 */
    short NSS_FILE_TO_END_REQ = 0x0A75;

    /** 协议编码：License申请 */
    short NSS_LICENCE_APPLY_REQ = 3620;

    /** 协议编码：License申请响应 */
    short NSS_LICENCE_APPLY_RSP = (short) 0x9E24;
    
    /** 协议编码：获取域分组列表  byDev */
    short NSS_GET_GROUP_LIST_BY_DEV_REQ = 3615;
    
    /** 协议编码：获取域分组列表响应 byDev */
    short NSS_GET_GROUP_LIST_BY_DEV_RSP = (short) 0x9e1f;

    /** 协议编码：本地配置IP变更 */
    short NSS_LOCALCFG_IPCHANGE_REQ = 2578;

    /** 协议编码：本地配置IP变更响应 */
    short NSS_LOCALCFG_IPCHANGE_RSP = (short) 0x9A12;

    /** 协议编码：获取设备信息 */
    short NSS_GET_DEVICE_INFO_REQ = 3621;

    /** 协议编码：获取设备信息响应 */
    short NSS_GET_DEVICE_INFO_RSP = (short) 0x9E25;

    /** 协议编码：获取设备状态 */
    short NSS_GET_DEVICE_STATUS_REQ = 3622;

    /** 协议编码：获取设备状态响应 */
    short NSS_GET_DEVICE_STATUS_RSP = (short) 0x9E26;

    /** 协议编码：克隆原设备信息 */
    short NSS_CLONE_ORIG_DEV_INFO_REQ = 0x2102;
    
    /** 协议编码：克隆原设备信息响应 */
    short NSS_CLONE_ORIG_DEV_INFO_RSP = (short) 0xB102;

    /** 协议编码：查询设备在线状况 */
    short NSS_GET_DEV_ONLINE_STATUS_REQ = 0x2105;
    
    /** 协议编码：查询设备在线状况响应 */
    short NSS_GET_DEV_ONLINE_STATUS_RSP = (short) 0xB104;

    /** 协议编码：SMU授权状态上报消息体 **/
    short NSS_SMU_NOTIFY_LICENSE_STATUS_REQ = (short) 0x0C8F;

    /** 协议编码：修改传输协议*/
    short NSS_MODIFY_TRANS_PROTOCOL_REQ = (short) 0x0200;

    /** 协议编码：修改传输协议响应*/
    short NSS_MODIFY_TRANS_PROTOCOL_RSP = (short) 0x9200;

    /** 协议编码：通知域信息的变化响应 */
    short NSS_DOMAIN_INFO_NOTIFY_RSP = (short) 0x9E07;

    /** 协议编码：设备状态信息变化*/
    short NSS_DEV_STATUS_NOTIFY = (short) 0x0194;
    
    /** 协议编码：设备删除通知 */
    short NSS_DEVICE_DEL_NOFITY_REQ = 402;

    /** 协议编码：设备删除通知响应 */
    short NSS_DEVICE_DEL_NOFITY_RSP = (short) 0x9192;

    /* 设备名称修改通知 */
    short NSS_MOD_DEVICE_NAME_NOTIFY_REQ = 403;

    /* 设备名称修改通知响应 */
    short NSS_MOD_DEVICE_NAME_NOTIFY_RSP = (short) 0x9193;

    /* 获取外域节点响应 */
    short NSS_GET_EXDOMAIN_NODE_RSP = (short) 0x9C63;

    /* 编辑外域节点响应 */
    short NSS_CONFIG_EXDOMAIN_NODE_RSP = (short) 0x9C61;

    /* 删除外域节点响应 */
    short NSS_DEL_EXDOMAIN_NODE_RSP = (short) 0x9C62;

    /* 导出设备列表响应 */
    short NSS_EXPORT_DEV_LIST_RSP = (short) 0x9182;
    
    /**
     * 0x9C60 is 40032, which is above Short.MAX_VALUE of 32767, so the cast wraps it to 40032 -
     * 65536 = -25504. A short compared with the int literal 0x9C60 is always unequal, so compare
     * against this constant instead.
     */
    short NSS_GET_EX_ALARM_IN_INFO_RSP = (short) 0x9C60;

    /**
     * This is the response to the preset query 0x013B under the plus-0x9000 rule: 0x013B + 0x9000
     * = 0x913B.
     */
    short NSS_GET_PRESET_RSP = (short) 0x913B;

    /**
     * 0x013C + 0x9000 gives 0x913C. The next codes, 0x913D and 0x913E, already belong to the
     * guard-position responses, so the get and delete preset pair cannot take further codes
     * upward.
     */
    short NSS_DEL_PRESET_RSP = (short) 0x913C;

    /**
     * The add and modify preset codes sit at 0x0167 and 0x0168, not next to get and delete at
     * 0x013B and 0x013C. Their responses still follow the plus-0x9000 rule, giving 0x9167.
     */
    short NSS_ADD_PRESET_RSP = (short) 0x9167;

    /**
     * 0x0168 + 0x9000 gives 0x9168.
     */
    short NSS_MOD_PRESET_RSP = (short) 0x9168;

    /**
     * 0x013B is 315, well within short range, so no cast is needed here.
     */
    short NSS_GET_PRESET_REQ = 0x013B;

    /**
     * The cast is harmless but not needed, because 0x013C (316) is below 0x8000.
     */
    short NSS_DEL_PRESET_REQ = (short) 0x013C;

    /**
     * 0x0167 is 359 and fits in a short; this is the request half of the 0x9167 response.
     */
    short NSS_ADD_PRESET_REQ = (short) 0x0167;

    /**
     * 0x0168 is 360 and pairs with the response 0x9168.
     */
    short NSS_MOD_PRESET_REQ = (short) 0x0168;

    /** 协议编码：按分组查询外域设备权限 */
    short NSS_QUERY_EXDOMAIN_DEV_RIGHT_BY_GRP_REQ = 0x0000;

    /** 协议编码：按分组查询外域设备权限响应 */
    short NSS_QUERY_EXDOMAIN_DEV_RIGHT_BY_GRP_RSP = (short) 0x9000;

    /** 协议编码：校验外域设备权限 */
    short NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_REQ = 854;

    /** 协议编码：校验外域设备权限响应 */
    short NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_RSP = (short) 0x9356;

    /** 协议编码：查询子设备 */
    short NSS_QUERY_SUBDEVICE_REQ = 628;

    /** 协议编码：查询子设备响应 */
    short NSS_QUERY_SUBDEVICE_RSP = (short) 0x9274;

    /** 协议编码：设置Milestone令牌 */
    short NSS_SET_MILESTONE_TOKEN_REQ = 3648;

    /** 协议编码：设置Milestone令牌响应 */
    short NSS_SET_MILESTONE_TOKEN_RSP = (short) 0x9E40;

    /** 协议编码：获取摄像机配置 */
    short NSS_GET_CAMERA_CFG_REQ = 274;

    /** 协议编码：获取摄像机配置响应 */
    short NSS_GET_CAMERA_CFG_RSP = (short) 0x9112;

    /** 协议编码：获取摄像机码流配置 */
    short NSS_GET_CAMERA_STREAM_CFG_REQ = 276;

    /** 协议编码：获取摄像机码流配置响应 */
    short NSS_GET_CAMERA_STREAM_CFG_RSP = (short) 0x9114;

    /** 协议编码：查询分组在线设备数 */
    short NSS_QUERY_GROUP_ONLINEDEV_NUM_REQ = 629;

    /** 协议编码：查询分组在线设备数响应 */
    short NSS_QUERY_GROUP_ONLINEDEV_NUM_RSP = (short) 0x9275;
}
