/*
 * Applies runtime log-level change requests. A blank level is rejected, a request naming another
 * service returns false, and a request for this service sets the parsed level on both the run
 * logger and the default debug logger.
 */
package com.huawei.pcg.sys.init;

import com.huawei.csp.csejsdk.common.utils.ServiceUtils;
import com.huawei.csp.runlog.sdk.level.inter.ILogLevelHandler;
import com.huawei.pcg.common.logger.MyLogger;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志级别调整
 */
public class LogLevelHandlerImpl implements ILogLevelHandler
{
    private static final Logger log = LoggerFactory.getLogger(LogLevelHandlerImpl.class);
    
    @Override
    public boolean setLogLevel(String serviceName, String logLevel)
    {
        if (StringUtils.isBlank(logLevel))
        {
            log.error("logLevel is null or empty.");
            return false;
        }
        // The service name is compared exactly, so a name that differs only in case returns false.
        // A null serviceName also returns false.
        if (ServiceUtils.getServiceName().equals(serviceName))
        {
            // 需修改的日志级别
            Level level = Level.toLevel(logLevel);
            // log4j's toLevel falls back to DEBUG for an unrecognized string such as "verbose", so
            // any non-blank level for this service ends in true.
            MyLogger runLogger = MyLogger.getLogger("runLogger");
            MyLogger debugLogger = MyLogger.getLogger();
            runLogger.setLevel(level);
            debugLogger.setLevel(level);
            log.info("Log level set to {} successful", level);
            return true;
        }
        return false;
    }
}
