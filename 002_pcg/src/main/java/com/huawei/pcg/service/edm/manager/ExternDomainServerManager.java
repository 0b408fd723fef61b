/*
 * Keeps process-wide state about external domains in one eagerly created singleton: heartbeat
 * beans, catalog request markers and device-list request locks, each in a ConcurrentHashMap keyed
 * by domain code. The heartbeat and catalog maps are plain put/get/remove wrappers. The device
 * lock adds mutual exclusion: insitDeviceLock polls getDeviceLock until a lock time is recorded
 * for the domain, and the holder releases it with removeDeviceLockFromMap. A lock older than
 * Pcg.getDeviceLockTimeout() is taken over by the next caller, and every check-and-set on the
 * device map runs under the shared deviceSynLock monitor.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.bean.ExternDomainAliveBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class ExternDomainServerManager
{
    /**
     * Created when the class loads, so getInstance needs no synchronization.
     */
    private static ExternDomainServerManager instance = new ExternDomainServerManager();

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * A zero-length array used only as a monitor. Because it is static, it serializes device-lock
     * operations for all domains together, not per domain.
     */
    private static byte[] deviceSynLock = new byte[0];

    /*
     * 下级域的相关信息和心跳连接信息
     */
    private Map<String, ExternDomainAliveBean> exDomainAliveBeanMap = new ConcurrentHashMap<String, ExternDomainAliveBean>();

    /*
     * 下级域目录正在请求中标识 key:下级域id,value:加锁时间
     */
    private Map<String, String> catalogLockMap = new ConcurrentHashMap<String, String>();

    /*
     * 下级域设备列表正在请求中标识 key:下级域id,value:请求锁加锁时间
     */
    private Map<String, Long> deviceUpdateLockMap = new ConcurrentHashMap<String, Long>();

    private ExternDomainServerManager()
    {
    }

    public static ExternDomainServerManager getInstance()
    {
        return instance;
    }

    /*
     * 添加已经存在的下级域的心跳信息
     */
    public void addExDomainAliveBeanExistInMap(String connDomainCode,
            ExternDomainAliveBean aliveBean)
    {
        exDomainAliveBeanMap.put(connDomainCode, aliveBean);
    }

    /*
     * 获得下级域的心跳信息
     */
    public ExternDomainAliveBean getExDomainAliveBean(String connDomainCode)
    {
        return exDomainAliveBeanMap.get(connDomainCode);
    }

    /*
     * 删除已经存在的下级域心跳信息
     */
    public ExternDomainAliveBean removeExDomainAliveBean(String connDomainCode)
    {
        return exDomainAliveBeanMap.remove(connDomainCode);
    }

    /*
     * 获得所有域的心跳信息
     */
    public Map<String, ExternDomainAliveBean> getExDomainAliveBeanMap()
    {
        // Returns the live map, not a copy, so changes made by callers alter the shared heartbeat
        // state.
        return exDomainAliveBeanMap;
    }

    /*
     * 设置域目录信息锁
     */
    public void addGetCatalogLockInMap(String exdomainCode, String time)
    {
        // Only records the time string and does not look at an existing entry, so a second put
        // overwrites the first.
        catalogLockMap.put(exdomainCode, time);
    }

    /*
     * 获得域目录信息锁
     */
    public String getCatalogLockTimeFromMap(String exdomainCode)
    {
        return catalogLockMap.get(exdomainCode);
    }

    /*
     * 删除域目录信息锁
     */
    public String removeCatalogLockFromMap(String exdomainCode)
    {
        return catalogLockMap.remove(exdomainCode);
    }


    /*
     * 设置获取设备列表的锁
     */
    private void addGetDeviceLockInMap(String exdomainCode, Long time)
    {
        deviceUpdateLockMap.put(exdomainCode, time);
    }

    /*
     * 获得设备列表锁加锁时间
     */
    private Long getDeviceLockTimeFromMap(String exdomainCode)
    {
        return deviceUpdateLockMap.get(exdomainCode);
    }

    /*
     * 删除设备列表锁
     */
    public void removeDeviceLockFromMap(String exdomainCode)
    {
        LOGGER.info("begin remove DeviceLock, exdomainCode = " + exdomainCode);
        // The monitor orders this removal with getDeviceLock's check-and-set. Java monitors are
        // reentrant, so getDeviceLock can call this method while it already holds deviceSynLock.
        synchronized (deviceSynLock)
        {
            deviceUpdateLockMap.remove(exdomainCode);
        }
        LOGGER.info("end remove DeviceLock");
    }

    /*
     * 获取设备列表操作的锁, 如果失败则会阻塞进程
     */
    public void insitDeviceLock(String exdomainCode)
    {
        LOGGER.info("begin get DeviceLock, exdomainCode = " + exdomainCode);
        // Polls every 10 ms with no limit of its own; a holder that never releases is only
        // displaced by the timeout takeover inside getDeviceLock.
        while (true)
        {
            if (getDeviceLock(exdomainCode))
            {
                LOGGER.info("end get DeviceLock success");
                return;
            }
            try
            {
                TimeUnit.MILLISECONDS.sleep(10);
            }
            catch (InterruptedException e)
            {
                LOGGER.error("getDeviceLock sleep failed", e);
                // Restores the interrupt flag before throwing, so code further up the stack still
                // sees the interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while waiting for DeviceLock", e);
            }
        }
    }

    /*
     * 获取设备列表操作的锁,返回是否执行
     */
    private boolean getDeviceLock(String exdomainCode)
    {

        boolean result = true;
        synchronized (deviceSynLock)
        {
            // Reading and writing the timestamp under one monitor stops two threads from both
            // seeing no lock and both taking it.
            Long lockTime = getDeviceLockTimeFromMap(exdomainCode);
            if (null != lockTime)
            {
                // Example: with a timeout of 60000 and a lock set 70000 ms ago, 60000 <= 70000, so
                // the stale lock is replaced by one stamped now. At 50000 ms the caller gets false
                // and keeps waiting.
                long currTime = System.currentTimeMillis();
                //原来锁已经存在，若超时，则删除操作锁并重新加锁
                if (Pcg.getDeviceLockTimeout() <= currTime - lockTime)
                {
                	removeDeviceLockFromMap(exdomainCode);
                    LOGGER.info("add DeviceLock after timeout remove");
                    addGetDeviceLockInMap(exdomainCode, currTime);
                }
                else
                {
                    LOGGER.debug("getDeviceLock failed, lock is used!, exdomainCode = "
                            + exdomainCode);
                    result = false;
                }

            }
            else
            {
                LOGGER.info("add DeviceLock when nobody operator");
                addGetDeviceLockInMap(exdomainCode, System.currentTimeMillis());
            }
        }

        return result;

    }

}
