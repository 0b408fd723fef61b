/*
 * Extends log4j's Logger so that messages follow a fixed layout. The static getLogger methods pass
 * MyLoggerFactory to log4j, so a name first registered through them yields a MyLogger and the cast
 * succeeds; log4j returns an already existing logger as it is, so a name first created without
 * this factory would fail the cast. The debug, info and error overloads build "MethodName,
 * optional ResultCode, Message" text through buildLogMessage and write it to this logger's own
 * category. writeRunInfoLog and writeRunErrLog build an operation line and send it to the run
 * logger category instead. Each write records its target in LoggerManager's runLogger flag.
 */
package com.huawei.pcg.common.logger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class MyLogger extends Logger {
    private static MyLoggerFactory myFactory = new MyLoggerFactory();
    private static final String MODULE_TYPE= "PCG";

    protected MyLogger(String name) {
        super(name);
    }

    public static MyLogger getLogger()
    {
        // Uses the debugLogger category and follows the same factory rule as the named overload.
        return (MyLogger) Logger.getLogger(LogModule.DEBUG_LOGGER, myFactory);
    }

    public static MyLogger getLogger(String name)
    {
        return (MyLogger) Logger.getLogger(name, myFactory);
    }


    /**
     * Generate the 'Debug' format logs
     */
    public void debug(String methodName, String resultCode, String message)
    {
        // The buffer is only built when DEBUG is enabled, so discarded messages cost no
        // formatting.
        if (isDebugEnabled())
        {
            StringBuffer logMessage = buildLogMessage(methodName, resultCode, message);
            writeLog(Level.DEBUG, logMessage, null);
        }
    }

    public void debug(String methodName, String message)
    {
        if (isDebugEnabled())
        {
            StringBuffer logMessage = buildLogMessage(methodName, null, message);
            writeLog(Level.DEBUG, logMessage, null);
        }
    }

    /**
     * Generate the 'Info' format logs
     */
    public void info(String methodName, String resultCode, String message)
    {
        if (isInfoEnabled())
        {
            StringBuffer logMessage = buildLogMessage(methodName, resultCode, message);
            writeLog(Level.INFO, logMessage, null);
        }
    }

    public void info(String methodName, String message)
    {
        if (isInfoEnabled())
        {
            StringBuffer logMessage = buildLogMessage(methodName, null, message);
            writeLog(Level.INFO, logMessage, null);
        }
    }


    public void error(String methodName, String resultCode, String message, Throwable t)
    {
        // The error overloads check no level first; the message is always built, and level
        // filtering happens inside the log call.
        StringBuffer logMessage = buildLogMessage(methodName, resultCode, message);
        writeLog(Level.ERROR, logMessage, t);
    }

    public void error(String methodName, String message, Throwable t)
    {
        StringBuffer logMessage = buildLogMessage(methodName, null, message);
        writeLog(Level.ERROR, logMessage, t);
    }

    public void error(String methodName, Throwable t)
    {
        // The message text is taken from t.getMessage(), so t must not be null; a throwable
        // without a message is logged as "Message:null".
        StringBuffer logMessage = buildLogMessage(methodName, null, t.getMessage());
        writeLog(Level.ERROR, logMessage, t);
    }

    /**
     * Generate the 'Error' format logs
     */
    public void error(String methodName, String resultCode, String message)
    {
        StringBuffer logMessage = buildLogMessage(methodName, resultCode, message);
        writeLog(Level.ERROR, logMessage, null);
    }

    /**
     * Build the log message
     *
     * @param methodName
     *            the name of the function offering
     * @param resultCode
     *            the offering place's return code
     * @param message
     *            the log message
     * @return the log message in a standard format
     */
    private StringBuffer buildLogMessage(String methodName, String resultCode, String message)
    {
        StringBuffer logMessage = new StringBuffer();

        logMessage.append("MethodName:").append(methodName);
        logMessage.append(", ");

        // The result code segment is dropped when it is null or empty: ("start", "", "ok") gives
        // "MethodName:start, Message:ok", while ("start", "0", "ok") gives "MethodName:start,
        // ResultCode:0, Message:ok".
        if(null != resultCode && resultCode.length() > 0)
        {
            logMessage.append("ResultCode:").append(resultCode);
            logMessage.append(", ");
        }

        logMessage.append("Message:").append(message);

        return logMessage;
    }
    /**
     * operationcontent:Operation Type+specific content
     * */
    public void writeRunErrLog(
            String optContent,
            boolean isSuccess,
            String authDes,
            Throwable e)
    {
        String logMessage = appendRunLog(optContent, isSuccess, authDes);
        writeLog(LogModule.RUN_LOGGER, Level.ERROR, logMessage, e);
    }

    public void writeRunInfoLog(
            String optContent,
            boolean isSuccess,
            String authDes)
    {
        String logMessage = appendRunLog(optContent, isSuccess, authDes);
        writeLog(LogModule.RUN_LOGGER, Level.INFO, logMessage, null);
    }

    private String appendRunLog(String optContent,boolean isSuccess, String authDes){
        // Example: optContent "query", isSuccess true, authDes "ok" gives "PCG, query, success |
        // ok"; a null part is appended as "null".
        String res = (isSuccess)?"success":"fail";
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("PCG").append(", ")
                  .append(optContent).append(", ")
                  .append(res).append(" | ").append(authDes);
        return logMessage.toString();
    }
    private void writeLog(
            String logger,
            Priority level,
            Object logMessage,
            Throwable t)
    {
        LoggerManager.getInstance().setRunLogger(true);
        // The category is looked up without the factory, so here a plain log4j Logger is enough.
        // Passing this class name as the caller FQCN lets location-aware layouts skip MyLogger's
        // own frames and report the calling code.
        Logger.getLogger(logger).log(this.getClass().getName(), level,
                logMessage, t);
    }

    private void writeLog(Priority level, Object logMessage,
                          Throwable t)
    {
        LoggerManager.getInstance().setRunLogger(false);
        // Logs through this logger's own category, with the same FQCN handling as the run-logger
        // path.
        super.log(this.getClass().getName(), level, logMessage, t);
    }
}
