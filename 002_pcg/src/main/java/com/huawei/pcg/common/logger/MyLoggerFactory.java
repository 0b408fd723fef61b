/*
 * Gives log4j a factory that creates MyLogger instances, so the casts in MyLogger.getLogger
 * succeed.
 */
package com.huawei.pcg.common.logger;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class MyLoggerFactory implements LoggerFactory {
    
    public Logger makeNewLoggerInstance(String name)
    {
        return new MyLogger(name);
    }
}
