/*
 * Holds process-wide logging state in one lazily created instance: an on/off flag, a record file,
 * an error counter that starts at ERROR_COUNT, and a flag that MyLogger sets to true before each
 * run-logger write and to false before each write to its own category.
 */
package com.huawei.pcg.common.logger;

import java.io.File;

/**
 * 
 * 日志管理类，存放日志的状态，以及全局的日志对象
 * 
 */
public final class LoggerManager
{
    public static final int ERROR_COUNT = 2;
    
    private static LoggerManager instance = null;
    
    private boolean logStatus = true;
    
    private File logRecordFile;
    
    /**
     * Reflects the target of the most recent MyLogger write: true for the run logger, false for
     * the logger's own category.
     */
    private boolean runLogger;
    
    private int errorCount = ERROR_COUNT;
    
    private LoggerManager()
    {
    }
    
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LoggerManager getInstance()
    {
        if (null == instance)
        {
            instance = new LoggerManager();
        }
        
        return instance;
    }
    
    public boolean isLogStatus()
    {
        return logStatus;
    }
    
    public void setLogStatus(boolean logStatus)
    {
        this.logStatus = logStatus;
    }
    
    public boolean isRunLogger()
    {
        return runLogger;
    }
    
    public void setRunLogger(boolean runLogger)
    {
        this.runLogger = runLogger;
    }
    
    public int getErrorCount()
    {
        return errorCount;
    }
    
    public void setErrorCount(int errorCount)
    {
        this.errorCount = errorCount;
    }
    
    /**
     * 返回 logRecordFile
     * 
     * @return logRecordFile
     */
    public File getLogRecordFile()
    {
        return logRecordFile;
    }
    
    /**
     * 设置 logRecordFile
     * 
     * @param logRecordFile
     *            logRecordFile
     */
    public void setLogRecordFile(File logRecordFile)
    {
        this.logRecordFile = logRecordFile;
    }
}
