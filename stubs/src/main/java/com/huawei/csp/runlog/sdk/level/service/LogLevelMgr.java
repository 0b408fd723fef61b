// Stand-in for the in-house CSP run-log SDK, which can't be had: keeps the log-level handler and
// lets the console call it.
package com.huawei.csp.runlog.sdk.level.service;

import com.huawei.csp.runlog.sdk.level.inter.ILogLevelHandler;

import org.apache.log4j.Logger;

/**
 * Holds the service's log-level handler.
 */
public final class LogLevelMgr
{
    private static final Logger LOGGER = Logger.getLogger(LogLevelMgr.class);

    private static volatile ILogLevelHandler handler;

    private LogLevelMgr()
    {
    }

    /**
     * Registers the handler that later level requests are passed to.
     */
    public static void setLogLevelHandler(ILogLevelHandler logLevelHandler)
    {
        handler = logLevelHandler;
        LOGGER.info("Log level handler set: " + logLevelHandler);
    }

    /**
     * Console side: passes a level request to the registered handler. Returns the handler's
     * answer, or false when no handler is registered.
     */
    public static boolean setLogLevel(String serviceName, String logLevel)
    {
        ILogLevelHandler current = handler;
        if (current == null)
        {
            LOGGER.warn("No log level handler registered, level " + logLevel + " for " + serviceName + " ignored");
            return false;
        }
        boolean applied = current.setLogLevel(serviceName, logLevel);
        LOGGER.info("Log level " + logLevel + " for " + serviceName + (applied ? " applied" : " refused"));
        return applied;
    }
}
