package com.huawei.pcg.common.constants;

/**
 * 类功能说明
 * 公用的常量信息 
 */
public interface DomainExternConstant
{
    /**
     * 域管理组件名称
     */
    String DOMAIN_EXTERN_MANAGE = "DOMAIN_EXTERN";
    
    /**
     * 外域管理服务名
     */
    String DOMAIN_SERVER_NAME = "DomainExternService";
    
    /***************************************************************************************
     * 连接域的配置信息
     ****************************************************************************************/
    /**
     * 域配置信息
     */    
    String DOMAIN_EXTERN_INFO = "/DOMAIN_EXTERN_INFO";
    
    /**
     * 域名称
     */    
    String DOMAIN_NAME = DOMAIN_EXTERN_INFO + "/DOMAIN_NAME";
    
    /**
     * 外域编码
     */    
    String CONN_DOMAIN_CODE = DOMAIN_EXTERN_INFO + "/CONN_DOMAIN_CODE";
    
    /**
     * 设备国标码
     */    
    String DEV_CODE = "MESSAGE/CV_CONTENT/DEV_INFO/DEV_CODE";
    /**
     * 连接的用户编码
     */    
    String CONN_USER_CODE = DOMAIN_EXTERN_INFO + "/CONN_USER_CODE";
    
    /**
     * 连接的用户密码
     */    
    String CONN_USER_PWD = DOMAIN_EXTERN_INFO + "/CONN_USER_PASSWORD";
    
    /**
     * 媒体流加密方式
     */    
    String ENCRYPTION_TYPE = DOMAIN_EXTERN_INFO + "/ENCRYPTION_TYPE";
     
    /**
     * 是否需要注册
     */    
    String NEED_REGISTER = DOMAIN_EXTERN_INFO + "/NEED_REGISTER";
    
    /**
     * 编租方式
     */    
    String ENCODE_TYPE = DOMAIN_EXTERN_INFO + "/ENCODE_TYPE";
    
    /**
     * 域的 IP地址
     */    
    String CONN_IP = DOMAIN_EXTERN_INFO + "/CONN_IP";
    
    /**
     * 域的端口
     */    
    String CONN_PORT = DOMAIN_EXTERN_INFO + "/CONN_PORT";
    
    /**
     * 域级别
     */    
    String DOMAIN_LEVEL = DOMAIN_EXTERN_INFO + "/DOMAIN_LEVEL";
    
    
    /**
     * 已经分配了的最大会话数
     */
    int SUM_MAX_SESSION = 1024;
    
    /**
     * 最大会话数，用于分配唯一编号
     */
    String MAX_SESSION = DOMAIN_EXTERN_INFO + "/MAX_SESSION";
    
    /**
     * 域协议
     */    
    String PROTOCOL_TYPE = DOMAIN_EXTERN_INFO + "/PROTOCOL_TYPE";
    
    /**
     * 域ID
     */    
    String DOMAIN_ID = DOMAIN_EXTERN_INFO + "/DOMAIN_ID";
    
    
    /**
     * 外域设备列表信息
     */    
    String EXDOMAIN_LIST = "/EXDOMAIN_LIST";
    
    /**
     * 外域设备信息
     */    
    String EXDOMAIN_INFO = EXDOMAIN_LIST + "/EXDOMAIN_INFO";
    
    
    /**
     * 外域设备编号
     */    
    String DOMAIN_CODE = EXDOMAIN_INFO + "/DOMAIN_CODE";
    
    /**
     * 外域设备状态
     */    
    String DOMAIN_STATUS = EXDOMAIN_INFO + "/DOMAIN_STATUS";
    
    //连接域配置信息中连接域的密码最大长度
    int CONN_USER_PWD_MAX_LENGTH = 32;
    
    //连接域配置信息中连接域的密码最小长度
    int CONN_USER_PWD_MIN_LENGTH = 8;
}
