/*
 * Caches tokens obtained through MilestoneAdapter registration, keyed by domain code, and keeps
 * each stored domain's online status in step. getMilestoneToken serves tokens from tokenMap and
 * registers on demand when the cache misses. executeCheckTokenThread schedules TokenCheckThread on
 * a single-thread executor, which re-registers every domain of the milestone protocol type,
 * refreshes the cache, and on each status change flips ON/OFF and raises an online or offline
 * alarm. Both paths share updateToken and a DAO fetched from the Spring web context at class load,
 * so the class can only initialize once that context exists.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.OnlineType;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.protocol.milestone.MilestoneAdapter;
import com.huawei.pcg.protocol.milestone.bean.AuthInfo;
import com.huawei.pcg.protocol.milestone.util.MilestoneUtils;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class MilestoneTokenExecutors
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    //默认间隔时间10分钟
    private static final int INTERVAL_TIME = 10;

    private static final MilestoneTokenExecutors INSTANCE = new MilestoneTokenExecutors();
    
    private static ExternDomainInfoDao externDomainInfoDao;
    
    /**
     * Runs during class loading and needs a current Spring web application context that holds an
     * externDomainInfoDao bean.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        externDomainInfoDao = (ExternDomainInfoDao) wac.getBean("externDomainInfoDao");
    }

    /**
     * The executor has a single worker thread, so scheduled checks never overlap.
     */
    private ScheduledExecutorService tokenExecutor = Executors.newSingleThreadScheduledExecutor();

    //Map<domaincode-username,token>
    private Map<String, String> tokenMap = new ConcurrentHashMap<String, String>();

    public static MilestoneTokenExecutors getInstance()
    {
        return INSTANCE;
    }

    public void executeCheckTokenThread()
    {
        // With zero initial delay the first check runs at once, and each later run starts 10
        // minutes after the previous one ends. Calling this twice schedules two tasks on the same
        // thread.
        tokenExecutor.scheduleWithFixedDelay(new TokenCheckThread(), 0, INTERVAL_TIME,
                TimeUnit.MINUTES);
    }

    /**
     * 根据域编号获取milestone域的token,如果Map中不存在则重新向milestone注册以获取token
     */
    public String getMilestoneToken(String userName)
    {
        // A null or empty cache entry triggers registration; otherwise the cached token is
        // returned without contacting the domain.
        String token = tokenMap.get(userName);
        if (StringUtils.isEmpty(token))
        {
            ExternDomainInfo externDomainInfo = externDomainInfoDao.getDomainExternInfoByCode(userName);
            if(null == externDomainInfo)
            {
            	LOGGER.error("getMilestoneToken", "2", "externDomainInfo is null");
            	// An unknown code yields "" rather than null.
            	return "";
            }
            
            token = updateToken(externDomainInfo);
            if (StringUtils.isNotEmpty(token))
            {
                // The cache key is the record's connDomainCode. A failed registration caches
                // nothing and returns the empty or null token, so the next call tries again.
                tokenMap.put(externDomainInfo.getConnDomainCode(), token);
                // A successful on-demand registration also switches a stored status of 0 to the
                // ONLINE value in the database.
                if (0 == externDomainInfo.getStatus())
                {
                    externDomainInfo.setStatus(Integer.parseInt(OnlineType.ONLINE.getOnlineValue()));
                    externDomainInfoDao.updateStatusByCode(externDomainInfo);
                }
            }
        }
        return token;
    }

    /**
     * 更新milestone 的 token
     * 
     * @param exdomainInfo
     * @return token
     */
    public String updateToken(ExternDomainInfo exdomainInfo)
    {
    	
    	AuthInfo authInfo = MilestoneUtils.buildAuthInfo(exdomainInfo, "", -1);
    	
    	// Every caller treats a null or empty result as a failed registration.
    	String token = MilestoneAdapter.regToMilestone(authInfo);
    	
    	if (StringUtils.isNotEmpty(token))
        {
            LOGGER.info("TokenCheckThread",
                    "do update token success  ");
        }
        else
        {
            LOGGER.info("TokenCheckThread",
                    "do update token fail ,milestone now off line ");
        }
        
    	return token;
    }

    private class TokenCheckThread implements Runnable
    {

        @Override
        public void run()
        {
            // The whole pass runs inside try, so an exception ends only the current pass.
            // scheduleWithFixedDelay cancels later runs when a task throws, and catching here
            // prevents that.
            try
            {
                LOGGER.info("TokenCheckThread", "begin to update milestone's token...");
                List<ExternDomainInfo> exdomainList = externDomainInfoDao.getExternDomain();
                for (ExternDomainInfo exdomainInfo : exdomainList)
                {
                	// Protocol types are compared as primitive values, and domains of any other
                	// type are skipped.
                	if(exdomainInfo.getProtocolType() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE)
                	{
                		continue;
                	}
                    LOGGER.info("TokenCheckThread", "exdomainInfo:" + exdomainInfo.toString());
                    // Reloads the record to get its current status. If it is gone, the domain is
                    // skipped and the remaining domains are still processed.
                    exdomainInfo = externDomainInfoDao.getDomainExternInfoByCode(
                            exdomainInfo.getConnDomainCode());
                    if (null == exdomainInfo)
                    {
                        LOGGER.info("TokenCheckThread", "exdomainInfo is null");
                        continue;
                    }
                    String token = updateToken(exdomainInfo);
                    if (StringUtils.isNotEmpty(token))
                    {
                    	tokenMap.put(exdomainInfo.getConnDomainCode(), token);
                    	// Only an OFF-to-ON change writes the status and raises the online alarm;
                    	// a domain that is already ON just has its cached token replaced.
                    	if(StatusType.OFF.intVal() == exdomainInfo.getStatus())
            			{
                    		exdomainInfo.setStatus(StatusType.ON.intVal());
            				externDomainInfoDao.updateStatusByCode(exdomainInfo);
            				PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
            						.processExternDomainAlarm("ALARM_PCG_EXDOMAIN_ONLINE", "0", exdomainInfo.getConnDomainCode(), true);
            			}
                    }
                    else
                    {
                    	// On failure only an ON-to-OFF change is written and alarmed, and tokenMap
                    	// is left unchanged.
                    	if(StatusType.ON.intVal() == exdomainInfo.getStatus())
            			{
            				exdomainInfo.setStatus(StatusType.OFF.intVal());
            				externDomainInfoDao.updateStatusByCode(exdomainInfo);
            				PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
            						.processExternDomainAlarm("ALARM_PCG_EXDOMAIN_OFFLINE", "1", exdomainInfo.getConnDomainCode(), true);
            			}
                    }
                }
                
            }
            catch (Exception e)
            {
                LOGGER.error("TokenCheckThread error.", e);
            }

        }

    }

}
