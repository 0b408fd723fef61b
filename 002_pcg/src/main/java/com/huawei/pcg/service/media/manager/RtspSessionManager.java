/*
 * Tracks open RTSP sessions in memory and tears them down: a concurrent map holds every session
 * bean by handle, and a per-domain, insertion-ordered map records handle-to-start-time only for
 * beans whose media type is 0. Beans enter through addRtspSessionBean and leave through explicit
 * removal, eviction of a domain's oldest tracked session once it outlives the configured timeout,
 * a periodic sweep of stalled sessions, or a once-a-day bulk release. Teardown frees the RTSP
 * client handle, clears stream control requests and the SIP session, and decrements the domain's
 * count in MediaSessionManager. Lookups scan the whole session map, some by invoking a getter
 * chosen by reflection.
 */
package com.huawei.pcg.service.media.manager;

import com.huawei.ivs.rtsp.client.RtspClientManager;
import com.huawei.pcg.common.constants.RtspStatus;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.sip.SipServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * rtsp session管理
 */
public final class RtspSessionManager {
    /**
     * log
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * rtsp session map 存储rtsp_session info
     */
    private static Map<Object, RtspSessionBean> RTSP_SESSION_MAP = new ConcurrentHashMap<Object, RtspSessionBean>();
    /**
     * rtsp live session map过期检测 存储live类型session(手动)
     */
    private static Map<String, LinkedHashMap<Long, Long>> RTSP_LIVE_SESSION_MAP = new ConcurrentHashMap<String, LinkedHashMap<Long, Long>>();

    /**
     * Day of month of the last bulk release. It starts at 0, which no day of month equals, so the
     * first qualifying check can run.
     */
    private static int lastAutoCleanDay = 0;

    /**
     * private Constructor
     */
    private RtspSessionManager() {
        /**
         *do nothing
         */
    }

    /**
     * add rtsp session bean in memory
     *
     * @param rtspHandleKey   rtsp handle
     * @param rtspSessionBean rtsp session bean
     */
    public static void addRtspSessionBean(final long rtspHandleKey, final RtspSessionBean rtspSessionBean) {
        LinkedHashMap<Long, Long> sessionTimes;
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        // The bean is stored under the handle boxed as a Long. Lookups through getRtspSessionBean
        // must therefore pass a Long, because an Integer key never equals it.
        RTSP_SESSION_MAP.put(rtspHandleKey, rtspSessionBean);
        if (0 == rtspSessionBean.getMediaType()) {
            // computeIfAbsent creates the per-domain LinkedHashMap at most once per domain.
            // Insertion order makes its first key the earliest tracked handle. Re-adding an
            // existing handle updates its time but keeps its old position.
            sessionTimes = RTSP_LIVE_SESSION_MAP.computeIfAbsent(rtspSessionBean.getExDomainCode(),
                    k -> new LinkedHashMap<Long, Long>());
            // LinkedHashMap is not thread-safe, so every read and write of a domain map locks on
            // that map. The removal methods and the sweep use the same lock.
            synchronized (sessionTimes) {
                sessionTimes.put(rtspHandleKey, currentTime);
            }
        }
    }

    /**
     * remove one rtsp session with earlist rtsp handle
     *
     * @param exdomainCode
     */
    public static boolean removeRtspLiveSessionMap(final String exdomainCode) {
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        LOGGER.debug("the Rtspsession timeout " + Pcg.getRtspSessionTimeout() * 3600000);

        //find the earliest live rtsp stream and remove it
        LinkedHashMap<Long, Long> sessionTimeMap = RTSP_LIVE_SESSION_MAP.get(exdomainCode);
        Long rtspHandleKey;
        Long startTime;
        // Precondition: the domain must already have at least one tracked session, because the map
        // is read and iterator().next() is called without checks. Only the first, oldest entry is
        // examined.
        synchronized (sessionTimeMap) {
            rtspHandleKey = sessionTimeMap.keySet().iterator().next();
            startTime = sessionTimeMap.get(rtspHandleKey);
        }
        // A start time of 0 makes the method decline to evict and return false.
        if (startTime == 0) return false;
        // The timeout is multiplied by 3,600,000 ms per hour. For a timeout of 2, the limit is
        // 7,200,000 ms: a session started 8,000,000 ms ago is evicted, and one started 5,000,000
        // ms ago is kept with a warning.
        if (currentTime - startTime > Pcg.getRtspSessionTimeout() * 3600000) {
            // The lock is released between the peek and this removal, and the bean leaves both
            // maps before its handle is freed.
            RtspSessionBean remove = RTSP_SESSION_MAP.remove(rtspHandleKey);
            synchronized (sessionTimeMap) {
                sessionTimeMap.remove(rtspHandleKey);
            }
            LOGGER.info("removeRtspSessionBean, handle:" + rtspHandleKey + ",remove=" + remove);
            remove.clearStreamControlReq();
            // Here the handle is freed synchronously. On a nonzero result the method returns
            // false, but the bean stays removed from both maps and its SIP session is left as is.
            int result = RtspClientManager.freeHandle(rtspHandleKey);
            if (0 != result) {
                LOGGER.error("ClearRtspSession", String.valueOf(result), "Free handle error.");
                return false;
            }
            if (remove.getSipServletRequest() != null) {//可能异常,没有发送过200ok,没有rtsp session
                MediaSessionManager.getInstance().decrementSessionNum(exdomainCode);
                SipHelper.clearSipSessionByRequest(remove.getSipServletRequest());
            }
            LOGGER.info("The Count RtspSession :" + RTSP_SESSION_MAP.size() + "This exdoamin Live session :" + RTSP_LIVE_SESSION_MAP.get(exdomainCode).size());
            return true;
        } else {
            LOGGER.warn("The earliest live Stream started at :" + startTime);
            return false;
        }
    }

    /**
     * remove rtsp session bean in memory
     *
     * @param rtspHandleKey rtsp handle
     * @param exdomainCode  对端域编码
     */
    public static void removeRtspSessionBean(final long rtspHandleKey, final String exdomainCode) {
        // The bean is removed from both maps, and the domain count is decremented even when no
        // bean was found for the handle. Calling this twice for one handle therefore decrements
        // twice.
        RtspSessionBean remove = RTSP_SESSION_MAP.remove(rtspHandleKey);
        LinkedHashMap<Long, Long> liveSessions = RTSP_LIVE_SESSION_MAP.get(exdomainCode);
        // only live sessions are tracked per domain
        if (liveSessions != null) {
            synchronized (liveSessions) {
                liveSessions.remove(rtspHandleKey);
            }
        }
        if (remove != null) {
            LOGGER.info("removeRtspSessionBean, handle:" + rtspHandleKey + ",remove=" + remove);
            remove.clearStreamControlReq();
            //使用了线程池,所以需要包装一下
            ScheduledManager.getInstance().getCachedExecInstance().execute(new FreeHandleThread(rtspHandleKey));
        }
        MediaSessionManager.getInstance().decrementSessionNum(exdomainCode);
    }

    //TODO 这个地方需要修改rtspSessionMap成另外的格式,每次遍历一次很慢
    public static List<RtspSessionBean> getRtspSessionBeanByExDomainCode(final String exDomainCode) {
        // Full scan of the session map. exDomainCode must be non-null because equals is called on
        // it, and beans with a null domain simply do not match. An empty list means no match.
        List<RtspSessionBean> result = new ArrayList<RtspSessionBean>();
        for (Map.Entry<Object, RtspSessionBean> rtspSessionBeanMap : RTSP_SESSION_MAP.entrySet()) {
            if (exDomainCode.equals(rtspSessionBeanMap.getValue().getExDomainCode())) {
                result.add(rtspSessionBeanMap.getValue());
            }
        }
        return result;
    }

    public static List<RtspSessionBean> getRtspSessionBeanByDevAndDomainCode(final String exDomainCode, final String devConnCode) {
        // A bean matches only when both the domain code and the device connection code are equal.
        // Both arguments must be non-null.
        List<RtspSessionBean> result = new ArrayList<RtspSessionBean>();
        for (Map.Entry<Object, RtspSessionBean> rtspSessionBeanMap : RTSP_SESSION_MAP.entrySet()) {
            if (exDomainCode.equals(rtspSessionBeanMap.getValue().getExDomainCode()) &&
                    devConnCode.equals(rtspSessionBeanMap.getValue().getDevConnCode())) {
                result.add(rtspSessionBeanMap.getValue());
            }
        }
        return result;
    }

    public static List<RtspSessionBean> getRtspSessionBeanByDevConnCode(final String devConnCode) {
        // Linear scan returning every bean with this device connection code in a new list.
        List<RtspSessionBean> result = new ArrayList<RtspSessionBean>();
        for (Map.Entry<Object, RtspSessionBean> rtspSessionBeanMap : RTSP_SESSION_MAP.entrySet()) {
            if (devConnCode.equals(rtspSessionBeanMap.getValue().getDevConnCode())) {
                result.add(rtspSessionBeanMap.getValue());
            }
        }
        return result;
    }

    public static RtspSessionBean getRtspSessionBeanBySessionNo(final String sessionTransactionNo) {
        RtspSessionBean rtspSessionBean = null;

        // Returns the first match in ConcurrentHashMap iteration order, which is not insertion
        // order. If several beans share the number, which one comes back is unspecified. Null
        // means none.
        for (Map.Entry<Object, RtspSessionBean> rtspSessionEntry : RTSP_SESSION_MAP.entrySet()) {
            if (sessionTransactionNo.equals(rtspSessionEntry.getValue().getSessionTransactionNo())) {
                rtspSessionBean = rtspSessionEntry.getValue();
                break;
            }
        }

        return rtspSessionBean;
    }

    public static void clearAllRtspSessionBean() {
        LOGGER.info("clearAllRtspSessionBean", "map size " + RTSP_SESSION_MAP.size());
        RtspSessionBean rtspSessionBean;
        for (Map.Entry<Object, RtspSessionBean> rsp : RTSP_SESSION_MAP.entrySet()) {
            // Only entries with Long keys are freed here. Entries under other key types are
            // dropped by clear() without freeing a handle. The live map and MediaSessionManager
            // counts are not touched.
            if (rsp.getKey() instanceof Long) {
                rtspSessionBean = rsp.getValue();
                if (null != rtspSessionBean) {
                    LOGGER.info("clearAllRtspSessionBean, Free handle success.handle = " + rtspSessionBean.getHandle());
                    RtspClientManager.freeHandle(rtspSessionBean.getHandle());
                    SipHelper.clearSipSessionByRequest(rtspSessionBean.getSipServletRequest());
                }
            }
        }
        RTSP_SESSION_MAP.clear();
    }

    public static RtspSessionBean queryRtspSessionBean(final String field, final String value) {
        // The field name becomes a getter name: for example, "exDomainCode" becomes
        // "getExDomainCode". getDeclaredMethod only finds a no-argument method declared on
        // RtspSessionBean itself, not an inherited one.
        String methodName = "get" + StringUtils.capitalize(field);
        Method method;
        try {
            method = RtspSessionBean.class.getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            LOGGER.error("queryRtspSessionBean", "no such method:" + methodName, e);

            return null;
        } catch (SecurityException e) {
            LOGGER.error("queryRtspSessionBean", "there is a security violation", e);

            return null;
        }
        Iterator<RtspSessionBean> iter = RTSP_SESSION_MAP.values().iterator();
        RtspSessionBean rtspSession = null;
        while (iter.hasNext()) {

            rtspSession = iter.next();
            try {
                Object result = method.invoke(rtspSession);

                // The getter result is compared through toString(), so numeric fields match their
                // decimal text. Null results are skipped, and a null value never matches a
                // non-null result.
                if (result != null && StringUtils.equals(value, result.toString())) {
                    return rtspSession;
                }

            } catch (IllegalAccessException illegalAccessEx) {
                LOGGER.error("queryRtspSessionBean", "method invoke error.", illegalAccessEx);
                // Any invocation failure ends the whole search with null, even if a later bean
                // would have matched.
                return null;
            } catch (IllegalArgumentException illegalArgEx) {
                return null;
            } catch (InvocationTargetException invocationEx) {
                return null;
            }
        }
        return null;
    }

    public static List<RtspSessionBean> queryRtspSessionBeans(final String field, final String value) {
        List<RtspSessionBean> rtspSessionsReturn = new ArrayList<RtspSessionBean>();
        // Same reflective lookup as queryRtspSessionBean, but every matching bean is collected. A
        // missing getter yields an empty list.
        String methodName = "get" + StringUtils.capitalize(field);
        Method method;
        try {
            method = RtspSessionBean.class.getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            LOGGER.error("queryRtspSessionBeans", "no such method:" + methodName, e);

            return rtspSessionsReturn;
        } catch (SecurityException e) {
            LOGGER.error("queryRtspSessionBeans", "there is a security violation", e);

            return rtspSessionsReturn;
        }
        Iterator<RtspSessionBean> iter = RTSP_SESSION_MAP.values().iterator();
        RtspSessionBean rtspSession = null;
        while (iter.hasNext()) {

            rtspSession = iter.next();
            try {
                Object result = method.invoke(rtspSession);
                if (result != null && StringUtils.equals(value, result.toString())) {
                    rtspSessionsReturn.add(rtspSession);
                }

            } catch (IllegalAccessException illegalAccessEx) {
                LOGGER.error("queryRtspSessionBeans", "method invoke error.", illegalAccessEx);
                // An invocation failure stops the scan and returns only the matches found before
                // it.
                break;
            } catch (IllegalArgumentException illegalArgEx) {
                break;
            } catch (InvocationTargetException invocationEx) {
                break;
            }
        }
        return rtspSessionsReturn;
    }

    /**
     * @param key key
     * @return rtspSessionBean
     */
    public static RtspSessionBean getRtspSessionBean(final Object key) {
        return RTSP_SESSION_MAP.get(key);
    }

    /**
     * @return RtspSessionMap
     */
    public static Map<Object, RtspSessionBean> getRtspSessionMap() {
        // The internal map itself is returned, so a caller's changes alter the manager's state
        // directly.
        return RTSP_SESSION_MAP;
    }

    private static class FreeHandleThread implements Runnable {
        /**
         * The handle to free when the task runs on the cached executor.
         */
        private long handle;

        FreeHandleThread(final long handle) {
            this.handle = handle;
        }

        @Override
        public void run() {
            // The result starts at 1, so an exception from freeHandle is logged and then also
            // reported as a failure with code 1.
            int result = 1;
            try {
                result = RtspClientManager.freeHandle(handle);
            } catch (Exception e) {
                LOGGER.error("freeHandle", String.valueOf(result), "Free handle error.");
            }
            if (0 == result) {
                LOGGER.info("Free handle success.handle = " + handle);
            } else {
                LOGGER.error("ClearRtspSession", String.valueOf(result), "Free handle error.");
            }
        }
    }

    /**
     * send bye when timeout
     */
    private static void sendByeMsg2ExDomain(final SipServletRequest request) {
        // No BYE is sent when there is no request, or the SIP session is gone or no longer valid.
        if (null != request && null != request.getSession() && request.getSession().isValid()) {
            try {
                // The BYE is created inside the same SIP session as the original request. An
                // IOException is logged and swallowed, so the sweep's cleanup continues.
                SipServletRequest bye = request.getSession().createRequest("BYE");
                bye.send();
            } catch (IOException e) {
                LOGGER.error("RtspSessionManager", "117002", "Send sip bye error!", e);
            }
        } else {
            LOGGER.info("RtspSessionManager", "Sip session is invalid!");
        }
    }

    /**
     * ReleaseAllRtspSession
     */
    public static void ReleaseAllRtspSession() {
        // The live map is emptied before clearAllRtspSessionBean frees handles.
        // MediaSessionManager counts are not decremented on this path.
        RTSP_LIVE_SESSION_MAP.clear();
        clearAllRtspSessionBean();
    }

    /**
     * check invalid rtsp session in memory
     */
    public static void checkInvalidRtspSession() {
        // Bulk release needs auto clean enabled, at least the threshold number of sessions, the
        // configured start hour, and a day of month different from the last release. For example,
        // with threshold 1000 and start hour 3, the first check at 03:xx with 1000 or more
        // sessions releases all of them, and later checks that day skip it.
        LocalDateTime now = LocalDateTime.now();
        //TODO 大量删除
        if (Pcg.isAutoCleanRtspEnable()
                && RTSP_SESSION_MAP.size() >= Pcg.getAutoCleanRtspThreshold()
                && lastAutoCleanDay != now.getDayOfMonth()
                && now.getHour() == Pcg.getAutoCleanRtspStartTime()) {
            LOGGER.info("checkInvalidRtspSession", "Release all rtsp sesseion!");
            lastAutoCleanDay = now.getDayOfMonth();
            ReleaseAllRtspSession();
            return;
        }
        RtspSessionBean rtspSessionBean;
        LOGGER.debug("checkInvalidRtspSession", "rtspSessionMap:" + RTSP_SESSION_MAP);
        // ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
        // does not throw ConcurrentModificationException.
        Iterator<Map.Entry<Object, RtspSessionBean>> iterator = RTSP_SESSION_MAP.entrySet().iterator();
        while (iterator.hasNext()) {
            rtspSessionBean = iterator.next().getValue();
            // A session is stale when it is neither playing nor paused and its status has not
            // changed for more than 30000 ms. For example, a bean last updated 45000 ms ago in a
            // setup state is removed.
            if (rtspSessionBean.getStatus() != RtspStatus.RTSP_PLAY
                    && rtspSessionBean.getStatus() != RtspStatus.RTSP_PAUSE
                    && System.currentTimeMillis() - rtspSessionBean.getStatusUpdateTime() > 30000L) {
                LOGGER.info("checkInvalidRtspSession",
                        "RtspSession timeout, be removed. RtspSession:" + rtspSessionBean.toString());
                // The BYE is sent while the SIP session is still in place, before
                // clearSipSessionByRequest runs on the same request.
                sendByeMsg2ExDomain(rtspSessionBean.getSipServletRequest());
                ScheduledManager.getInstance().getCachedExecInstance().execute(
                        new RtspSessionManager.FreeHandleThread(rtspSessionBean.getHandle()));

                SipHelper.clearSipSessionByRequest(rtspSessionBean.getSipServletRequest());
                RTSP_SESSION_MAP.remove(rtspSessionBean.getHandle());
                LinkedHashMap<Long, Long> liveSessions = RTSP_LIVE_SESSION_MAP.get(rtspSessionBean.getExDomainCode());
                // only live sessions are tracked per domain
                if (liveSessions != null) {
                    synchronized (liveSessions) {
                        liveSessions.remove(rtspSessionBean.getHandle());
                    }
                }
                rtspSessionBean.clearStreamControlReq();
                MediaSessionManager.getInstance().decrementSessionNum(rtspSessionBean.getExDomainCode());
                // iterator.remove() drops the current entry even if its key differs from
                // getHandle(), so the bean cannot stay in the map.
                iterator.remove();
            }
        }
    }
}
