/*
 * Singleton store, shared across the process, for two concurrent maps: registration sessions keyed
 * by external domain code, and register lock beans keyed by IP. The session methods look up the
 * code and do nothing when it is missing; failCountAdd also logs the miss. Replacing or removing a
 * session calls stopThread on the RegToExternDomainThread held by the old session. Because that
 * loop reads its session from this map on every pass, removal also ends it.
 */
package com.huawei.pcg.service.edm.thread;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.bean.RegisterLockBean;
import com.huawei.pcg.service.edm.bean.RegisterSessionBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegManager {

	/**
	 * Static and concurrent, so every caller and thread works on the same entries.
	 */
	private static Map<String, RegisterSessionBean> regMap = new ConcurrentHashMap<String, RegisterSessionBean>();
	
	private static Map<String, RegisterLockBean> regLockMap = new ConcurrentHashMap<String, RegisterLockBean>();

	private static RegManager instance = new RegManager();
	
	private static final MyLogger LOGGER = MyLogger.getLogger();

	public static RegManager getInstance(){
		return instance;
	}
	
	/**
	 * Counts failures for a domain. setRegSuccess puts the count back to 0, and
	 * RegToExternDomainThread takes a count of 3 or more as a failed registration.
	 */
	public void failCountAdd(String connCode){
		RegisterSessionBean bean = regMap.get(connCode);
		if(null!=bean){
			int failCount = bean.getFailCount();
			failCount++;
			bean.setFailCount(failCount);
		}else{
		    LOGGER.error("RegManager,failCountAdd fail !!!!! , extern domain is not exist !!!code is"+connCode);
		}
	}
	
	public void removeRegInfo(String connCode){
		LOGGER.info("RegManager", "remove reg info from memory ,code is"+connCode);
		// remove returns the old session, so its loop is stopped and woken from its 30-second wait
		// at once.
		RegisterSessionBean info = regMap.remove(connCode);
		if(null!=info){
			RegToExternDomainThread thread = info.getRegToExternDomainThread();
			if(null!=thread){
				thread.stopThread();
			}
		}
	}
	
	public void setRegSuccess(String connCode,boolean result){
		RegisterSessionBean bean = regMap.get(connCode);
		if(null!=bean){
			bean.setRegSuccess(result);
			// Any call, whether result is true or false, also resets the failure count to 0.
			bean.setFailCount(0);
		}
	}
	
	public void setSipUrlToNull(String connCode){
		RegisterSessionBean bean = regMap.get(connCode);
		if(null!=bean){
			bean.setSipUrlBean(null);
		}
	}
	
	public void addRegInfo(String conncode,RegisterSessionBean bean){
		LOGGER.info("RegManager", "add reg info to memory ,code is"+conncode);
		
		// The old session's loop is stopped before the new bean is stored, so it does not keep
		// running next to the loop of the new session.
		RegisterSessionBean existBean = regMap.get(conncode);
		if (existBean != null){
			RegToExternDomainThread thread = existBean.getRegToExternDomainThread();
			if(null!=thread){
				thread.stopThread();
			}
			
			LOGGER.info("remove exist extern domain reg info,code:" + conncode);
			regMap.remove(conncode);
		}
		
		regMap.put(conncode, bean);
	}
	
	public RegisterSessionBean getRegisterInfo(String conncode){
		return regMap.get(conncode);
	}
	
	public void addRegLockBean(String ip, RegisterLockBean registerLockBean)
	{
	    // Locking makes the containsKey check and the put one step, so the first bean stored for
	    // an IP is kept and later adds are ignored.
	    synchronized(regLockMap)
	    {
	    if(!regLockMap.containsKey(ip))
        {
            LOGGER.info("RegManager", "add reg lock info to memory, ip is:"+ip);
            regLockMap.put(ip, registerLockBean);
        }
	    }
	}
	
	public RegisterLockBean getRegisterLockBean(String ip)
	{
	    return regLockMap.get(ip);
	}
	
	public void removeRegisterLockBean(String ip)
	{
	    LOGGER.info("RegManager", "remove reg lock info from memory, ip is:"+ip);
	    regLockMap.remove(ip);
	}
}
