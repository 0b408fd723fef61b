/*
 * Expires a pending catalog session once its timer fires. The task looks up its message sequence
 * in the session map it was given. If the session is still there, it removes it, drops the catalog
 * lock held for that session's device connection, and cancels its own "CATALOG" timer entry. If
 * another path already removed the session, the run does nothing.
 */
package com.huawei.pcg.service.catalog.timer;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.service.catalog.bean.CatalogSessionBean;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;

import java.util.Map;
import java.util.TimerTask;

public class CatalogTimeoutTimer extends TimerTask {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    // scheduled timer manager
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    /**
     * The map is supplied by the creator, keyed by message sequence, and changed here only by
     * removing this task's own entry.
     */
    private Map<Integer, CatalogSessionBean> sessionMap;

    /**
     * The value is used both as the session key and as the timer id passed to cancelTimerTask.
     */
    private int msgSeq;

    /**
     * Constructor
     * @param sessionMap catalog session MAP
     * @param msgSeq msgSeq
     */
    public CatalogTimeoutTimer(Map<Integer, CatalogSessionBean> sessionMap, int msgSeq) {
        this.sessionMap = sessionMap;
        this.msgSeq = msgSeq;
    }

    @Override
    public void run() {
        // A RuntimeException is caught and logged, so an error here does not escape run.
        try {
            LOGGER.debug("CatalogTimeoutTimer.run", "start timertask. timertask id[" + msgSeq + "]");
            CatalogSessionBean catalogSessionBean = sessionMap.get(msgSeq);

            // 如果Session还在就认为超时
            if (null != catalogSessionBean) {
                LOGGER.debug("CatalogTimeoutTimer.run", "cancelTimerTask. timertask id[" + msgSeq + "]");
                // 超时就删除
                sessionMap.remove(msgSeq);

                // 删除锁，释放资源
                ExternDomainServerManager externDomainServerManager = ExternDomainServerManager.getInstance();
                externDomainServerManager.removeCatalogLockFromMap(catalogSessionBean.getDeviceConnId());

                // cancel timer
                scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
            }
        } catch(RuntimeException e) {
            LOGGER.error("CatalogTimeoutTimer.run", "timetase error.", e);
        }
    }
}
