/*
 * Counts active media sessions, in total and per foreign domain, to decide whether a new session
 * may be admitted. checkOverload tests both limits and, when neither is hit, reserves a slot by
 * raising both counters, so each admitted session needs a later decrementSessionNum with the same
 * domain code. Every method that changes the counters holds one ReentrantLock, which makes each
 * check-and-increment a single step. syncMediaSession rebuilds the counts from the live RTSP
 * session map, and clearSessionNum sets them to zero.
 */
package com.huawei.pcg.service.media.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 媒体会话管理器，单例类，负责管理所有媒体会话数量
 * 
 */
public class MediaSessionManager
{
    private static MediaSessionManager instance = null;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    // 媒体会话的锁
    private Lock sessionLock = new ReentrantLock();

    // 媒体会话总数量
    private AtomicInteger sessionTotalNum = new AtomicInteger(0);

    // 各个外域会话数量
    private Map<String, AtomicInteger> sessionNumMap = new ConcurrentHashMap<String, AtomicInteger>();

    /**
     * 创建并返回MediaSessionManager实例
     * @return MediaSessionManager实例
     */
    public static MediaSessionManager getInstance()
    {
        // The null check and the creation both run under the class monitor, so concurrent first
        // calls still share one instance.
        synchronized (MediaSessionManager.class)
        {
            if (null == instance)
            {
                instance = new MediaSessionManager();
            }

            return instance;
        }
    }

    /**
     * 校验平台是否过载。当会话总数过载以及单外域会话数量超过最大配置时平台过载，isExdomainMediaControl不校验
     * 
     * @param maxNum 最大数量
     * @param exdomainCode 外域编码
     * @return 校验结果:true--过载不满足条件;false--不过载满足条件
     */
    public boolean checkOverload(int maxNum, String exdomainCode)
    {
        boolean isOverload = false;
        sessionLock.lock();
        try
        {
            // 1.会话总数量过限，即总会话数量不小于配置的最大媒体会话数
            if (sessionTotalNum.get() >= Pcg.getMaxMediaSession())
            {
                // Example: with a configured maximum of 100, a total of 99 passes and is raised to
                // 100, after which the next call is refused.
                isOverload = true;
                LOGGER.error("mediaInviteReq", "", "session total num bigger then max media session.");
            }
            // 2.外域会话数量过限，即同一外域会话数量不小于外域配置中路数
            AtomicInteger atomicInteger = getCurrSessionNum(exdomainCode);
            // The per-domain limit applies only when domain media control is enabled;
            // getCurrSessionNum above has already created a zero counter for a new domain, even if
            // the session is then refused.
            if (Pcg.isExdomainMediaControl() && atomicInteger.get() >= maxNum)
            {
                isOverload = true;
                StringBuilder builder = new StringBuilder();
                builder.append("exdomain[").append(exdomainCode).append("] session current num[")
                        .append(atomicInteger.get()).append("] bigger then exdomain configure[").append(maxNum)
                        .append("].");
                LOGGER.error("mediaInviteReq", "", builder.toString());
            }
            // Only an admitted session is counted, and both counters rise together under the lock,
            // so the total and the domain counts stay in step.
            if (!isOverload)
            {
                sessionTotalNum.incrementAndGet();
                atomicInteger.incrementAndGet();
                LOGGER.info("Total Session Num increment, Num is " + sessionTotalNum.get());
                LOGGER.info("ExdomainCode[" + exdomainCode + "] Session Num increment, Num is " + atomicInteger.get());
            }
        }
        finally
        {
            sessionLock.unlock();
        }
        return isOverload;
    }

    /**
     * 减少会话numb
     * 
     * @param exdomainCode：外域码
     */
    public void decrementSessionNum(String exdomainCode)
    {
        sessionLock.lock();
        try
        {
            // Both counters stop at zero, so an extra decrement changes nothing, and an unknown
            // domain code leaves the map untouched.
            if (sessionTotalNum.get() > 0)
            {
                sessionTotalNum.decrementAndGet();
                LOGGER.info("Total Session Num decrement, Num is " + sessionTotalNum.get());
            }
            AtomicInteger atomicInteger = sessionNumMap.get(exdomainCode);
            if (null != atomicInteger && atomicInteger.get() > 0)
            {
                atomicInteger.decrementAndGet();
                LOGGER.info("ExdomainCode[" + exdomainCode + "] Session Num decrement, Num is " + atomicInteger.get());
            }
        }
        finally
        {
            sessionLock.unlock();
        }
    }

    /**
     * 清空会话Num
     */
    public void clearSessionNum()
    {
        sessionLock.lock();
        try
        {
            LOGGER.info("Clear all Session Num.");
            sessionTotalNum.set(0);
            sessionNumMap.clear();
        }
        finally
        {
            sessionLock.unlock();
        }
    }

    /**
     * 获取当前外域会话数量
     * 
     * @param exdomainCode 外域码
     * @return AtomicInteger对象
     */
    private AtomicInteger getCurrSessionNum(String exdomainCode)
    {
        // The get-then-put is not atomic by itself; it relies on the caller holding sessionLock,
        // as checkOverload does.
        AtomicInteger atomicInteger = sessionNumMap.get(exdomainCode);
        if (null == atomicInteger)
        {
            atomicInteger = new AtomicInteger(0);
            sessionNumMap.put(exdomainCode, atomicInteger);
        }
        return atomicInteger;
    }
    
    /**
     * 按当前rtsp会话同步媒体会话总数量及各外域会话数量
     * 
     */
    public void syncMediaSession()
    {
        // 同步媒体总数量
        Map<Object, RtspSessionBean> rtspMap = RtspSessionManager.getRtspSessionMap();
        sessionLock.lock();
        LOGGER.info("syncMediaSession", "rtspSession size:"+rtspMap.size()+", sessionTotalNum:"+sessionTotalNum.get());
        LOGGER.info("syncMediaSession", "sessionNumMap:"+sessionNumMap);
        try
        {
            // The total becomes the number of RTSP sessions, replacing whatever checkOverload and
            // decrementSessionNum had built up.
            sessionTotalNum.set(rtspMap.size());
            // 同步外域数量
            Map<String, AtomicInteger> exdomainSessionMap = new ConcurrentHashMap<String, AtomicInteger>();
            
            String exdomainCode = null;
            // Tallies sessions per domain code; e.g. sessions in domains A, A and B give A=2 and
            // B=1.
            for(ConcurrentHashMap.Entry<Object, RtspSessionBean> entry: rtspMap.entrySet())
            {
                exdomainCode = entry.getValue().getExDomainCode();
                if(exdomainSessionMap.containsKey(exdomainCode))
                {
                    exdomainSessionMap.get(exdomainCode).incrementAndGet(); 
                } 
                else 
                {
                    exdomainSessionMap.put(exdomainCode, new AtomicInteger(1));
                }
            }
            
           for(ConcurrentHashMap.Entry<String, AtomicInteger> entry: exdomainSessionMap.entrySet())
           {
               entry.getValue().set(entry.getValue().get());
               // Each fresh counter replaces the old object in sessionNumMap, so every domain
               // found in the RTSP sessions ends with exactly its tallied count.
               sessionNumMap.put(entry.getKey(), entry.getValue()); 
           }
           
            Iterator<Map.Entry<String, AtomicInteger>> iterator = sessionNumMap.entrySet().iterator();
            Map.Entry<String, AtomicInteger> entry = null;
            while (iterator.hasNext())
            {
                entry = iterator.next();
                if (!exdomainSessionMap.containsKey(entry.getKey()))
                {
                    // Domains with no RTSP session left are removed instead of kept at zero;
                    // checkOverload recreates them when needed.
                    iterator.remove();
                }
            }
           
        }
        finally
        {
            sessionLock.unlock();
        }
    }
}
