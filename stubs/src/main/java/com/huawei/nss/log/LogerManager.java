// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.log;

import org.apache.log4j.Logger;

/**
 * The NSS library's log, written through log4j.
 */
public final class LogerManager
{
    private static final LogerManager INSTANCE = new LogerManager();

    private final Logger logger = Logger.getLogger("com.huawei.nss");

    private LogerManager()
    {
    }

    public static LogerManager getInstance()
    {
        return INSTANCE;
    }

    public void writeNssInfoMessage(String message)
    {
        logger.info(message);
    }

    public void writeNssErrorMessage(String message, Throwable t)
    {
        logger.error(message, t);
    }
}
