// Stand-in for the in-house CSP run-log SDK, which can't be had: the log-level callback interface.
package com.huawei.csp.runlog.sdk.level.inter;

/**
 * Callback that applies a log level requested from the console.
 */
public interface ILogLevelHandler
{
    /**
     * Sets the level for the named service; returns true when it was applied.
     */
    boolean setLogLevel(String serviceName, String logLevel);
}
