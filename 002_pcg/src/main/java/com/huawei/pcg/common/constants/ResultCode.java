package com.huawei.pcg.common.constants;

/**
 * Abstract class of return value
 * 
 */
public interface ResultCode
{
    /*
     * 通用结果码
     */

    /**
     * Success result
     */
    String SUCCESS = "0";

    /**
     * 业务层返回0
     */
    int IVS_SUCCESS = 0;

    /**
     * Failure result
     */
    String FAILURE = "1";

    /**
     * 消息参数非法
     */
    String PARAMETER_ILLEGAL = "2";

    /**
     * 读配置文件失败
     */
    String READ_CONFIG_FILE_FAILED = "3";

    /**
     * 认证失败，返回401
     */
    String UNAUTHORIZED = "401";

    /**
     * 消息请求非法
     */
    String ILLEGAL_MSG_REQ = "5000";

    /**
     * 消息XML解析失败
     */
    String XML_PARSE_FAIL = "5001";

    /**
     * 数据不存在
     */
    String NO_DATA_FOUND = "5003";

    /**
     * DB read/insert/update/delete 错误
     */
    String DB_ERROR = "5005";

    /**
     * Server异常
     */
    String SERVER_EXCEPTION = "5007";

    /**
     * IO异常
     */
    String IO_EXCEPTION = "5008";

    /**
     * 文件操作错误
     */
    String FILE_OPERATIONS_ERROR = "5010";

    /**
     * CU用户的user数量验证错误
     */
    String OVER_LOAD_LIMIT = "5017";

    /**
     * DK 等待极简网关回复讯息超时
     */
    String WAITING_FOR_RSP_TIMEOUT = "7004";

    /**
     * 消息传输监听器不存在
     */
    String MESSAGE_TRANSFER_LISTENER_NOT_EXIST = "8000";

    /**
     * 终端发起取流文件不存在
     */
    String NO_INVITE_EXIST = "111049";

    /*
     * 域间相关结果码
     */

    /**
     * 域间没有打开过
     */
    String EXTERN_DOMAIN_IS_NOT_EXIST = "112045";

    /**
     * 当前请求响应或者订阅同步消息响应或者订阅同步消息通知中未携带请求方域编码
     */
    String EXTERN_DOMAIN_RSPMSG_IS_EMPTY = "112001";

    /**
     * 设备不支持对端域的域编码发起开启域间
     */
    String EXTERN_DOMAIN_DEVICE_NOT_SUPPORT = "112002";

    /**
     * 当前域没有配置向对端域开启域间的入口协议
     */
    String DOMAIN_PROTOCOL_IS_NOT_EXIST = "112003";

    /**
     * 对端域当前不在线
     */
    String EXTERN_DOMAIN_IS_NOT_ONLINE = "112005";

    /**
     * 本域作为接收方，发送域间消息给SCC出现异常（主要是socket层面的异常）
     */
    String SEND_MESSAGE_TO_SCC_FAIL = "112018";

    /**
     * 请求发起接口中异步总线对象不存在
     */
    String ASYNCCONTEXT_IS_NOT_EXIT = "112019";
    /**
     * 域间码值与携带的分享码值不一致，生成分享只支持一个域分享/添加分享
     */
    String SHARE_CODE_NOT_EQUALS_EXTERN_CODE = "112020";
    /**
     * 生成分享：如果是同一级的域级联，携带的分享码和接受方设备对应的接入域一致或和当前域
     * ，携带的分享码和接受方设备对应的接入域及当前域均不一致
     */
    String SHARE_CODE_NOT_EQUALS_RE_PROTAL_DOMAIN_CODE = "112021";
    /**
     * 域间分享-生成分享-分享码值错误
     */
    String SHARE_CODE_ILLEGAL = "119108135";

    /**
     * 域间分享-添加其他分享设备移除列表中含有已经分享的设备
     */
    String ADD_DEV_ID_LIST_CONTAINS_SHARE_DEV_ID = "112022";

    /**
     * 域间分享-生成单台设备分享-分享设备与已分享设备是同一台设备
     */
    String SAME_DEV_SHARE_REPEAT_SHARE = "112023";

    /**
     * 域间分享-生成分享时，码值类型与域间码值类型不匹配
     */
    String CONN_CODE_TYPE_NOT_MATCH = "112024";

    /**
     * 域间分享-分享设备不属于连接方域拥有的设备类型
     */
    String DEV_TYPE_NOT_CONTAINS_SHARE_DEV_TYPE = "112025";

    /**
     * 域间分享-分享设备名称长度大于80
     */
    String SHARE_DEV_NAME_LENGTH_GREAT_THAN_80 = "112026";

    /**
     * 域间分享-连接方域编码长度大于32
     */
    String CONN_DOMAIN_CODE_MAX_LENGTH = "112027";

    /**
     * 域间分享-分享设备厂商长度大于64
     */
    String SHARE_DEV_MANUFACTURE_MAX_LENGTH = "112028";

    /**
     * 域间分享-分享设备安装地址长度大于64
     */
    String INSTALL_ADDRESS_MAX_LENGTH = "112029";

    /**
     * 域间分享-分享设备对应的接入域长度大于32
     */
    String DEV_EXDOMAIN_CODE_MAX_LENGTH = "112030";

    /**
     * 域间分享-生成分享-分享码值类型错误导致码值类型和当前域分享类型不一致
     */
    String DEV_IS_ONLINE_OR_OFFLINE = "112031";

    /**
     * 域间分享-原码值和原域间码值为空时抛错
     */
    String ORIGINDEVCODE_AND_ORIGINDOMAINCODE_IS_NOT_EMPTY = "112032";

    /**
     * 域间分享-分享设备归属主设备名称长度大于80
     */
    String DEV_BELONG_TO_MAIN_DEV_NAME_MAX_LENGTH = "112033";

    /**
     * 域间分享-分享设备归属设备列表数量大于512
     */
    String SHARE_DEV_NUMBER_MAX_LENGTH = "112034";

    /**
     * 域间分享-原设备码值长度大于32
     */
    String ORIGINDEVCODE_MAX_LENGTH = "112035";

    /**
     * 域间分享-分享设备归属主设备所属域编码长度大于32
     */
    String DEV_BELONG_TO_DOMAINCODE_MAX_LENGTH = "112036";

    /**
     * 域间分享-字段OriginDevCode为空
     */
    String ORIGINDEVCODE_IS_EMPTY = "112037";
    /**
     * 域间分享-本域和对域作为分享方已存在相同记录
     */
    String EXIST_SAME_SHARE_DEV = "112038";

    /**
     * 域间分享-此设备为外域分享至本域的设备，外域不允许继续分享本设备的归属设备至其他域。
     *
     */
    String EXTERN_DEV_SHARE_TO_THIS_DEV_BELONG_TO_DOMAIN = "112039";

    /**
     * 域间分享-调用CMU知识库的域间分享查询外域分享数据的原始分享记录的数据不存在
     */
    String EXTERN_DEV_ORIGIN_RECORD_IS_NOT_EXSIT = "112040";
    /**
     * 域间分享-取消分享-被取消分享的数据在数据库中不存在
     */
    String SHARE_RECORD_IS_NOT_EXIST_IN_DB = "112041";

    /**
     * 域间分享-取消分享-其他用户正在操作此分享
     */
    String OTHER_USER_OPERATING_THIS_EXTERN_SHARE = "112042";

    /**
     * 域间分享-数据库操作异常
     */
    String DATABASE_EXCEPTION = "112043";
    /**
     * 域间分享-发送订阅报警消息是报警编码不存在应答错误码
     */
    String ALARM_TYPE_ERROR = "113650";

    /**
     * 上报24小时移动侦测/视频遮挡/视频丢失到极简网关失败
     */
    String GUARD_CMD_TO_SIP_ERROR = "114001";

    /**
     * 向极简网关发布电子巡航信息错误
     */
    String TELE_BOOT_TO_SIP_ERROR = "114002";

    /*
     * PTZ消息错误响应码
     */
    /**
     * cu会话已关闭返回PTZ-00103
     */
    String PTZ_DEV_NOT_EXIST = "115015";
    /**
     * 终端不支持该PTZ指令PTZ-00102
     */
    String PTZ_UNSUPPORTED_OPCODE = "115020";
    /*
     * 业务接口异常码
     */

    /**
     * 请求SIP/MQTT/RTSP/MRS发送消息失败异常
     */
    String REQUEST_SEND_MESSAGE_ERROR = "117000";

    /**
     * 业务代码中创建的BYE失败异常
     */
    String SEND_BYE_ERROR = "117002";

    /**
     * 业务代码中创建的ACK失败异常
     */
    String SEND_ACK_ERROR = "117003";

    /**
     * 创建FROM或TO信息异常
     */
    String CREATE_FROM_OR_TO_ERROR = "117004";

    /**
     * 创建SDP消息异常
     */
    String SET_CONTENT_ERROR = "117005";

    /**
     * 请求创建并发送invite异常
     */
    String REQUEST_SEND_INVITE_ERROR = "117006";

    /**
     * 请求条件判断未通过异常
     */
    String CONDITION_NOT_SATISFY = "117007";

    /**
     * 参数为空异常
     */
    String PARAM_IS_NULL = "117008";

    /**
     * <p>
     * sip内部异常
     * </p>
     */
    String SIP_INSIDE_EXCEPTION = "117010";

    /**
     * 请求SIP/MQTT/RTSP发送REGISTER消息失败异常
     */
    String REQUEST_SEND_REGISTER_ERROR = "117014";

    /**
     * <p>
     * 请求SIP/MQTT/RTSP发送OPTION消息失败异常
     * </p>
     */
    String REQUEST_SEND_OPTIONES_ERROR = "117015";

    /**
     * 转发录像查询请求失败，将直接返回CU响应
     */
    String QRY_RECORD_REQUEST_DATA_FAILS = "180000";

    /** 数字预留为错误码，后续开放扩充错误码请以字母开头，防止域级联错误码与 国标错误码或者CU错误码冲突，需要区别处理 */

    /**
     * <p>
     * 本域已分享给外域设备的数量超过了限额
     * </p>
     */
    String EXCEED_EXTERN_DOMAIN_MAX_NUM = null;

    /**
     * <p>
     * 国标扩展类消息交互时的通用错误码
     * </p>
     */
    String SEND_DOMAIN_EXTERN_INFO_ERROR = null;

}
