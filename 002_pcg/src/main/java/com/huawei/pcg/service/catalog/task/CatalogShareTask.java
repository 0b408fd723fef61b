/*
 * Singleton that applies a share or unshare request from an extern domain to the database.
 * saveShareCatalogToDB chooses the path from the share type. "DEL" removes the listed devices from
 * the domain's shares and clears the catalog and event subscriptions that pointed at them. Any
 * other type, null included, adds the listed devices through the domain DAO. The DAOs and the
 * status push service are fetched from the Spring web context when the class is initialized.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.catalog.bean.CatalogShareBean;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/** 
 * 共享资源 
 */
public class CatalogShareTask
{
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static final CatalogShareTask INSTANCE = new CatalogShareTask();
    
    private static ShareResInfoDao shareResInfoDao;
    
    private static EventSubDao eventSubDao;

    private static CatalogSubDao catalogSubDao;
    
    private static DomainExternDao domainExternDao;
    
    private static DevStatusPushService devStatusPushService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        shareResInfoDao = (ShareResInfoDao)wac.getBean("shareResInfoDao");
        eventSubDao = (EventSubDao) wac.getBean("eventSubDao");
        catalogSubDao = (CatalogSubDao)wac.getBean("catalogSubDao");
        domainExternDao = (DomainExternDao)wac.getBean("domainExternDao");
        devStatusPushService = (DevStatusPushService)wac.getBean("devStatusPushService");
    }
    
    public static CatalogShareTask getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * 保存外域共享目录
     */
    public void saveShareCatalogToDB(CatalogShareBean catalogShareBean)
    {        
        //取消共享场景
        if("DEL".equals(catalogShareBean.getShareType()))
        {
            removeCatalogDataFromDB(catalogShareBean.getExDomainCode(), catalogShareBean.getShareDevList());
        }
        //增加共享场景
        else
        {
            addCatalogDataToDB(catalogShareBean.getShareDevList());
        }
    }
    
    private void addCatalogDataToDB(List<ShareDevInfoBean> addDevInfoList)
    {
    	domainExternDao.shareResSubDev(addDevInfoList);
    }
    
    private void removeCatalogDataFromDB(String exdomainCode, List<ShareDevInfoBean> delDevInfoList)
    {
        //设备共享关系删除前，先判断被删除设备是否已被订阅，如果已订阅则删除CatalogSub及EventSub记录
    	List<CatalogSubBean> catalogSubDelList = new ArrayList<CatalogSubBean>();
		List<EventSubBean> eventSubDelList = new ArrayList<EventSubBean>();
		
		// These are reused only as variables; a new bean is built for each match, so list entries
		// stay distinct.
		CatalogSubBean catalogBean = null;
		EventSubBean eventBean = null;
		
		// Event subscription device IDs are loaded once into a set, so each deleted device is
		// checked by a hash lookup instead of a scan of the list.
		List<EventSubBean> orginEventList = eventSubDao.getAllEventList(exdomainCode, "2");
		
		Set<String> orginEventID = new HashSet<String>();
		for(EventSubBean subBean :orginEventList)
		{
			orginEventID.add(subBean.getDeviceID());
		}
		
		// Subscription records to delete are gathered before any row is deleted. Each one is keyed
		// by device ID, this domain code and direct value 2, and a device can land in both lists,
		// in one, or in neither.
		for(ShareDevInfoBean delShareDevInfoBean : delDevInfoList)
		{
			//删除CatalogSub记录
			if(CatalogSubscribeExecutors.getInstance().isAlreadySubscribe(exdomainCode, delShareDevInfoBean.getDeviceID()))
			{
				catalogBean = new CatalogSubBean();
				catalogBean.setDeviceID(delShareDevInfoBean.getDeviceID());
				catalogBean.setDirect(2);
				catalogBean.setExDomainCode(exdomainCode);
				
				catalogSubDelList.add(catalogBean);
			}

			//删除EventSub记录
			if(orginEventID.contains(delShareDevInfoBean.getDeviceID()))
			{
				eventBean = new EventSubBean();
				eventBean.setDeviceID(delShareDevInfoBean.getDeviceID());
				eventBean.setExtdomainCode(exdomainCode);
				eventBean.setDirect(2);
				eventSubDelList.add(eventBean);
			}
		}
        // Main devices are pruned only after these rows are gone, so a main device whose last
        // shared child is in this request is removed as well.
        shareResInfoDao.deleteByOriginInfo(delDevInfoList);
        
        //清空设备状态缓存
        devStatusPushService.clearDevStatusMap();
        
        LOGGER.info("removeCatalogDataFromDB","delete device by OriginInfo.");
        //删除子节点没有记录的主节点
        shareResInfoDao.delMainDevWithoutSubDev(exdomainCode,1);
        LOGGER.info("removeCatalogDataFromDB","delete main device without subDev.");
        
        //删除EventSub记录
        if(!CollectionUtils.isEmpty(eventSubDelList))
        {
        	// Each subscription delete is skipped when its list is empty, for example when none of
        	// the removed devices had an event subscription.
        	eventSubDao.deleteEventSub(eventSubDelList);
        }
        
        //删除CatalogSub记录
        if(!CollectionUtils.isEmpty(catalogSubDelList))
        {
        	catalogSubDao.deleteCatalogSub(catalogSubDelList);
        }
    }
}
