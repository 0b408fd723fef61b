/*
 * Names the log4j logger categories and constants used by the logging code; the interface and
 * heartbeat names point at the run logger rather than at categories of their own.
 */
package com.huawei.pcg.common.logger;

/**
 * 
 * 日志模块
 * 
 */
public interface LogModule
{
    public static final String SECURITY_LOGGER = "securityLogger";
    
    public static final String RUN_LOGGER = "runLogger";
    
    public static final String INTERFACE_LOGGER = RUN_LOGGER;
    
    public static final String HB_LOGGER = RUN_LOGGER;
    
    public static final String MOD_LOG = "LOG";
    
    public static final int LOG_SEQ = 99999;
    
    public final static String DEBUG_LOGGER = "debugLogger";
}
