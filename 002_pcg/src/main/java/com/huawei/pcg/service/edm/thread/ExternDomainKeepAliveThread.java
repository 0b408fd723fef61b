/*
 * Checks every 10 seconds for external domains whose last heartbeat is 90 seconds old or older,
 * and takes each of them offline. It reads the heartbeat beans held by ExternDomainServerManager.
 * For an expired domain it writes status 0 through the DAO and drops the heartbeat bean. It
 * removes the domain from DomainInfoMemory unless RegManager holds a session that registered
 * successfully. It then raises the offline alarm and clears the domain's RTSP sessions. A
 * RuntimeException in these steps skips the rest of them for that domain only, and the scan moves
 * on to the next code.
 */
package com.huawei.pcg.service.edm.thread;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.edm.bean.ExternDomainAliveBean;
import com.huawei.pcg.service.edm.bean.RegisterSessionBean;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**    
 *         <p>外域服务器心跳过期检测线程
 */
public class ExternDomainKeepAliveThread implements Runnable
{
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /** domain信息 DAO */
    private static ExternDomainInfoDao externDomainInfoDao;
    
    /** 媒体服务器业务类 */
    private static MediaServerService mediaServerService;
    
    /** DomainInfo 内存操作类 */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    /** ExternDomainServerManager 实例 */
    private ExternDomainServerManager externDomainServerManager = ExternDomainServerManager.getInstance();
    
    /** 扫描周期，10秒 */
    private static final int SCAN_TIME = 10;
    
    /*
     * 静态块区，用于执行静态实例的初始化。
     */
    static
    {
        // Runs once when the class is initialized, so the Spring web context must already exist;
        // otherwise the lookup fails and the class cannot be used.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        externDomainInfoDao = (ExternDomainInfoDao) wac.getBean("externDomainInfoDao");
        mediaServerService = (MediaServerService) wac.getBean("mediaServerService");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        // Both locals are reassigned on every pass; they keep nothing from one scan to the next.
        Map<String, ExternDomainAliveBean> keepAliveMap = null;
        
        ExternDomainAliveBean externDomainAliveBean = null;
        
        while (true)
        {
            try
            {
                // 10秒扫描一次, 用于扫描外域心跳过期,外域下线
                TimeUnit.SECONDS.sleep(SCAN_TIME);
            }
            catch (InterruptedException e)
            {
                // After an interrupt the interrupt status is restored and the thread ends.
                LOGGER.error("ExternDomainKeepAliveThread", "ExternDomainKeepAliveThread", "ExternDomain timely check is interrupted");
                Thread.currentThread().interrupt();
                return;
            }
            
            // The map is fetched again on each pass, so domains added or dropped in the meantime
            // are seen at the next scan.
            keepAliveMap = externDomainServerManager.getExDomainAliveBeanMap();
            
            Set<String> externdomainKeyset = keepAliveMap.keySet();
            
            for (String code : externdomainKeyset)
            {
                // The bean is read again by code, and a code whose bean is gone by then is
                // skipped.
                externDomainAliveBean = externDomainServerManager.getExDomainAliveBean(code);
                if (externDomainAliveBean == null)
                {
                    continue;
                }
                
                if (isExpires(externDomainAliveBean, code))
                {
                    // The update carries only the domain code and status 0, the value written when
                    // a domain goes offline.
                    ExternDomainInfo externDomainInfo = new ExternDomainInfo();
                    externDomainInfo.setConnDomainCode(code);
                    externDomainInfo.setStatus(0);
                    try
                    {
                        // The database update runs first. If it throws, the heartbeat bean is not
                        // removed, so the same domain is found expired again and retried on the
                        // next scan.
                        externDomainInfoDao.updateStatusByCode(externDomainInfo);
                        // 从内存中删除
                        externDomainServerManager.removeExDomainAliveBean(code);
                        
                        // 将外域服务器 从domaininfo缓存中删除
                        
                        RegisterSessionBean info = RegManager.getInstance().getRegisterInfo(code);
                        
                        // The domain is removed from DomainInfoMemory when RegManager has no
                        // session for it, or when its session has not registered successfully; it
                        // is kept only while a successful registration exists.
                        if(null!=info)
                        {
                            if(!info.isRegSuccess())
                            {
                                domainInfoMemory.removeExdomainInfo(code);
                            }
                        }
                        else
                        {
                            domainInfoMemory.removeExdomainInfo(code);
                        }
                        
                        //generate alarm
                        PropertiesAlarmManager.getInstance(Pcg.getMsgSender())
                        .processExternDomainAlarm("ALARM_PCG_EXDOMAIN_OFFLINE",
                                    "1", code, true);
                                    
                        //清除外域服务器调阅会话
                        mediaServerService.clearRtspSessionInfoByExDomainCode(code);
                    } catch(RuntimeException e)
                    {
                        // The exception object itself is not logged; every step after the failing
                        // one is skipped for this code only.
                        LOGGER.error("operator db error in ExternDomainKeepAliveThread when system detect extern domain offline.");
                    }
                }
            }
        }
    }
    
    /**
     * <p> isExpires </p>
     * 
     * @param puRegisterBean
     *            puRegisterBean
     * @param deviceCode
     *            外域编码
     * @return 是否过期
     */
    private boolean isExpires(ExternDomainAliveBean puRegisterBean, String deviceCode)
    {
        // The heartbeat time is subtracted from System.currentTimeMillis, so it must be epoch
        // milliseconds. For example, a heartbeat at 1,000,000 checked at 1,090,000 gives a
        // difference of 90,000, which counts as expired; checked at 1,089,999, it does not.
        long lastKeepAliveTime = puRegisterBean.getKeepAliveTime();
        long sysTime = System.currentTimeMillis();
        long timeDiffer = sysTime - lastKeepAliveTime;
        // 判断是否存在心跳超时（90秒）
        if (timeDiffer >= 90000L)
        {
            LOGGER.error("ExternDomainKeepAliveThread", "is Expires", new StringBuffer().append("extern domain:")
                    .append(deviceCode).append(" offline,lastKeepAliveTime=").append(lastKeepAliveTime)
                    .append(" current sysTime = ").append(sysTime).toString());
            return true;
        }
        return false;
    }
}
