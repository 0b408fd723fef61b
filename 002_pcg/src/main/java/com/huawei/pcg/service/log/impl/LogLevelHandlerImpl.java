/*
 * Applies a log level change request to two MyLogger instances, the named runLogger and the
 * default one, and reports whether it was applied. Requests with a blank level, or with a service
 * name that differs from ServiceUtils.getServiceName(), return false without changing anything.
 */
package com.huawei.pcg.service.log.impl;

import com.huawei.csp.csejsdk.common.utils.ServiceUtils;
import com.huawei.csp.runlog.sdk.level.inter.ILogLevelHandler;
import com.huawei.pcg.common.logger.MyLogger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogLevelHandlerImpl implements ILogLevelHandler {
    private static final Logger log = LoggerFactory.getLogger(LogLevelHandlerImpl.class);

    public boolean setLogLevel(String serviceName, String logLevel) {
        //判断logLevel是否为Null或者空字符串,如果是的，返回false
        if (StringUtils.isBlank(logLevel)) {
            log.error("logLevel is null or empty.");
            return false;
        }
        //与当前服务名一致，处理，否则不处理
        if (ServiceUtils.getServiceName().equals(serviceName)) {
            // log4j's Level.toLevel falls back to DEBUG for unrecognised strings, so a misspelt
            // level still returns true and sets DEBUG.
            Level level = Level.toLevel(logLevel);
            //获取Logger
            MyLogger runLogger = MyLogger.getLogger("runLogger");
            MyLogger debugLogger = MyLogger.getLogger();
            //设定日志级别-runLogger和debugLogger都需要设置
            runLogger.setLevel(level);
            debugLogger.setLevel(level);
            //打印日志
            log.info("Log level set to {} successful", level);
            return true;
        } else {
            return false;
        }

    }
}
