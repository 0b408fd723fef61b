/*
 * Background task that repeatedly asks the preset DAO to delete invalid preset data. The DAO is
 * looked up once from the Spring web application context when the class is initialised. The task
 * waits 24 hours after a successful pass and 24 seconds after a RuntimeException. If either wait
 * is interrupted, it restores the interrupt flag and returns.
 */
package com.huawei.pcg.sys.thread;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.PtzPresetInfoDao;

import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 预置位定时清理线程<br>
 */
public class PresetClearThread implements Runnable {

    /**
     * systemLog
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static PtzPresetInfoDao ptzPresetInfoDao;
    /**
     * Serves as seconds for the retry delay and as hours for the regular interval.
     */
    private static final int SCAN_TIME = 24;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        ptzPresetInfoDao = (PtzPresetInfoDao) wac.getBean("ptzPresetInfoDao");
    }

    /**
     * the run method
     *
     */
    @Override
    public void run() {
        LOGGER.info("Preset Clear Thread start.");
        while (true) {
            try {
                LOGGER.info("Clear Invalid Preset Data Thread start.");
                // A RuntimeException here is caught below and does not end the thread.
                this.ptzPresetInfoDao.deleteInvalidData();
            } 
            catch (RuntimeException e) {
                LOGGER.error("clear Preset db data fail", e);
                try {
                    TimeUnit.SECONDS.sleep(SCAN_TIME);
                    // Skips the 24-hour wait, so the deletion is retried after only 24 seconds.
                    continue;
                } catch (InterruptedException e1) {
                    LOGGER.error("PresetClearThread timely check is interrupted",
                            e1);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            try {
                TimeUnit.HOURS.sleep(SCAN_TIME);
            }
            catch (InterruptedException e) {
                // An interrupt is logged and ends the thread.
                LOGGER.error("PresetClearThread timely check is interrupted",
                        e);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
