/*
 * Per-domain worker thread that batches device online and offline reports, writes them to the
 * database and pushes the changes to extern domains sharing those devices. Producers call
 * addDevExStatus from other threads. Every 2 seconds run drains the concurrent map into a private
 * snapshot and splits it into online and offline lists. It then updates the status columns while
 * holding the domain's device lock, and sends notifications first for the online list and then for
 * the offline list. The DAOs and services are fetched once from the Spring web context when the
 * class is initialized, so the class must not be loaded before that context exists.
 */
package com.huawei.pcg.service.catalog.manager;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.OnlineType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.DevStatusPushReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipOptionesCallback;
import com.huawei.pcg.service.catalog.util.CatalogUtil;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class CatalogStatusUpdateTask extends Thread
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static CatalogNotifyClientService catalogNotifyClientService;
    
    private static ShareResInfoDao shareResInfoDao; 
    
    private static CommonManager commonManager;
    
    private static DomainInfoMemory domainInfoMemory;
    
    /**
     * Holds the latest pending status per device code; a second report for the same device before
     * the next drain overwrites the first, so only the newest value is processed.
     */
    private Map<String, String> devExStatusMap = new ConcurrentHashMap<String, String>();
    
    private String exdomainCode;
    
    /**
     * Volatile so that a stopThread call from another thread is seen by the run loop, which then
     * exits after its current cycle.
     */
    private volatile boolean start = true;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogNotifyClientService = (CatalogNotifyClientService)wac.getBean("catalogNotifyClientService");
        shareResInfoDao = (ShareResInfoDao)wac.getBean("shareResInfoDao");
        commonManager = (CommonManager)wac.getBean("commonManager");
        domainInfoMemory = DomainInfoMemory.getInstance();
    }
    
    public CatalogStatusUpdateTask(String exdomainCode)
    {
        this.exdomainCode = exdomainCode;
    }
    
    public void stopThread()
    {
    	start = false;
    }
    
    public void addDevExStatus(String devCode,String status)
    {
    	this.devExStatusMap.put(devCode, status);
    }
    
    @Override
    public void run()
    {
        while (start)
        {
            try
            {
            	if(!devExStatusMap.isEmpty())
            	{
            		// Each key is removed as it is copied, so a report that arrives during the
            		// drain is either taken into this snapshot or left in the map for the next
            		// cycle.
            		Map<String, String> newStatusMap = new ConcurrentHashMap<String, String>();
            		for (String devCode : devExStatusMap.keySet())
            		{
            			// For example, device A reported as "1" and then "0" within one 2-second
            			// window reaches this point once, with "0", and ends up only in the
            			// offline list.
            			String devStatus = devExStatusMap.remove(devCode);
            			if (null != devStatus)
            			{
            				newStatusMap.put(devCode, devStatus);
            			}
            		}
            		
            		LOGGER.info("begin to update device stauts! exdomainCode = "+exdomainCode+", size="+newStatusMap.size());
            		
            		List<ShareDevInfoBean> online = new ArrayList<ShareDevInfoBean>();
            		List<ShareDevInfoBean> offline = new ArrayList<ShareDevInfoBean>();
            		makeOnlineOfflineList(newStatusMap, online, offline);
            		
            		// A DataAccessException is logged inside updateDb and does not stop the
            		// notifications below for the same batch.
            		updateDb(online, offline);
            		
            		processDevStatusNotify(online,"1");
            		processDevStatusNotify(offline,"0");
            	}
            	
            	// The 2-second pause applies even when nothing was pending; an interrupt during it
            	// is logged, and the loop continues while start is true.
            	TimeUnit.MILLISECONDS.sleep(2000);
            }
            catch (InterruptedException e)
            {
                LOGGER.error("CatalogStatusUpdateTask process failed", e);
            }
        }
    }

    /**
     * Wraps each device code in a bean that holds only the local code; any value other than the
     * ONLINE value, including an unknown one, is treated as offline.
     */
    private void makeOnlineOfflineList(Map<String, String> statusMap, List<ShareDevInfoBean> onlineList, List<ShareDevInfoBean> offlineList)
    {
    	ShareDevInfoBean bean = null;
    	for(Map.Entry<String, String> devStauts : statusMap.entrySet())
    	{
    		bean = new ShareDevInfoBean();
    		bean.setLocalDevCode(devStauts.getKey());
    		if(OnlineType.ONLINE.getOnlineValue().equals(devStauts.getValue()))
    		{
    			onlineList.add(bean);
    		}
    		else
    		{
    			offlineList.add(bean);
    		}
    	}
    }
    
    /**
     * Online rows are set to 1 and offline rows to 0, and an empty list skips its update. Other
     * runtime exceptions leave run after the lock is released in finally, ending the thread, and
     * CatalogStatusManager creates a fresh one on the next report.
     */
    private void updateDb(List<ShareDevInfoBean> onlineList, List<ShareDevInfoBean> offlineList)
    {
        //获取外域设备 和本域设备锁
        ExternDomainServerManager.getInstance().insitDeviceLock(exdomainCode);
        //获取锁成功后更新数据库
        try
        {
        	//保证锁住数据顺序
        	CatalogUtil.sortShareDevInfoBeanList(onlineList);
        	CatalogUtil.sortShareDevInfoBeanList(offlineList);
            if(!CollectionUtils.isEmpty(onlineList))
            {
            	shareResInfoDao.updateStatusByLocalDevCodes(onlineList,1);
            }
            
            if(!CollectionUtils.isEmpty(offlineList))
            {
            	shareResInfoDao.updateStatusByLocalDevCodes(offlineList,0);
            }
        }
        catch (DataAccessException e)
        {
        	LOGGER.error("update device status in db error! ", e);
        	
        } finally
        {
            //释放外域设备 和本域设备锁
            ExternDomainServerManager.getInstance().removeDeviceLockFromMap(exdomainCode);
        }
    }
    
    /**
     * 将设备状态变化推送给共享该设备的在线外域
     */
    private void processDevStatusNotify(List<ShareDevInfoBean> changeList, String status)
    {
        // Snapshot of the online extern domains, taken once per call and used for every device in
        // the list.
        List<String> onlineDomainList = domainInfoMemory.getOnlineExternDomain();
        Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
        ExternDomainInfo externDomainInfo = null;
        List<ShareDevInfoBean> shareCatalogList = null;
        ShareDevInfoBean shareDevInfoBean;
        for(Iterator<ShareDevInfoBean> iter = changeList.iterator(); iter.hasNext();)
        {
        	shareDevInfoBean = iter.next();
            // Looks up every share record of the changed local device across extern domains; a
            // device shared with no domain is skipped.
            shareCatalogList = shareResInfoDao.getReShareDev(shareDevInfoBean.getLocalDevCode());
            
            if (CollectionUtils.isEmpty(shareCatalogList))
            {
                continue;
            }
            
            for (ShareDevInfoBean shareInfo : shareCatalogList)
            {
                try
                {
                    if (!onlineDomainList.contains(shareInfo.getExDomainCode()))
                    {
                        continue;
                    }
                    
                    externDomainInfo = domainInfoMemory.getExdomainInfo(shareInfo.getExDomainCode());
                    // Domains of the plain 28181 type get one SIP MESSAGE per shared device right
                    // away, with a Keepalive-type body carrying the status and the device ID as
                    // that domain knows it. Domains of the 28181_EX type are collected into one
                    // CatalogEvent per domain and sent together at the end. Other protocol types
                    // get nothing.
                    if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181 == externDomainInfo.getProtocolType())
                    {
                        DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
                        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo,domainProtocolInfo);
                        
                        DevStatusPushReqBean sipDevStatusPushBean = new DevStatusPushReqBean();
                        sipDevStatusPushBean.setMsgSeq(MsgSeqManager.getKeepAliveMsgSeq());
                        sipDevStatusPushBean.setMsgType("Keepalive");
                        sipDevStatusPushBean.setDevStatus(status);
                        sipDevStatusPushBean.setDevCode(shareInfo.getDeviceID());
                        
                        String reqData = MsgTransHandler.executeHttpToSipReq(sipDevStatusPushBean, externDomainInfo.getProtocolType()+"", sipDevStatusPushBean.getMsgType());
                        
                        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
                        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipOptionesCallback());
                        
                        LOGGER.info(" push device status to externdomain successful,reqData=" + reqData);
                        
                    }
                    else if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX == externDomainInfo.getProtocolType())
                    {

                        CatalogEvent catalogEvent = notifyMap.get(shareInfo.getExDomainCode());
                        if (null == catalogEvent)
                        {
                            catalogEvent = new CatalogEvent();
                            notifyMap.put(shareInfo.getExDomainCode(), catalogEvent);
                        }
                        
                        // Status "1" maps to ON and anything else to OFF, matching the "1" and "0"
                        // that run passes in.
                        catalogEvent.addShareDevInfo(shareInfo, "1".equals(status)? "ON" : "OFF");
                        
                    }
                }
                catch (EIVSException e)
                {
                    // A failure for one share record is logged and the loop moves on to the next
                    // record, so one failing domain does not block the others.
                    LOGGER.error("processDevStatusNotify",e);
                }
            }
        }
        
        // Called once per invocation, so twice per batch, even when notifyMap is empty, as happens
        // when every target domain uses the plain 28181 type.
        catalogNotifyClientService.processCatalogNotify(notifyMap);
    }
}
