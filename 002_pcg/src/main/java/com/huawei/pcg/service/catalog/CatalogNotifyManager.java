/*
 * Routes incoming catalog notifications to one worker thread per external domain code and refuses
 * them when the memory check says to reject messages. A lazily created singleton owns a concurrent
 * map from domain code to CatalogNotifyTask. pollExdomainNotify finds or starts the task for the
 * notification's domain, then queues the request on it.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MemoryAnalyzer;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.service.catalog.task.CatalogNotifyTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 查询本域订阅通知，并发送到外域
 */
public final class CatalogNotifyManager
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static CatalogNotifyManager instance = null;

    private Map<String, CatalogNotifyTask> catalogThreadMap = null;

    private CatalogNotifyManager()
    {
        catalogThreadMap = new ConcurrentHashMap<String, CatalogNotifyTask>();
    }

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls all get the
     * same instance.
     */
    public static CatalogNotifyManager getInstance()
    {
        synchronized (CatalogNotifyManager.class)
        {
            if (null == instance)
            {
                instance = new CatalogNotifyManager();
            }
            return instance;
        }
    }

    /**
     * 将同一个外域的消息放入队列，没有线程就新启线程
     *
     * @param sipCatalogNotifyReqBean
     *            目录订阅信息
     * @return true表示放入消息队列成功，false表示消息被拒绝
     */
    public boolean pollExdomainNotify(SipCatalogNotifyReqBean sipCatalogNotifyReqBean)
    {
        // Any positive result rejects the notification before any thread is looked up or created,
        // and the caller gets false.
        if(MemoryAnalyzer.isRejectMessage() > 0){
            LOGGER.error("pollNotify", "1", "reject notify, sipCatalogNotifyReqBean = " + sipCatalogNotifyReqBean);
            return false;
        }
        CatalogNotifyTask notifyThread = getExdomainNotifyThread(sipCatalogNotifyReqBean);
        LOGGER.info("pollNotify","add notify size = "+ sipCatalogNotifyReqBean.getCatalogTotalList().size());
        notifyThread.addNotifyReq(sipCatalogNotifyReqBean);
        return true;
    }

    /**
     * 获取或新建外域的通知线程
     * @param sipCatalogNotifyReqBean
     * @return CatalogNotifyTask
     */
    private synchronized CatalogNotifyTask getExdomainNotifyThread(SipCatalogNotifyReqBean sipCatalogNotifyReqBean)
    {
        String exdomainCode = sipCatalogNotifyReqBean.getExDomainCode();
        CatalogNotifyTask notifyThread = catalogThreadMap.get(exdomainCode);
        // A missing, dead or terminated task is replaced by a newly started one, so each domain
        // keeps a live consumer. The method is synchronized, so two callers cannot start two tasks
        // for the same domain.
        if (notifyThread == null || !notifyThread.isAlive() || notifyThread.getState() == Thread.State.TERMINATED)
        {
            // 新创建通知线程
            catalogThreadMap.remove(exdomainCode);
            notifyThread = new CatalogNotifyTask(exdomainCode);
            LOGGER.info("pollExdomainNotify","create notifyThread "+notifyThread.getName());
            catalogThreadMap.put(exdomainCode, notifyThread);
            notifyThread.start();
        }
        return notifyThread;
    }

}
