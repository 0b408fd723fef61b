/*
 * Shared string constants for log configuration. They cover XML element names used with
 * nss_net.xml, property keys prefixed pcg.logback, a timestamp pattern, and default values for the
 * local address and the SFTP port. Interface fields are implicitly public static final.
 */
package com.huawei.pcg.sys.node;

/**
 * 日志配置相关常量
 */
public interface LogConfigConstants
{
    String LOG_TYPE_RUN = "run";
    String NET_ELEMENT_ID = "NetElementID";
    String DATE_PATTERN = "yyyyMMddHHmmss";
    String CONF_FILE_NAME = "nss_net.xml";
    String WORK_SPACE = "WorkSpace";
    String SERVER_ADDR = "ServerAddr";
    String SERVER_PORT = "ServerPort";
    String USER_NAME = "Username";
    String PW_FIELD = "Password";
    String LOG_CFG = "LOG_CFG";
    String MODULE_NAME = "PCG";
    String PCG_CFG_FILE_NAME = "pcg.properties";
    String LOGBACK_FTPSERVER = "pcg.logback.ftpServer";
    String LOGBACK_FTPPORT = "pcg.logback.ftpPort";
    String LOGBACK_FTPUSER = "pcg.logback.ftpUser";
    String LOGBACK_FTPPWD = "pcg.logback.ftpPwd";
    String LOGBACK_FTPPWD_IV = "pcg.logback.iv";
    String LOGBACK_PATH = "pcg.logback.path";
    String PCG_IP_VALUE = "127.0.0.1";
    /**
     * Port 22 is the standard SSH/SFTP port. It is held as a string, like the other values here.
     */
    String LOGBACK_FTPPORT_VALUE = "22";
}
