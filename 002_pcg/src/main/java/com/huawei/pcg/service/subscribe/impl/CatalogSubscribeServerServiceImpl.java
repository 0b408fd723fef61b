/*
 * Answers a catalog SUBSCRIBE from an external domain. The pending SIP request is fetched by
 * session id and its XML body is converted to a subscription bean. The subscribed device is
 * checked against the domain's connecting code or its shared directory records. The subscription
 * is then either deleted (Expires 0) or stored in a transaction, and the caller gets a 200 whose
 * body carries the result code. After a successful subscribe, the subscriber is put in the
 * executor map and an initial catalog notification is built from the shared cameras under the
 * subscribed directory. The cancel-path delete and catalogSub lock the same instance monitor, so
 * their database writes run one at a time.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CommonRspBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.CatalogSubscribeServerService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;

public class CatalogSubscribeServerServiceImpl implements CatalogSubscribeServerService
{

	private static final MyLogger LOGGER = MyLogger.getLogger();

	/**
	 * Resolves the external domain's server SIP URL for the reply and builds the bodiless SIP
	 * message used for the empty notification.
	 */
	@Autowired
	private CommonManager commonManager;

	/**
	 * Holds subscription rows; the same delete-duplicate call is used both to cancel and to clear
	 * a previous row before inserting.
	 */
	@Autowired
	private CatalogSubDao catalogSubDao;
	
	/**
	 * Used only inside catalogSub, so that the delete of an old subscription and the insert of the
	 * new one commit or roll back together.
	 */
	@Autowired
	private DataSourceTransactionManager transactionManager;
	
	/**
	 * Reads shared devices and directories, both to validate the subscribed device id and to
	 * collect cameras for the first notification.
	 */
	@Autowired
    private ShareResInfoDao shareResInfoDao;
	
	/**
	 * Sends the catalog events built by notifyOfflineDevToExdomain, keyed by external domain code.
	 */
	@Autowired
	private CatalogNotifyClientService catalogNotifyClientService;

	/**
	 * Each exit before the try block, and the null SIP URL case, returns without sending any SIP
	 * response. A body that cannot be converted gets 400. An encoding or I/O failure is logged and
	 * answered with 400.
	 */
	@Override
	public void processCatalogSubscribeRequest(SipMsgRspBean sipMsgRspBean)
	{
		String catalogSubscribeSrcCode = sipMsgRspBean.getSrcCode();
		String catalogSubscribeProtocolType = sipMsgRspBean.getProtocolType();
		String catalogSubscribeMsgType = sipMsgRspBean.getMsgType();

		RequestManager requestManager = RequestManager.getInstance();
		// The request was stored under the session id when the SUBSCRIBE arrived; without it there
		// is nothing to answer, so the method only logs.
		SipServletRequest sipServletRequest = requestManager
				.getRequest(sipMsgRspBean.getSessionId());
		
		if (null == sipServletRequest)
		{
			LOGGER.info("processCatalogSubscribeRequest", "sipServletRequest is null");
			return;
		}

		LOGGER.info("processCatalogSubscribeRequest", "DomainCode["
				+ catalogSubscribeSrcCode + "] ProtocolType["
				+ catalogSubscribeProtocolType + "] MsgType["
				+ catalogSubscribeMsgType + "]");

		try
		{
			// The converter picks the bean type from protocol and message type; a null result
			// means the body could not be mapped and leads to the 400 below.
			Object catalogSubscribeObject = MsgTransHandler
					.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
							catalogSubscribeProtocolType,
							catalogSubscribeMsgType);

			SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(
					catalogSubscribeSrcCode,
					Integer.parseInt(catalogSubscribeProtocolType));
			// Checked before anything is answered, because the reply needs the external domain's
			// encoding type from this bean.
			if (null == sipUrlBean)
			{
				return;
			}

			if (null == catalogSubscribeObject)
			{
				SipHelper.sendBadRequestRspMsg(sipServletRequest,
						400);
				return;
			}

			// Converted objects of any other type fall through with no reply and no state change.
			if (catalogSubscribeObject instanceof CatalogSubBean)
			{
				CatalogSubBean sipCatalogSubscribeReqBean = (CatalogSubBean) catalogSubscribeObject;
				
				String deviceID = sipCatalogSubscribeReqBean.getDeviceID();
				// A subscription to the connecting domain code itself covers the whole domain and
				// needs no lookup. Any other device id must exist as a shared entry for this
				// source domain with direction 1, otherwise the request gets 400.
				if(!deviceID.equals(sipUrlBean.getDomainProtocolInfo().getConnDomainCode())){
				    ShareDevInfoBean shareDevInfoBean = shareResInfoDao.getDevInfoByConnCode(catalogSubscribeSrcCode, 1,sipCatalogSubscribeReqBean.getDeviceID());// 通过目录存在性判断域内域信息存在？
                    if (null == shareDevInfoBean)
                    {
                        SipHelper
                                .sendBadRequestRspMsg(sipServletRequest, 400);
                        return;
                    }
				}
				

				// 封装订阅信息
				sipCatalogSubscribeReqBean.setExDomainCode(catalogSubscribeSrcCode);
				// Stored expiry is an absolute time in epoch seconds. For example, Expires 3600
				// received when currentTimeMillis is 5,000,000 gives 3600 + 5000 = "8600".
				sipCatalogSubscribeReqBean.setExpiresTime(String.valueOf(sipMsgRspBean
						.getExpires() + System.currentTimeMillis() / 1000));
				// The SIP Call-ID becomes the subscription's session id; it is compared below to
				// tell a refresh from a new subscription.
				sipCatalogSubscribeReqBean.setSessionId(sipServletRequest.getCallId());
				
				// "0" means success; only catalogSub can change it, to "1", on a database failure.
				String resultCode = String.valueOf(0);
				int rspExpires = 0;
				// Expires 0 cancels the subscription. The row is deleted under the same monitor as
				// catalogSub and the executor map entry is dropped. The reply keeps Expires 0 and
				// result "0".
				if (0 == sipMsgRspBean.getExpires())// 取消订阅
				{
					synchronized(this){
						catalogSubDao
						.deleteRepeatSubCatalog(sipCatalogSubscribeReqBean);
					}
					CatalogSubscribeExecutors.getInstance().removeExdomainSubscribeFromMap(catalogSubscribeSrcCode, sipCatalogSubscribeReqBean.getDeviceID());

				}
				else
				{
					rspExpires = Pcg.getSubscribeExpires(); //响应消息expires时间使用PCG配置文件中时间，不是请求消息的expires时间。
					resultCode = catalogSub(sipCatalogSubscribeReqBean);
				}

				// MsgSeq and DeviceID are echoed from the request so the subscriber can match the
				// reply to what it sent.
				CommonRspBean nssCatalogSubscribeRspBean = new CommonRspBean();
				nssCatalogSubscribeRspBean.setMsgSeq(sipCatalogSubscribeReqBean.getMsgSeq());
				nssCatalogSubscribeRspBean.setResultCode(resultCode);
				nssCatalogSubscribeRspBean.setDeviceID(sipCatalogSubscribeReqBean.getDeviceID());
				String catalogRespData = MsgTransHandler.executeHttpToSipResp(
						nssCatalogSubscribeRspBean,
						catalogSubscribeProtocolType, catalogSubscribeMsgType);
				LOGGER.info("processCatalogSubscribeRequest",
						"response a success message to domainCode["
								+ catalogSubscribeSrcCode + "] content["
								+ catalogRespData + "]");
				
				SipServletResponse resp = sipServletRequest
						.createResponse(SipServletResponse.SC_OK);
				// The converter emits a UTF-8 XML declaration; it is rewritten to the domain's
				// configured charset so the declaration matches the bytes produced by getBytes
				// below. An unknown charset name throws UnsupportedEncodingException there, which
				// is answered with 400.
				catalogRespData = catalogRespData.replaceAll("encoding=\"UTF-8\"", "encoding=\"" + sipUrlBean.getExternDomainInfo().getEncodeType() + "\"");
				resp.addHeader("Expires", String.valueOf(rspExpires));
				resp.setContent(catalogRespData.getBytes(sipUrlBean
						.getExternDomainInfo().getEncodeType()),
						"application/MANSCDP+xml");
				resp.send();
				
				// Only the cancel path removes the stored request here; after a subscribe it stays
				// in RequestManager.
				if (0 == sipMsgRspBean.getExpires())// 取消订阅
				{
					// 取消订阅后，移除call-ID对应的请求
					requestManager.removeSipRequest(sipServletRequest.getCallId());
					return;
				}
				
				// Runs only when the row was stored. The Call-ID is read before
				// putExdomainSubscribeToMap, so it reflects what was recorded earlier under the
				// key deviceID + domain code, e.g. "D1" + "X9" gives "D1X9". A matching Call-ID
				// marks a refresh of the same dialog.
				if(String.valueOf(0).equals(resultCode))
				{
				    String callId = CatalogSubscribeExecutors.getInstance().getSubscribeCallId(sipCatalogSubscribeReqBean.getDeviceID()+catalogSubscribeSrcCode);
				    boolean isUpdateSubscribe = false;
				    if(null != callId && callId.equals(sipServletRequest.getCallId())){
				        isUpdateSubscribe = true;
				    }
				    
				    CatalogSubscribeExecutors.getInstance().putExdomainSubscribeToMap(catalogSubscribeSrcCode, sipCatalogSubscribeReqBean);//保存订阅者信息
					
					// The session id, not the Call-ID, is passed on and becomes the Call-ID of the
					// empty NOTIFY when the directory holds no cameras.
					notifyOfflineDevToExdomain(catalogSubscribeSrcCode, sipCatalogSubscribeReqBean.getDeviceID(), sipMsgRspBean.getSessionId(), sipUrlBean, isUpdateSubscribe);
				}

			}
		}
		catch (UnsupportedEncodingException e)
		{
			// UnsupportedEncodingException is caught ahead of its parent IOException; both get
			// 400, this one typically from an unknown charset name.
			LOGGER.error("processCatalogSubscribeRequest exception.", e);
			SipHelper.sendBadRequestRspMsg(sipServletRequest,
					400);
		}
		catch (IOException ex)
		{
			LOGGER.error("processCatalogSubscribeRequest exception.", ex);
			// 校验失败，返回400错误码
			SipHelper.sendBadRequestRspMsg(sipServletRequest,
					400);
		}

	}

    /**
     * Sends the first catalog notification after a subscribe. It resolves the local connecting
     * domain code from the external domain's protocol type, collects the cameras under the
     * subscribed directory, and marks every camera whose isOnline is not 1 as OFF. On a first
     * subscribe with offline cameras, the offline list is sent. Otherwise it sends an empty NOTIFY
     * if there are no cameras, or one event for the first camera. Lookup failures are logged and
     * end the method.
     */
    private void notifyOfflineDevToExdomain(String exdomainCode, String subscribeCode,
            String callID, SipUrlBean sipUrlBean, boolean isNotFirstSubscribe)
    {
        LOGGER.info("notifyOfflineDevToExdomain","subscribeCode:"+subscribeCode);
        DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance(); 

        String localDomainCode;
        try
        {
            // Either lookup can throw EIVSException; no notification is sent in that case.
            localDomainCode = domainInfoMemory.getDomainProtocolInfo(domainInfoMemory.getExdomainInfo(exdomainCode).getProtocolType()).getConnDomainCode();//对接域编码
        } catch (EIVSException e)
        {
            LOGGER.error("notifyOfflineDevToExdomain", "get domain info error. exdomainCode["
                    + exdomainCode + "] subscribeCode[" + subscribeCode + "]", e);
            return;
        }
        List<ShareDevInfoBean> cameraList =new ArrayList<ShareDevInfoBean>();
        queryCameraListUnderRootDir(cameraList, exdomainCode, localDomainCode, subscribeCode);//获取对接域设备目录下取所有设备
        CatalogEvent catalogEvent = new CatalogEvent();
        for(ShareDevInfoBean shareDevInfoBean : cameraList){
            if(shareDevInfoBean.getIsOnline() != 1){
                catalogEvent.addShareDevInfo(shareDevInfoBean, "OFF");
            }
        }
        
            // Example: first subscribe, three cameras, one with isOnline 0, so only that camera
            // goes out as OFF. A refresh, or a first subscribe where all cameras are online, takes
            // the else branch.
            if(!isNotFirstSubscribe && !CollectionUtils.isEmpty(catalogEvent.getDevOfflineList())){
                LOGGER.info("notifyOfflineDevToExdomain", "offline list:"+catalogEvent.getDevOfflineList());
                Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
                notifyMap.put(exdomainCode, catalogEvent);
                catalogNotifyClientService.processCatalogNotify(notifyMap);
            }else {//更新订阅或者无离线设备时，发送通知
                LOGGER.info("notifyOfflineDevToExdomain", "first notify DevToExdomain, subscribeCode:"+subscribeCode);
                if(CollectionUtils.isEmpty(cameraList)){//目录下无任何设备，发送空通知
                    try
                    {
                        //继续发送通知
                        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(null,"application/MANSCDP+xml", false);
                        sipMsgBean.setCallId(callID);
                        SipAdapter.sendNotifyMessage(sipUrlBean, sipMsgBean, null);
                    } catch (EIVSException e)
                    {
                        LOGGER.error("after subscribe, first send notify error", "exdomainCode[" + exdomainCode + "] subscribeCode[" + subscribeCode + "]", e);
                    }
                }else{//订阅成功后，发送一次通知给订阅者
                    Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
                    CatalogEvent event=new CatalogEvent();
                    // Only the first collected camera is reported, as ON when isOnline is 1 and
                    // OFF otherwise.
                    event.addShareDevInfo(cameraList.get(0), cameraList.get(0).getIsOnline()==1?"ON":"OFF");
                    notifyMap.put(exdomainCode, event);
                    catalogNotifyClientService.processCatalogNotify(notifyMap);
                }
            }
       
    }
    
    /**
     * Appends to the caller's list rather than returning one. When subscribeCode equals the local
     * connecting code, it takes the cameras with no parent directory plus the cameras in each
     * top-level directory, one level only. Otherwise it takes the cameras directly under
     * subscribeCode and recurses into each subdirectory, so the whole subtree is collected.
     */
    private void queryCameraListUnderRootDir(List<ShareDevInfoBean> cameraList,
            String exdomainCode, String localDomainCode,String subscribeCode)
    {
        ShareResInfo queryCondition = new ShareResInfo();
        queryCondition.setExdomainCoded(exdomainCode);
        queryCondition.setDirect(1);
        // Directory rows are selected by resource type "99" with direction 1; the parent filter is
        // set only for a directory subscription, so a domain subscription lists top-level
        // directories.
        queryCondition.setResType("99");
        String catalogType = "01";
        boolean isSubscribedByExDomainCode = StringUtils.equals(subscribeCode, localDomainCode);//是否是通过对接域订阅的
        if(!isSubscribedByExDomainCode){
            queryCondition.setParentCode(subscribeCode);
        }
        cameraList.addAll(shareResInfoDao.getShareResInfoWithDir(catalogType, exdomainCode, 1, isSubscribedByExDomainCode ? null : subscribeCode));
        List<ShareDevInfoBean> subDirs = shareResInfoDao.getShareDirsInfo(queryCondition);
        for(ShareDevInfoBean subDir : subDirs){
            if(isSubscribedByExDomainCode){
                cameraList.addAll(shareResInfoDao.getShareResInfoWithDir(catalogType, exdomainCode, 1, subDir.getDeviceID()));
            }else {
                queryCameraListUnderRootDir(cameraList, exdomainCode, localDomainCode, subDir.getDeviceID());
            }
        }
    }

    /**
     * Synchronized on the instance, which is the same monitor as the cancel block, so a cancel and
     * a subscribe cannot interleave their delete and insert. The old row is deleted and the new
     * one inserted in one transaction. Any RuntimeException rolls both back and yields "1";
     * otherwise the result is "0".
     */
    private synchronized  String catalogSub(
            CatalogSubBean sipCatalogSubscribeReqBean)
    {
        String resultCode  = String.valueOf(0);
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def); 
        try {
            List<CatalogSubBean> subList = new ArrayList<CatalogSubBean>();
            subList.add(sipCatalogSubscribeReqBean);
            catalogSubDao.deleteRepeatSubCatalog(sipCatalogSubscribeReqBean);    
            catalogSubDao.catalogSub(subList);
            
            transactionManager.commit(status);
        } catch (RuntimeException e) {
            transactionManager.rollback(status);
            LOGGER.error("catalogSub", "5005", " IVS database access exception. ", e);
            resultCode =  String.valueOf(1);
        }
        return resultCode;
    }

}
