/*
 * Keeps catalog subscriptions in memory and runs two timers over them. One map holds subscriptions
 * received from external domains with their expiry times; the other holds local subscriptions that
 * must be resent now and then. Both maps are keyed by device ID followed directly by the external
 * domain code. The expiry timer deletes expired entries and tells a domain its subscription is
 * invalid once the database holds none for it. The update timer resends local subscriptions that
 * have gone too long without an update. The static block fetches the DAO and services from the
 * Spring web context, so the class must first be used after that context is up.
 */
package com.huawei.pcg.service.subscribe.executor;

import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.CatalogSubscribeClientService;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 目录订阅定时任务
 */
public class CatalogSubscribeExecutors {
	
	/**
	 * 日志打印
	 */
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	/**
	 * 订阅过期时间和目录更新时间限时
	 */
	private static final int INTERVAL_TIME = 10;
	
	/**
	 * Static fields initialize in textual order, so this constructor runs before the static block
	 * sets the DAO and services and must not use them.
	 */
	private static final CatalogSubscribeExecutors INSTANCE = new CatalogSubscribeExecutors();
	
	/**
	 * Set once by the static block and shared by every instance.
	 */
	private static CatalogSubDao catalogSubDao;
	
	private static CatalogSubscribeClientService catalogSubscribeClientService;
	
	private static CatalogNotifyClientService catalogNotifyClientService;
	
	/**
	 * 需要订阅目录的域
	 */
	private List<String> subscribeExdomainList;
	
	/**
	 * 目录订阅列表
	 */
	private Map<String, CatalogSubBean> catalogSubscribeExpiresMap;
	
	/**
	 * 本地目录订阅列表
	 */	
	private Map<String, CatalogSubBean> catalogSubscribeUpdateMap;
	
	static {
		
		// Spring returns null here when no web context has started, and the next line then fails
		// class initialization.
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		catalogSubDao = (CatalogSubDao) wac.getBean("catalogSubDao");
		catalogSubscribeClientService = (CatalogSubscribeClientService) wac.getBean("catalogSubscribeClientService");
		catalogNotifyClientService = (CatalogNotifyClientService) wac.getBean("catalogNotifyClientService");
	}
	
	/**
	 * Synchronized and concurrent collections are used because the scheduler threads and callers
	 * touch them at the same time.
	 */
	public CatalogSubscribeExecutors () {
		
		this.subscribeExdomainList = Collections.synchronizedList(new LinkedList<String>());
		catalogSubscribeExpiresMap = new ConcurrentHashMap<String, CatalogSubBean>(1);
		catalogSubscribeUpdateMap = new ConcurrentHashMap<String, CatalogSubBean>(1);
	}
	
	public static CatalogSubscribeExecutors getInstance() {
		
		return INSTANCE;
	}
	
	 /**
	  * 启动订阅过期检测线程
	  */
    public void executeCatalogSubscribeExpiresThread() {
    	
    	//PCG启动后修改目录订阅有效期时长
    	updateExpiresTime();
    	
    	//PCG启动后需要从数据库中加载目录订阅信息
    	loadCatalogSubscribeFromDB();
    	
		// The first check runs 10 s after start, then 10 s after each check ends. An unchecked
		// exception thrown during a check, such as a non-numeric expiry time or a DataAccessException,
		// is logged and later runs of this executor still take place.
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(
				new CatalogSubscribeExpiresThread(), 
				INTERVAL_TIME, INTERVAL_TIME, TimeUnit.SECONDS);   	
    }
    
    /**
     * Loads the database rows again, so calling both start methods loads them twice;
     * putLocalSubscribeToMap simply replaces existing entries.
     */
    public void executeCatalogSubscribeUpdateThread() {
    	
    	//PCG启动后需要从数据库中加载目录订阅信息
    	loadCatalogSubscribeFromDB();
    	
		// Same fixed-delay scheduling as the expiry check, on its own single thread.
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(
				new CatalogSubscribeUpdateThread(), 
				INTERVAL_TIME, INTERVAL_TIME, TimeUnit.SECONDS);   	
    }
	
	/**
	 * The key has no separator: device "340" from domain "12" gives "34012". When an entry is
	 * replaced by one with a different session ID, the old pending SIP request is dropped, so only
	 * the newest request is tracked. The domain is listed once for the status check.
	 */
	public void putExdomainSubscribeToMap(String exdomainCode, CatalogSubBean catalogSubBean) {
		
		String key = catalogSubBean.getDeviceID() + exdomainCode;
		if (this.catalogSubscribeExpiresMap.containsKey(key))
		{
			String callId = this.catalogSubscribeExpiresMap.get(key).getSessionId();
			
			if (callId != null && !callId.equals(catalogSubBean.getSessionId())) {
				
				RequestManager.getInstance().removeSipRequest(callId);
			}
		}
		this.catalogSubscribeExpiresMap.put(key, catalogSubBean);
		
    	if(!this.subscribeExdomainList.contains(exdomainCode)) {
    		this.subscribeExdomainList.add(exdomainCode);
    	}
	}
	
	/**
	 * Removes only map entries; the domain stays in subscribeExdomainList until
	 * checkExdomainSubscribeStatus finds no database rows for it.
	 */
	public void removeExdomainSubscribeByList(String exdomainCode, List<String> subscribeList) {
		
		for (String subscribeCode : subscribeList) {
			
			removeExdomainSubscribeFromMap(exdomainCode, subscribeCode);
		}
	}
	
	public void removeExdomainSubscribeFromMap(String exdomainCode, String subscribeCode) {
		
		this.catalogSubscribeExpiresMap.remove(subscribeCode + exdomainCode);
	}
	
	public boolean isAlreadySubscribe(String exdomainCode, String subscribeCode) {
		
		return this.catalogSubscribeExpiresMap.containsKey(subscribeCode + exdomainCode);
	}
	
	/**
	 * A whole-domain subscription is one whose device ID equals the protocol's connDomainCode.
	 * Returns false when the domain or protocol lookup throws.
	 */
	public boolean isSubWholeDomain(String exdomainCode) {
		boolean isSubDomain = false;
		try {
			ExternDomainInfo externDomainInfo = DomainInfoMemory.getInstance().getExdomainInfo(exdomainCode);
			DomainProtocolInfo domainProtocolInfo = DomainInfoMemory.getInstance().getDomainProtocolInfo(externDomainInfo.getProtocolType());
			isSubDomain = getInstance().isAlreadySubscribe(exdomainCode, domainProtocolInfo.getConnDomainCode());
		} catch (EIVSException e) {
			
			LOGGER.info("isSubWholeDomain", "Externdomain or domainprotocol is not exist");
		}
		return isSubDomain;
	}
	
	/**
	 * Unlike the external variant, the stored bean's pending SIP request is dropped whenever it
	 * has a session ID, even if the new bean has the same one.
	 */
	public void putLocalSubscribeToMap(String exdomainCode, CatalogSubBean catalogSubBean) {
		
		String key = catalogSubBean.getDeviceID() + exdomainCode;
		if (this.catalogSubscribeUpdateMap.containsKey(key))
		{
			String callId = this.catalogSubscribeUpdateMap.get(key).getSessionId();
			
			if (callId != null) {
				
				RequestManager.getInstance().removeSipRequest(callId);
			}
		}
		this.catalogSubscribeUpdateMap.put(catalogSubBean.getDeviceID() + exdomainCode, catalogSubBean);
	}
	
	public void removeLocalSubscribeList(String exdomainCode, List<CatalogSubBean> catalogSubDelList) {
		
		for (CatalogSubBean catalogSubBean : catalogSubDelList) {
			
			removeLocalSubscribeFromMap(exdomainCode, catalogSubBean);
		}
	}
	
	public void removeLocalSubscribeFromMap(String exdomainCode, CatalogSubBean catalogSubBean) {
		
		this.catalogSubscribeUpdateMap.remove(catalogSubBean.getDeviceID() + exdomainCode);
	}
	
	/**
	 * Clears both maps and drops the pending SIP request of each removed entry.
	 */
	public void removeSubscribeByExdomainCode(String exdomainCode) {
		
		removeSubBeanByExdomainCode(exdomainCode, catalogSubscribeUpdateMap);
		removeSubBeanByExdomainCode(exdomainCode, catalogSubscribeExpiresMap);
	}
	
	/**
	 * Matches by device ID alone, so that device's subscriptions are removed for every domain;
	 * pending SIP requests are not dropped here.
	 */
	public void removeSubscribeByDeviceIdList(List<CatalogSubBean> catalogSubDelList) {
		
		for (CatalogSubBean catalogSubBean : catalogSubDelList) {
			
			removeCatalogFromMap(catalogSubBean, catalogSubscribeUpdateMap);
			removeCatalogFromMap(catalogSubBean, catalogSubscribeExpiresMap);
		}
	}
	
	private void removeCatalogFromMap(CatalogSubBean subBean, Map<String, CatalogSubBean> catalogMap) {
		
		Iterator<Map.Entry<String, CatalogSubBean>> updateIterator = catalogMap.entrySet().iterator();
		
		while (updateIterator.hasNext()) {
			
			// Compares the device ID held by the entry's bean, since keys have no separator.
			String catalogDevId = updateIterator.next().getValue().getDeviceID();
			if (StringUtils.equals(catalogDevId, subBean.getDeviceID())) {
				
				// Removing through the iterator is supported by ConcurrentHashMap and deletes only
				// the current entry.
				updateIterator.remove();
			}
		}
	}
	
	/**
	 * The key must be built as device ID followed by domain code.
	 */
	public CatalogSubBean getLocalSubscribe(String key) {
		return catalogSubscribeUpdateMap.get(key);
	}

	/**
	 * True from the first putExdomainSubscribeToMap for the domain until the status check removes
	 * it.
	 */
	public boolean checkExdomainIsSubscribe(String exdomainCode) {
		
		return this.subscribeExdomainList.contains(exdomainCode);
	}

	/**
	 * 获取该域订阅的callId
	 * @param exdomainCode
	 * @return
	 */
	public String getSubscribeCallId(String exdomainCode) {
		
		String callId = null;
		// Uses the domain code as the whole key; returns null when there is no entry or the entry
		// has no session ID.
		CatalogSubBean catalogSubBean = this.catalogSubscribeExpiresMap.get(exdomainCode);
		if (null != catalogSubBean) {
			callId = catalogSubBean.getSessionId();
		}
		
		return callId;
	}
	
	/**
	 * 检查目录的所有父设备是否被订阅过，如果被订阅，则返回该父设备编码
	 * @param subscribeList
	 * @param exdomainCode
	 * @return
	 */
	public String checkCatalogIsSubscribe(List<String> subscribeList, String exdomainCode) {
		
		// Returns the first subscribed parent in list order, or null for an empty list or no
		// match. Example: ["A","B"] with only B subscribed for the domain returns "B".
		String subscribeCode = null;
		for (String parentCode : subscribeList) {
			subscribeCode = findSubscribedCode(parentCode, exdomainCode);
			if (!StringUtils.isEmpty(subscribeCode)) {
				break;
			}
		}
		return subscribeCode;
	}
	
	private void removeSubBeanByExdomainCode(String exdomainCode, Map<String, CatalogSubBean> catalogMap) {
		Map.Entry<String, CatalogSubBean> entry = null;
		Iterator<Map.Entry<String, CatalogSubBean>> updateIterator = catalogMap.entrySet().iterator();
		while (updateIterator.hasNext()) {
			
			entry = updateIterator.next();
			
			//判断键值是否以该域结尾
			if (entry.getKey().endsWith(exdomainCode)) {
				RequestManager.getInstance().removeSipRequest(entry.getValue().getSessionId());
				updateIterator.remove();
			}
		}
	}
	
	/**
	 * 判断该父设备是否被订阅过，如果被订阅，返回被订阅设备的编码
	 * @param parentCode
	 * @param exdomainCode
	 * @return
	 */
	private String findSubscribedCode(String parentCode, String exdomainCode) {
		
		// Scans every entry and compares the bean's own device ID and domain fields rather than
		// the key; parentCode must not be null.
		for(Map.Entry<String, CatalogSubBean> entry : catalogSubscribeExpiresMap.entrySet()) {
			if (parentCode.equals(entry.getValue().getDeviceID()) 
				&& exdomainCode.equals(entry.getValue().getExDomainCode())) {
				
				return parentCode;
			}
		}
		return null;
	}
	
    /**
     * The expiry sweep runs before the per-domain check in every run.
     */
    private class CatalogSubscribeExpiresThread implements Runnable {
        
    	@Override
    	public void run() {
    
    		try {
    			checkCatalogSubscribeExpires();
    		
    			//检查该域对应目录订阅状态是否有效，如果无效，则通知该域订阅无效
    			checkExdomainSubscribeStatus();
    		} catch (RuntimeException e) {
    			
    			LOGGER.error("CatalogSubscribeExpiresThread error.", e);
    		}
    	}
    }
    
    /**
     * Exceptions are logged so that later runs still take place; error number "279139011" is
     * logged at info level and any other number at error level.
     */
    private class CatalogSubscribeUpdateThread implements Runnable {
        
    	@Override
    	public void run() {
    
    		try {
				checkCatalogSubscribeUpdate();
			} catch (EIVSException e) {
				
				if ("279139011".equals(e.getErrorNo())) {
					LOGGER.info("checkCatalogSubscribeUpdate", e.getErrorContent());
				} else {
					LOGGER.error("CatalogSubscribeExpiresThread error.", e);
				}
			} catch (RuntimeException e) {
				LOGGER.error("CatalogSubscribeUpdateThread error.", e);
			}
    	}
    }
    
    /**
     * PCG启动后修改目录订阅有效期时长
     */
    private void updateExpiresTime() {

    	try {
    		
    		LOGGER.info("updateExpiresTime", "updateExpiresTime");
    		// Gives stored rows a fresh window from startup: now in seconds plus the configured
    		// expiry. Example: 1000000 plus 3600 is stored as "1003600".
    		catalogSubDao.updateExpiresTime(String.valueOf(System.currentTimeMillis()/1000 + Pcg.getSubscribeExpires()));
    	} catch (DataAccessException e) {
    		
    		LOGGER.error("updateExpiresTime error.", e);
    	}
    }
    
    /**
     * 启动后从数据库加载目录订阅信息
     */
    private void loadCatalogSubscribeFromDB() {
    	
    	// A read error or an empty result leaves the update map unchanged. Rows with direct 2 are
    	// deleted from the database instead of loaded; every other row goes into the update map.
    	List<CatalogSubBean> catalogSubList = null;
    	try {
    		
    		catalogSubList = catalogSubDao.getAllSubList();
    	} catch (DataAccessException e) {
    		LOGGER.error("loadCatalogSubscribeFromDB error.", e);
    		return;
    	}
    	    	
    	if (CollectionUtils.isEmpty(catalogSubList)) {
    		return;
    	}
    	
    	List<CatalogSubBean> exSubList = new ArrayList<CatalogSubBean>();
    	for (CatalogSubBean catalogSubBean : catalogSubList) {
    		
    		if (2 == catalogSubBean.getDirect()) {
    			
    			exSubList.add(catalogSubBean);
    		} else {
    			
    			putLocalSubscribeToMap(catalogSubBean.getExDomainCode(), catalogSubBean);
    		}
    	}
    	
    	//删掉本地的下级订阅
        if (!CollectionUtils.isEmpty(exSubList)) {
    		
    		try {
    			
        		catalogSubDao.deleteCatalogSub(exSubList);
        	} catch (DataAccessException e) {
        		LOGGER.error("delete CatalogSubscribe exSubList error.", e);
        	}
    	}

    }
    
    private void checkCatalogSubscribeExpires() {
    	
    	LOGGER.debug("checkCatalogSubscribeExpires", "catalogSubscribeExpiresMap:" + catalogSubscribeExpiresMap.size());
    	
    	Collection<CatalogSubBean> catalogCollection = catalogSubscribeExpiresMap.values();
    	Iterator<CatalogSubBean> catalogIterator = catalogCollection.iterator();
    	
    	CatalogSubBean catalogSubBean = null;
		while (catalogIterator.hasNext()) {
			
			catalogSubBean = catalogIterator.next();
			
			// Strictly greater, so an entry survives its expiry second: expiry "1000" is kept at
			// 1000 s and removed at 1001 s.
			if (System.currentTimeMillis()/1000 > Long.parseLong(catalogSubBean.getExpiresTime())) {
				
				//删除订阅过期的设备
				LOGGER.info("checkCatalogSubscribeExpires", "remove subscribe, expiresTime:" + catalogSubBean.getExpiresTime() + ", currentTime:" + System.currentTimeMillis()/1000);
				catalogSubDao.deleteRepeatSubCatalog(catalogSubBean);
				
				RequestManager.getInstance().removeSipRequest(catalogSubBean.getSessionId());
				// Removing through the values iterator deletes the whole map entry.
				catalogIterator.remove();			
			}
		}
    }
    
    /**
     * 目录订阅需要定时更新，如果不在更新时间内，则需要重新订阅
     * @throws EIVSException 
     */
    private void checkCatalogSubscribeUpdate() throws EIVSException {

    	LOGGER.debug("checkCatalogSubscribeUpdate", "catalogSubscribeUpdateMap:" + catalogSubscribeUpdateMap.size());
    	
    	Collection<CatalogSubBean> catalogUpdateCollection = catalogSubscribeUpdateMap.values();
    	Iterator<CatalogSubBean> catalogUpdateIterator = catalogUpdateCollection.iterator();
    	
    	CatalogSubBean catalogSubBean = null;
		while (catalogUpdateIterator.hasNext()) {
			
			catalogSubBean = catalogUpdateIterator.next();
			
			// Every bean is marked not cancelled on each run, whether or not it is resent.
			catalogSubBean.setIsCancel("false");
			// The interval is in seconds and lastUpdateTime in milliseconds. Example: an interval
			// of 60 gives 60000 ms, so a bean last updated 70 s ago is resent. A failed send is
			// logged and the loop goes on.
			if (Pcg.getSubscribeUpdateInterval() * 1000L < System.currentTimeMillis() - catalogSubBean.getLastUpdateTime()){
				//重新发送订阅
				try {
					catalogSubscribeClientService.sendCatalogSubscribeToEx(catalogSubBean);
				} catch (EIVSException e) {
					
					LOGGER.error("checkCatalogSubscribeUpdate", e);
				}
			}
		}
    }
    
    /**
     * 1、检查订阅列表中的域是否仍有目录在订阅
     * 2、如果没有目录在订阅，则通知该域目录订阅过期
     */
    private void checkExdomainSubscribeStatus() {
    	List<CatalogSubBean> catalogSubList = null;
    	String exdomainCode = null;
    	
    	// Iterates over a copy, so removing a domain below does not disturb the loop.
    	Iterator<String> listIterator = new ArrayList<String>(subscribeExdomainList).iterator();
		while (listIterator.hasNext()) {
			exdomainCode = listIterator.next();			
			// A DataAccessException is a RuntimeException; it ends this pass for the remaining
			// domains and is caught in run.
			catalogSubList = catalogSubDao.getCataloSubListByExdomainCode(exdomainCode);
			
			//查询结果为空，则认为该域无对应目录订阅，则目录订阅无效
			if (CollectionUtils.isEmpty(catalogSubList)) {
	    		
	    		try {
	    			LOGGER.info("checkExdomainSubscribeStatus", "notifyExdomainSubscribeInvalid:" + exdomainCode);
	    			//通知该域和对应的所有目录订阅无效
	    			catalogNotifyClientService.notifyExdomainSubscribeInvalid(exdomainCode);
	    		} catch (EIVSException e) {
					LOGGER.error("notify exdomain subscribe invalid error.", e);
				}
	    		
	    		// The domain is removed even if the notice failed, so each domain gets one attempt
	    		// until putExdomainSubscribeToMap adds it again.
	    		subscribeExdomainList.remove(exdomainCode);
	    	}
		}
    }
    
}
