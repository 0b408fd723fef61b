/*
 * Runs a periodic log-health check on one scheduler thread and raises or clears
 * ALARM_PCG_LOG_RECORD_FAIL through PropertiesAlarmManager. getInstance fixes the sender and log
 * files once, and runLogStatusCheckTask starts the schedule.
 */
package com.huawei.pcg.sys.alarm;

import com.huawei.pcg.common.logger.LoggerManager;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SysAlarmExecutor {
    private static SysAlarmExecutor instance ;

    private AlarmMsgSender sender;

    private File runLoggerFile;

    private File debuggerLoggerFile;


    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();


    /**
     * 触发日志状态查询定时任务
     *
     * @param logStatusCheckInterval 日志检测间隔（秒）
     */
    public void runLogStatusCheckTask(long logStatusCheckInterval) {
        // The first check runs immediately, then one every interval seconds. Each call adds
        // another repeating task to the same single thread.
        scheduledExecutorService.scheduleAtFixedRate(new SysAlarmExecutor.LogRecordStatusCheckTask(), 0, logStatusCheckInterval, TimeUnit.SECONDS);
    }

    /**
     * 日志告警定时任务
     */
    private class LogRecordStatusCheckTask implements Runnable {

        @Override
        public void run() {
            File logRecordFile = LoggerManager.getInstance().getLogRecordFile();
            if (LoggerManager.getInstance().isLogStatus()) {
                if(LoggerManager.getInstance().isRunLogger()){
                    logRecordFile = runLoggerFile;
                }else{
                    logRecordFile = debuggerLoggerFile;
                }
                // 错误计数未归零前不恢复日志告警
                if (LoggerManager.getInstance().getErrorCount() > 0) {
                    // One error is forgiven per healthy tick. For example, with errorCount 3 and a
                    // 10-second interval, the clear is sent no sooner than the fourth healthy
                    // tick, about 30 seconds later.
                    LoggerManager.getInstance().setErrorCount(LoggerManager.getInstance().getErrorCount() - 1);
                } else {
                    PropertiesAlarmManager.getInstance(sender).processSysAlarm("ALARM_PCG_LOG_RECORD_FAIL","0",logRecordFile);
                }
            }else {
                //产生日志告警
                PropertiesAlarmManager.getInstance(sender).processSysAlarm("ALARM_PCG_LOG_RECORD_FAIL","1",logRecordFile);
                // Marks the status healthy after raising, so the following ticks go through the
                // countdown and clear path.
                LoggerManager.getInstance().setLogStatus(true);
            }
        }
    }
    public static SysAlarmExecutor getInstance(AlarmMsgSender sender,File runLoggerFile, File debuggerLoggerFile) {

        // Only the first call's sender and files are kept; later arguments are ignored.
        if (null == instance) {
            instance = new SysAlarmExecutor();
            instance.sender = sender;
            instance.debuggerLoggerFile = debuggerLoggerFile;
            instance.runLoggerFile = runLoggerFile;
        }
        return instance;
    }

}
