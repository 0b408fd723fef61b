/*
 * Turns each log4j appender error into a failure record in LoggerManager: logging is marked off,
 * the error count is set to 2, and the log file in trouble is recorded. The file chosen depends on
 * the run-logger flag. The message-only and exception variants set that flag by searching the text
 * for "runLogger" or "run", while the event variant keeps the flag from before.
 */
package com.huawei.pcg.common.log;

import com.huawei.pcg.common.logger.LoggerManager;
import com.huawei.pcg.sys.conf.Pcg;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 
 * log4j 错误输出处理类 出错时记录日志状态及出错的日志文件
 * 
 */
public class OnlyOnceErrorHandler implements ErrorHandler {

    public OnlyOnceErrorHandler() {
    }

    public void setLogger(Logger logger) {
    }

    public void activateOptions() {
    }

    public void error(String message, Exception e, int errorCode) {
        LoggerManager.getInstance().setLogStatus(false);
        LoggerManager.getInstance().setErrorCount(2);
        // The match is by substring, so any exception message containing "run" anywhere marks the
        // run log.
        if (e != null && e.getMessage() != null && e.getMessage().contains("run")) {
            LoggerManager.getInstance().setRunLogger(true);
        } else {
            LoggerManager.getInstance().setRunLogger(false);
        }
        setLogReacordFile();
    }

    public void error(String message, Exception e, int errorCode,
            LoggingEvent event) {
        LoggerManager.getInstance().setLogStatus(false);
        LoggerManager.getInstance().setErrorCount(2);
        setLogReacordFile();
    }

    public void error(String message) {
        LoggerManager.getInstance().setLogStatus(false);
        LoggerManager.getInstance().setErrorCount(2);
        if (message.contains("runLogger")) {
            LoggerManager.getInstance().setRunLogger(true);
        } else {
            LoggerManager.getInstance().setRunLogger(false);
        }
        setLogReacordFile();
    }

    public void setAppender(Appender appender) {
    }

    public void setBackupAppender(Appender appender) {
    }

    /**
     * Records Pcg's run log file when the flag is set, and the debug log file otherwise.
     */
    private void setLogReacordFile() {
        if (LoggerManager.getInstance().isRunLogger()) {
            LoggerManager.getInstance().setLogRecordFile(Pcg.getRunLoggerFile());
        } else {
            LoggerManager.getInstance().setLogRecordFile(
                    Pcg.getDebugLoggerFile());
        }
    }
}
