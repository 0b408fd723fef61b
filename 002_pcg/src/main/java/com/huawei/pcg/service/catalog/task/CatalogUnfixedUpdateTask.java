/*
 * Queues catalog status and GIS updates from any thread and writes them to the database on a
 * background consumer. addCatalogUnfixedUpdateData offers a CatalogStatusBean to a static queue.
 * executeUpdateDevUnfixedToDBThread starts a consumer on the shared cached executor, which takes
 * beans one at a time and writes each in its own transaction. Nothing is written until that start
 * method has been called; beans offered earlier wait in the queue.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.service.catalog.bean.CatalogStatusBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 目录变化（更新）任务
 */
public class CatalogUnfixedUpdateTask
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static final CatalogUnfixedUpdateTask INSTANCE = new CatalogUnfixedUpdateTask();
    
    private static ShareResInfoDao shareResInfoDao;
    
    private static DataSourceTransactionManager transactionManager;
    
    /**
     * Static and created with the default capacity, so offer fails only once Integer.MAX_VALUE
     * beans are waiting.
     */
    private static BlockingQueue<CatalogStatusBean> catalogQueue = new LinkedBlockingQueue<CatalogStatusBean>();
    
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        shareResInfoDao = (ShareResInfoDao)wac.getBean("shareResInfoDao");
        transactionManager = (DataSourceTransactionManager)wac.getBean("transactionManager");
        
    }
    
    public static CatalogUnfixedUpdateTask getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * 启动处理目录变化的线程
     */
    public void executeUpdateDevUnfixedToDBThread()
    {
        // Each call starts one more consumer that runs until interrupted. Calling this twice gives
        // two consumers, and batches may then be written out of order.
        ScheduledManager.getInstance().getCachedExecInstance().execute(new UpdateDevUnfixedToDBThread());
    }
    
    /**
     * 添加待更新的目录状态数据
     */
    public void addCatalogUnfixedUpdateData(CatalogStatusBean catalogStatusBean)
    {
        if (!catalogQueue.offer(catalogStatusBean))
        {
            LOGGER.error("offer catalogStatusBean error");
        }
    }
    
    /**
     * 设备状态更新线程
     */
    private class UpdateDevUnfixedToDBThread implements Runnable
    {

        @Override
        public void run()
        {
            // The loop runs until the thread is interrupted. An interrupt is logged and ends the loop.
            while (true)
            {
                try
                {
                    CatalogStatusBean catalogStatusBean = catalogQueue.take();
                    
                    if (null != catalogStatusBean)
                    {
                        processUpdateDevInfoToDB(catalogStatusBean);
                    }

                }
                catch (InterruptedException e)
                {
                    LOGGER.error("ShareCatalogToDBThread failed");
                    // Restores the interrupt flag before returning so that the executor thread
                    // that ran this task can still see it.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    
    /**
     * 将设备状态和GIS信息写入数据库
     */
    private void processUpdateDevInfoToDB(CatalogStatusBean catalogStatusBean)
    {
        // The default definition uses REQUIRED propagation and the data source's default
        // isolation, so the status and GIS updates below commit or roll back together.
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus tstatus = transactionManager.getTransaction(def);
        try
        {
            // Each list is written only when it is non-empty, so a bean with all three lists empty
            // opens and commits a transaction that changes nothing.
            if (!CollectionUtils.isEmpty(catalogStatusBean.getUpdateOffList()))
            {
                //修改状态
                LOGGER.info("updateOffList"+catalogStatusBean.getUpdateOffList().size());
                shareResInfoDao.updateDeviceStatus(catalogStatusBean.getUpdateOffList(), "0");
            }
            if (!CollectionUtils.isEmpty(catalogStatusBean.getUpdateOnList()))
            {
                //修改状态
                shareResInfoDao.updateDeviceStatus(catalogStatusBean.getUpdateOnList(), "1");
            }
            if (!CollectionUtils.isEmpty(catalogStatusBean.getUpdateGisList()))
            {
                //修改GIS信息
                LOGGER.info("updateGisList:"+catalogStatusBean.getUpdateGisList());
                shareResInfoDao.updateGisInfoByOriginCode(catalogStatusBean.getUpdateGisList());
            }

            transactionManager.commit(tstatus);

        }
        catch (RuntimeException e)
        {
            // On a runtime exception all updates of this bean are rolled back, and the bean is
            // dropped after logging rather than queued again.
            transactionManager.rollback(tstatus);
            LOGGER.error("update device status fail: " + e);
        }
    }
    
}
