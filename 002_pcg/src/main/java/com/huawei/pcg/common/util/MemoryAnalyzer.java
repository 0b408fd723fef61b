/*
 * Estimates heap use as a percentage of the JVM maximum and compares it with a configured
 * threshold. getPercentageOfMemoryUsed measures the value and stores it in currentMemory.
 * isRejectMessage compares only that stored value, so it reflects the most recent measurement.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.sys.conf.Sip;

/**
 * 内存分析器
 * 
 */
public final class MemoryAnalyzer
{
    /**
     * 日志
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static final double KB = 1024.0;
    private static final double PERCENTAGE = 100.0;
    private static Runtime runtime = Runtime.getRuntime();
    /**
     * Read once at class load, in KB.
     */
    private static double maxMemory = MemoryAnalyzer.runtime.maxMemory() / MemoryAnalyzer.KB;
    /**
     * Taken from the Sip configuration once, at class load.
     */
    private static final double MEMORY_THRESHOLD = Sip.getMemoryThreshold();
    /**
     * Stays 0.0 until the first measurement, so before then isRejectMessage reports below
     * threshold for any positive threshold.
     */
    private static double currentMemory = 0.0;

    /**
     * 私有构造方法<br/>
     */
    private MemoryAnalyzer()
    {
    }

    /**
     * 比较当前内存使用百分比与内存阈值，大于0表示超出阈值
     * 
     * @return
     */
    public static int isRejectMessage()
    {
        // Double.compare gives a positive value above the threshold, 0 at it, and a negative value
        // below it.
        return (Double.compare(MemoryAnalyzer.currentMemory, MemoryAnalyzer.MEMORY_THRESHOLD));
    }

    /**
     * 获得虚拟机内存使用所占的百分比<br>
     * 
     * @return 虚拟机内存使用所占的百分比<br>
     * 
     *         百分比值相当于内置虚拟机的内存使用数量除以Java虚拟机的最大内存大小<br>
     */
    public static double getPercentageOfMemoryUsed()
    {
        double allocatedMemory = MemoryAnalyzer.runtime.totalMemory() / MemoryAnalyzer.KB;
        double freeMemory = MemoryAnalyzer.runtime.freeMemory() / MemoryAnalyzer.KB;
        // Free space is the unused part of the allocated heap plus what is not yet allocated. With
        // max 1024 KB, total 512 and free 128, it is 128 + 512 = 640, so use is 100 − 62.5 =
        // 37.5%.
        double totalFreeMemory = freeMemory + (MemoryAnalyzer.maxMemory - allocatedMemory);
        double percentageOfMemoryUsed = MemoryAnalyzer.PERCENTAGE
                - (totalFreeMemory / MemoryAnalyzer.maxMemory) * MemoryAnalyzer.PERCENTAGE;
        MemoryAnalyzer.currentMemory = percentageOfMemoryUsed;
        LOGGER.info("maxMemory:" + MemoryAnalyzer.maxMemory + "; totalFreeMemory:" + totalFreeMemory);
        return percentageOfMemoryUsed;
    }

    /**
     * 返回内存阈值
     * 
     * @return
     */
    public static double getMemoryThreshold()
    {
        return MemoryAnalyzer.MEMORY_THRESHOLD;
    }
}
