/*
 * Keeps one CatalogStatusUpdateTask thread per extern domain code and sends each device status
 * report to the thread of its domain, creating and starting that thread on first use. The
 * singleton owns a concurrent map from domain code to thread. Lookups and replacements run under
 * exdomainLock, so checking for a thread and creating one happen as a single step.
 * pollExDevStatusUpdate is the entry point for producers, while getExistThread reaches an existing
 * thread without creating one.
 */
package com.huawei.pcg.service.catalog.manager;

import com.huawei.pcg.common.logger.MyLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理设备上下线信息
 */
public final class CatalogStatusManager 
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static CatalogStatusManager instance = null;
    
    /**
     * Zero-length array used only as a monitor, shared across the whole class because it is
     * static.
     */
    private static byte[] exdomainLock = new byte[0];
    
    private Map<String,CatalogStatusUpdateTask> statusThreadMap = null;
    
    private CatalogStatusManager()
    {
        statusThreadMap = new ConcurrentHashMap<String,CatalogStatusUpdateTask>();
    }
    
    public static CatalogStatusManager getInstance()
    {
        synchronized (CatalogStatusManager.class)
        {
            if(null == instance)
            {
                instance = new CatalogStatusManager();
            }

            return instance;
        }
    }
    
    public void pollExDevStatusUpdate(String devCode,String status,String exdomainCode)
    {
    	CatalogStatusUpdateTask statusUpdateThread = getStatusThread(exdomainCode);
    	statusUpdateThread.addDevExStatus(devCode, status);
    }
    
    /**
     * 获取外域的设备状态更新线程，不存在或已终止时重新创建并启动
     */
    private CatalogStatusUpdateTask getStatusThread(String exdomainCode)
    {
        synchronized (exdomainLock)
        {
            CatalogStatusUpdateTask statusUpdateThread = statusThreadMap.get(exdomainCode);
            // A thread that has ended, for example after stopThread, is replaced by a new one with
            // an empty status map, so the next report for that domain starts processing again.
            if (null == statusUpdateThread || !statusUpdateThread.isAlive() || statusUpdateThread.getState() == Thread.State.TERMINATED)
            {
                statusThreadMap.remove(exdomainCode);
                statusUpdateThread = new CatalogStatusUpdateTask(exdomainCode);
                LOGGER.info("pollExdomainNotify", "create notifyThread "+statusUpdateThread.getName());
                statusThreadMap.put(exdomainCode, statusUpdateThread);
                statusUpdateThread.start();
            }
            return statusUpdateThread;
        }
    }
    
    public CatalogStatusUpdateTask getExistThread(String exdomainCode)
    {
        synchronized (exdomainLock)
        {
            // Returns null when no thread has been created for this domain; unlike getStatusThread
            // it never starts one.
            return statusThreadMap.get(exdomainCode);
        }
    }
}
