/*
 * Caches merged catalog notify bodies by key so that the parts of one notification can be gathered
 * into a single request object. getCacheNotifyData hands out the cached object, creating it on
 * first use, and removeNotifyData drops it once it has been handled. A background task that runs
 * every minute evicts any entry whose creation time is more than 30 seconds old.
 */
package com.huawei.pcg.service.subscribe.executor;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NotifyDataCheckExecutors {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static final int INTERVAL_TIME = 1;

    /**
     * 数据缓存时间，30s
     */
    private static final int CACHE_DATA_TIMEOUT = 30 * 1000;

    private static final NotifyDataCheckExecutors INSTANCE = new NotifyDataCheckExecutors();

    /**
     * Zero-length array used only as a monitor for the get-or-create step; removals do not take
     * it.
     */
    private static byte[] allReceivedReqLock = new byte[0];

    private ScheduledExecutorService notifyExecutor = Executors.newSingleThreadScheduledExecutor();

    public static NotifyDataCheckExecutors getInstance() {
        return INSTANCE;
    }

    private Map<String,SipCatalogNotifyReqBean> cacheMap = new ConcurrentHashMap<String,SipCatalogNotifyReqBean>();

    public void executeNotifyDataCheckThread() {
		notifyExecutor.scheduleWithFixedDelay(new NotifyDataCheckThread(), INTERVAL_TIME,INTERVAL_TIME,TimeUnit.MINUTES);
    }
    
    private class NotifyDataCheckThread implements Runnable {
		@Override
		public void run() {
			Iterator<Map.Entry<String,SipCatalogNotifyReqBean>> iterator = cacheMap.entrySet().iterator();
			while(iterator.hasNext()){
				SipCatalogNotifyReqBean cacheData = iterator.next().getValue();
				// Since checks run one minute apart, an entry created 29 s before a check survives
				// it and is removed at the next, about 89 s after creation.
				if(System.currentTimeMillis() - cacheData.getCreateTime() > CACHE_DATA_TIMEOUT){
					LOGGER.info("NotifyDataCheckThread", "remove timeout notify data. resourceCode:" + cacheData.getResourceCode());
					iterator.remove();
				}
			}
		}
	}

    /**
     * 获取合并消息体
     * @param key
     * @param exdomainCode
     * @return
     */
    public SipCatalogNotifyReqBean getCacheNotifyData(String key,String exdomainCode){
    	// The lock makes the get and the put one step, so two callers with the same key get the
    	// same object.
    	synchronized (allReceivedReqLock) {
			SipCatalogNotifyReqBean allReceivedReq = cacheMap.get(key);
			if (null == allReceivedReq) {
				allReceivedReq = new SipCatalogNotifyReqBean();
				allReceivedReq.setExDomainCode(exdomainCode);
				cacheMap.put(key, allReceivedReq);
			}
			return allReceivedReq;
		}

    }
    
    /**
     * 移除已下处理的通知
     * @param key
     */
    public void removeNotifyData(String key){
    	cacheMap.remove(key);
    }


}
