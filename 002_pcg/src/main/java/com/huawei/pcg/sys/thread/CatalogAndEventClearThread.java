/*
 * Runs forever as a background task that purges event subscription data. Each pass first deletes
 * rows the DAO treats as invalid, then loads every subscription, collects those whose end alarm
 * time has passed and deletes them in one batch. The DAO is fetched once from the Spring web
 * application context when the class is initialised, so that context must exist before the class
 * is first used. A failed pass is retried after 24 seconds, a good pass waits 24 hours, and an
 * interrupt during either wait ends the thread.
 */
package com.huawei.pcg.sys.thread;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.bean.EventSubBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 目录、事件订阅数据定时清理线程<br>
 */
public class CatalogAndEventClearThread implements Runnable {
    /**
     * systemLog
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Shared by every instance and set only by the static block below.
     */
    private static EventSubDao eventSubDao;
    /**
     * Used both as 24 seconds for the retry delay after a failure and as 24 hours for the normal
     * interval.
     */
    private static final int SCAN_TIME = 24;
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        eventSubDao = (EventSubDao) wac.getBean("eventSubDao");
    }

    @Override
    public void run() {
        // The loop runs until the thread is interrupted.
        while (true) {
            try {
                LOGGER.info("clear invalid event sub and catalog sub data");
                // Runs before the scan, so rows removed here are not fetched and checked again
                // below.
                eventSubDao.deleteInvalidEventSubData();

                LOGGER.info("clear over time catalog and event sub data");
                List<EventSubBean> eventSubList = this.eventSubDao.getAllEventList(null, null);
                List<EventSubBean> needClearEventSubList = new ArrayList<EventSubBean>();

                if (ListUtils.isListNotEmpty(eventSubList)) {
                    for (EventSubBean eventSubBean : eventSubList) {
                        // Read for each row, so later rows are compared against a slightly later
                        // clock.
                        long currentTime = System.currentTimeMillis();
                        // Rows with no end alarm time are never cleared by age. The time is parsed
                        // as yyyyMMddHHmmss, and a row whose end equals the current millisecond
                        // already counts as expired.
                        if (!StringUtils.isEmpty(eventSubBean.getEndAlarmTime())) {
                            long endTime = DateUtils.getTime(eventSubBean.getEndAlarmTime(), "yyyyMMddHHmmss");
                            if (currentTime >= endTime) {
                                needClearEventSubList.add(eventSubBean);
                            }
                        }
                    }
                }
                if (ListUtils.isListNotEmpty(needClearEventSubList)) {
                    this.eventSubDao.deleteEventSub(needClearEventSubList);
                }
            } catch (RuntimeException e) {
                LOGGER.error("clear catalog and event sub data fail", e);
                try {
                    TimeUnit.SECONDS.sleep(SCAN_TIME);
                    // Skips the 24-hour wait below, so a failing pass is retried every 24 seconds.
                    continue;
                } catch (InterruptedException ie) {
                    LOGGER.error("CatalogAndEventClearThread",
                            "CatalogAndEventClearThread","CatalogAndEventClearThread timely check is interrupted");
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            try {
                TimeUnit.HOURS.sleep(SCAN_TIME);
            } catch (InterruptedException e) {
                // The interrupt is logged, restored, and the loop stops.
                LOGGER.error("CatalogAndEventClearThread",
                        "CatalogAndEventClearThread","CatalogAndEventClearThread timely check is interrupted");
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

}
