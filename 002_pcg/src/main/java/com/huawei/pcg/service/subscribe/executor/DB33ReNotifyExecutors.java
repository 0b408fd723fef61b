/*
 * Queues catalog entries whose notification to an external domain must be resent, groups them by
 * domain, and resends each domain's batch from a background task every 30 minutes. addReNotifyMap
 * adds an entry and counts the retries for each domain and device pair, refusing more than five;
 * remoteReNotifyDevice and clearReNotifyTime withdraw a device and reset its count. Pending lists
 * are changed or taken out only while the instance lock is held, so a list is out of the map
 * before it is sent and the other methods can no longer reach it.
 */
package com.huawei.pcg.service.subscribe.executor;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DB33ReNotifyExecutors {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Minutes, used both as the first delay and as the delay between the end of one resend run and
     * the start of the next.
     */
    private static final int INTERVAL_TIME = 30;

    private static final int MAX_RENOTIFY_TIME = 5;

    private static final DB33ReNotifyExecutors INSTANCE = new DB33ReNotifyExecutors();

    private static CatalogNotifyClientService catalogNotifyClientService;

    static{
        // The client service is looked up from the Spring web context that is current when the
        // class first loads, so that context must already exist by then.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogNotifyClientService = (CatalogNotifyClientService) wac.getBean("catalogNotifyClientService");
    }

    /**
     * Pending entries keyed by connected domain code, with one list per domain.
     */
    private Map<String, List<CatalogSingleBean>> reNotifyMap = new ConcurrentHashMap<String, List<CatalogSingleBean>>();

    /**
     * Retry counts keyed by "domain#deviceId", kept separate from the pending lists so a count
     * survives after its list is sent.
     */
    private Map<String, Integer> reNotifyTimeMap = new ConcurrentHashMap<String, Integer>();

    public static DB33ReNotifyExecutors getInstance() {
        return INSTANCE;
    }

    public synchronized void addReNotifyMap(SipUrlBean urlBean, CatalogSingleBean catalogSingleBean){
        if(null == urlBean || null == urlBean.getExternDomainInfo()){
            LOGGER.info("addReNotifyMap", "return because url bean null ");
            return;
        }

        /**
         * 按域和设备单独计算重发次数
         */
        String exdomainCode = urlBean.getExternDomainInfo().getConnDomainCode();
        // Example: domain "A" and device "D1" give key "A#D1", so the same device under two
        // domains is counted twice, once per domain.
        String key = exdomainCode + "#" + catalogSingleBean.getCatalogDevId();
        Integer times = reNotifyTimeMap.get(key);
        if(null == times){
            times = Integer.valueOf(0);
        }
        // Counts go 0, 1, … 5; the call that finds 5 is rejected, so a pair is queued at most five
        // times until its count is cleared.
        if(times.intValue() >= MAX_RENOTIFY_TIME){
            LOGGER.info("addReNotifyMap", "return because times over ");
            return;
        }
        reNotifyTimeMap.put(key, times.intValue()+1);

        List<CatalogSingleBean> beanList = reNotifyMap.get(exdomainCode);
        if(null == beanList){
            beanList = new LinkedList<CatalogSingleBean>();
        }
        LOGGER.info("addReNotifyMap", "warn , add device to renotify map : domain is " + exdomainCode + " catalogSingleBean: " + catalogSingleBean.toString());
        beanList.add(catalogSingleBean);
        // Putting the list back stores a newly created list; for an existing one it just replaces
        // the same reference.
        reNotifyMap.put(exdomainCode, beanList);
    }

    public void executeDB33ReNotifyThread() {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        // Each call creates its own single-thread scheduler, so the runs of one scheduler never
        // overlap.
        service.scheduleWithFixedDelay(new DB33ReNotifyThread(), INTERVAL_TIME, INTERVAL_TIME, TimeUnit.MINUTES);
    }

    private class DB33ReNotifyThread implements Runnable {
        @Override
        public void run() {
            for(String exDomainCode : reNotifyMap.keySet()){
                List<CatalogSingleBean> catalogList;
                // Same monitor as addReNotifyMap, so a list cannot be extended while it is being
                // taken; the send itself runs outside the lock.
                synchronized (DB33ReNotifyExecutors.this) {
                    catalogList = reNotifyMap.remove(exDomainCode);
                }
                try {
                    LOGGER.info("DB33ReNotifyThread", "send catalog error., ReNotify catalog, exDomainCode :" + exDomainCode + ", catalogList size :" + catalogList.size());
                    catalogNotifyClientService.sendDb33SingleDeviceLoop(exDomainCode, catalogList);
                } catch (EIVSException e) {
                    LOGGER.error("DB33ReNotifyThread", "send catalog error.", e);
                } catch (InterruptedException e) {
                    LOGGER.error("DB33ReNotifyThread", "send catalog error.", e);
                    // Restores the interrupt flag and stops the loop; domains not yet reached stay
                    // in the map for the next run.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Each pending list is taken out of the map before it is sent and dropped, whether or
            // not the send succeeded. Retry counts stay, so the cap of 5 still applies.
        }
    }

    /**
     * 清除该设备的重发计数
     * @param exdomainCode
     * @param deviceId
     */
    public void clearReNotifyTime(String exdomainCode, String deviceId){
        // An empty domain or device id leaves all counts untouched.
        if(StringUtils.isNotEmpty(exdomainCode) && StringUtils.isNotEmpty(deviceId)){
            reNotifyTimeMap.remove(exdomainCode + "#" + deviceId);
        }
    }

    /**
     * Drops every entry of the given device from its domain's pending list and resets its retry
     * count, so it can be queued again up to five times.
     */
    public synchronized void remoteReNotifyDevice(String exdomainCode, String deviceId){
        List<CatalogSingleBean> reNotifyList = reNotifyMap.get(exdomainCode);
        if(!CollectionUtils.isEmpty(reNotifyList)){
            for(Iterator<CatalogSingleBean> iterator = reNotifyList.iterator();iterator.hasNext();){
                CatalogSingleBean bean = iterator.next();
                if(StringUtils.isNotEmpty(deviceId) && deviceId.equals(bean.getCatalogDevId())){
                    iterator.remove();
                }
            }
        }
        clearReNotifyTime(exdomainCode, deviceId);
    }

}
