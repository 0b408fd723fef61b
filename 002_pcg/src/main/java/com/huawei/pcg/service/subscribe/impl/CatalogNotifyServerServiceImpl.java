/*
 * Handles inbound SIP catalog notifications from external domains and turns them into add and
 * delete device events for the local share catalog. The entry method picks a path by protocol
 * type. The DB33 path parses the body, builds a CatalogEvent and answers only after device-count
 * control. The other path adds the domain code to the XML, acknowledges each fragment at once, and
 * merges fragments by source and sequence number until the announced total arrives; it then
 * resolves parents, splits devices, dedups and applies limits. Both paths hand the final event to
 * notifyPoolExecutor as a CatalogNotifyServerThread. Parent resolution checks the current batch
 * first, then the share-resource table.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.TransProtocolEnum;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.CommonUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CommonRspBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssCatalogNotifyRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogRespBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.service.catalog.CatalogClientService;
import com.huawei.pcg.service.catalog.StorExternCatalogService;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.task.CatalogUpdateWParentTask;
import com.huawei.pcg.service.subscribe.CatalogNotifyServerService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.executor.NotifyDataCheckExecutors;
import com.huawei.pcg.service.subscribe.thread.CatalogNotifyServerThread;
import com.huawei.pcg.sys.conf.Pcg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.CollectionUtils;

public class CatalogNotifyServerServiceImpl implements CatalogNotifyServerService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;
    
    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private CatalogClientService catalogClientService;

    @Autowired
    private StorExternCatalogService storExternCatalogService;

    /**
     * Pool that runs CatalogNotifyServerThread, so the event is stored after the SIP reply and off
     * the calling thread.
     */
    @Autowired
    private ThreadPoolTaskExecutor notifyPoolExecutor;

    @Override
    public void processCatalogNotifyRequest(SipMsgRspBean sipMsgRspBean)
    {
        // The protocol type arrives as a string, so a non-numeric value throws
        // NumberFormatException here before either path runs. Any type other than DB33 goes to the
        // 28181 path.
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 == Integer.parseInt(sipMsgRspBean.getProtocolType()))
        {
            processDb33CatalogNotify(sipMsgRspBean);
        }
        else
        {
            process28181CatalogNotify(sipMsgRspBean);
        }
    }
    
    private void processDb33CatalogNotify(SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                    sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()); 
            // A parse result other than SipCatalogRespBean skips all processing and sends no
            // reply; the finally block still drops the session.
            if (object instanceof SipCatalogRespBean)
            {
                SipCatalogRespBean sipCatalogRespBean = (SipCatalogRespBean) object; 
                ExternDomainInfo externDomainInfo = DomainInfoMemory.getInstance()
                        .getExdomainInfo(sipMsgRspBean.getSrcCode());
                // The success body, always with result code 0, is built before any processing so
                // it is ready whichever reply is chosen below.
                NssCatalogNotifyRspBean nssCatalogNotifyRspBean = new NssCatalogNotifyRspBean(); 
                nssCatalogNotifyRspBean.setResultCode("0");
                String catalogRespData = MsgTransHandler.executeHttpToSipResp(nssCatalogNotifyRspBean,
                        String.valueOf(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33), "NotifyCatalog");
                CatalogEvent catalogEvent = filterDb33CatalogEvent(externDomainInfo, sipCatalogRespBean);
                // 设备去重
                catalogClientService.filterDuplicateCatalog(catalogEvent);
                // The add count is taken after dedup and before license/device-count control. If
                // that control shrinks the add list, the peer gets 400 instead of the success body.
                int devAddCount = catalogEvent.getDevAddList().size();
                // License control runs only when getIsIvsPlat() returns 1; the device-count
                // control below runs for every domain.
                if (1 == externDomainInfo.getIsIvsPlat())
                {
                    LOGGER.info("CatalogNotifyServerServiceImpl:processDb33CatalogNotify cameraLicenseControl begin...........");
                    storExternCatalogService.cameraLicenseControl(catalogEvent);
                }

                LOGGER.info(
                        "CatalogNotifyServerServiceImpl:processDb33CatalogNotify "
                                + "DeviceNum control deal begin ..");
                storExternCatalogService.platformDeviceControl(catalogEvent);
                // 返回响应
                if (devAddCount != catalogEvent.getDevAddList().size())
                {
                    SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);  
                }
                else
                {
                    SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), catalogRespData,
                            "Application/DDCP",
                            externDomainInfo.getEncodeType());
                }
                // The event is queued whichever reply was sent. Example: 5 adds remain after dedup
                // and control leaves 3, so the peer gets 400 but those 3 are still passed on.
                notifyPoolExecutor.execute(new CatalogNotifyServerThread(externDomainInfo, catalogEvent, ""));
            }
        }
        catch (Exception e)
        {
            LOGGER.error("processDb33CatalogNotify", "", e);
        }
        finally
        {
            // Runs on success, on exception and on an unexpected bean type, so the pending SIP
            // request is always removed on this path.
            RequestManager.getInstance().removeSipRequest(sipMsgRspBean.getSessionId());
        }
    }
    
    /**
     * Maps each DB33 catalog entry to a ShareDevInfoBean and files it in the event under its event
     * string. Unlike filterCatalogEvent, parents are taken as sent, with no batch or database
     * lookup, and full attributes are copied only for ADD and MOD.
     */
    private CatalogEvent filterDb33CatalogEvent(ExternDomainInfo externDomainInfo, SipCatalogRespBean sipCatalogRespBean)
    {
        CatalogEvent catalogEvent = new CatalogEvent();
        String exdomainCode = externDomainInfo.getConnDomainCode();
        ShareDevInfoBean shareDevInfoBean = null;
        // 此处没有处理parentIdc父节点不存在的情况
        for (CatalogSingleBean catalogSingleBean : sipCatalogRespBean.getCatalogList())
        {
            shareDevInfoBean = new ShareDevInfoBean();
            shareDevInfoBean.setName(catalogSingleBean.getName());
            shareDevInfoBean.setDeviceID(catalogSingleBean.getCatalogDevId());
            shareDevInfoBean.setDeviceType(catalogSingleBean.getDevType());
            // The local code joins the remote device id and the domain's numeric id, e.g. device X
            // in domain 7 gives X#7, so equal ids from different domains give different local
            // codes.
            String localDevId = catalogSingleBean.getCatalogDevId() + '#' + externDomainInfo.getId();
            shareDevInfoBean.setLocalDevCode(localDevId);
            shareDevInfoBean.setExDomainCode(exdomainCode);
            shareDevInfoBean.setDirect(2);

            // Entries of type 99 get no transport protocol. Others use TCP passive only when the
            // event is ADD and bit 23 of the domain's extendConfig is set; every other case uses
            // RTP over UDP.
            if (!catalogSingleBean.getDevType().equals("99"))
            {
                if ("ADD".equals(catalogSingleBean.getEvent())
                        && CommonUtil.isTureTheBitInValue(externDomainInfo.getExtendConfig(), 23))
                {
                    shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_TCP_PASSIVE.getValue());
                }
                else
                {
                    shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_RTP_UDP.getValue());
                }
            }
            // For events other than ADD and MOD only the identity fields above are set. Status and
            // camType are parsed as integers, so a non-numeric value throws, the catch above logs
            // it, and no reply is sent.
            if (catalogSingleBean.getEvent().equals("ADD")
                    || catalogSingleBean.getEvent().equals("MOD"))
            {
                shareDevInfoBean.setMainDevCode(catalogSingleBean.getMainDevId());
                shareDevInfoBean.setIsOnline(Integer.parseInt(catalogSingleBean.getStatus()));
                shareDevInfoBean.setParentID(catalogSingleBean.getParentIdc());
                shareDevInfoBean.setManufacture(catalogSingleBean.getManufacturer());
                shareDevInfoBean.setModel(catalogSingleBean.getModel());
                shareDevInfoBean.setAddress(catalogSingleBean.getAddress());
                shareDevInfoBean.setCamType(Integer.parseInt(catalogSingleBean.getCamType()));
                shareDevInfoBean.setLongitude(catalogSingleBean.getLongitude());
                shareDevInfoBean.setLatitude(catalogSingleBean.getLatitude());
            }
            catalogEvent.addShareDevInfo(shareDevInfoBean, catalogSingleBean.getEvent());
        }
        return catalogEvent;
    }

    /**
     * Handles one fragment of a possibly multi-part catalog notify. Each fragment is acknowledged
     * with 200 OK at once; only the fragment that completes the announced total drives the rest of
     * the pipeline, using the merged data from the cache.
     */
    private void process28181CatalogNotify(SipMsgRspBean sipMsgRspBean)
    {
        // These are read before editNotifyReqXml replaces the content; the source code is also
        // used as the external-domain code.
        String catalogNotifySrcCode = sipMsgRspBean.getSrcCode();
        String catalogNotifyProtocolType = sipMsgRspBean.getProtocolType();
        String catalogNotifyMsgType = sipMsgRspBean.getMsgType();
        // 消息内容的xml中补充exDomainCode
        editNotifyReqXml(sipMsgRspBean);
        // 消息类型转化
        Object catalogNotifyObject = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                catalogNotifyProtocolType, catalogNotifyMsgType);
        SipUrlBean sipUrlBean = commonManager
                .getServerSipUrlBean(catalogNotifySrcCode, Integer.parseInt(catalogNotifyProtocolType));
        // A missing SIP URL for the source, a body that did not convert, or the environment check
        // on Pcg returning true all lead to a 400 reply.
        if (null != sipUrlBean && null != catalogNotifyObject && !Pcg.isVCN500orVCN5x0())
        {
            // A converted object of another type gets no reply here, but the session is still
            // removed below.
            if (catalogNotifyObject instanceof SipCatalogNotifyReqBean)
            {
                SipCatalogNotifyReqBean currentData = (SipCatalogNotifyReqBean) catalogNotifyObject;
                currentData.setExDomainCode(catalogNotifySrcCode);
                // 先给200ok响应
                notifyResponse(currentData, catalogNotifyProtocolType, catalogNotifyMsgType, sipMsgRspBean.getSessionId(), sipUrlBean);
                LOGGER.info("processCatalogNotifyRequest",
                        "response 200OK first. resourceCode:" + currentData.getResourceCode());
                // Fragments share a key of source code and message sequence, e.g. source S with
                // MsgSeq 12 gives S_12, and are merged into the cached bean for that key.
                String key = new StringBuilder(catalogNotifySrcCode).append('_').append(currentData.getMsgSeq()).toString();
                SipCatalogNotifyReqBean cacheNotifyData = NotifyDataCheckExecutors.getInstance().getCacheNotifyData(key, catalogNotifySrcCode);
                // Until the running count reaches SumNum this returns false and processing stops;
                // the merged entries wait in the cache for the next fragment.
                if (!updateNotifyData(key, currentData, cacheNotifyData))
                {
                    return;
                }
                // The uuid ties any waiting-for-parent tasks recorded in filterCatalogEvent to
                // this event and is passed on to the worker thread.
                String uuid = StringUtil.createUUID();
                // Built from the merged cache bean, not the current fragment, so the entries of
                // all fragments are processed together.
                CatalogEvent catalogEvent = filterCatalogEvent(sipUrlBean.getExternDomainInfo(), cacheNotifyData, uuid);
                LOGGER.info("processCatalogNotifyRequest",MessageFormat.format("catalogEvent size:{0}",catalogEvent.calculateDevCount()));
                // Order matters: the derived alarm devices are added before
                // filterDuplicateCatalog, so they pass through it as well, and
                // processDeviceMultiParent runs after dedup and only on the add list.
                splitIpcDevice(catalogEvent, sipUrlBean.getExternDomainInfo().getId());
                LOGGER.info("processCatalogNotifyRequest",MessageFormat.format("after split. catalogEvent size:{0}",catalogEvent.calculateDevCount()));
                // 设备去重
                catalogClientService.filterDuplicateCatalog(catalogEvent);
                // 解析多级父节点路径，提取主设备编码和父节点
                processDeviceMultiParent(catalogEvent.getDevAddList());
                if (1 == sipUrlBean.getExternDomainInfo().getIsIvsPlat())
                {
                    LOGGER.info("CatalogNotifyServerServiceImpl :process28181CatalogNotify cameraLicenseControl begin...........");
                    storExternCatalogService.cameraLicenseControl(catalogEvent);
                }
                LOGGER.info("CatalogNotifyServerServiceImpl :process28181CatalogNotify DeviceNum control deal begin ..");
                storExternCatalogService.platformDeviceControl(catalogEvent);
                notifyPoolExecutor.execute(new CatalogNotifyServerThread(sipUrlBean.getExternDomainInfo(), catalogEvent, uuid));
            }
            RequestManager.getInstance().removeSipRequest(sipMsgRspBean.getSessionId());
        }
        else
        {
            String logMg = "sipUrlBeanis null or catalogNotifyObject is null or env is VCN500 or VCN5x0";
            LOGGER.info(logMg);
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
        }

    }
    
    /**
     * Merges a fragment into the cached bean under the instance lock: entries are appended, Num is
     * summed and SumNum is taken from the latest fragment. Example: SumNum 10 with fragments of 4,
     * 4 and 2 gives running counts 4, 8 and 10 and returns false, false, true. On true the key is
     * removed from the cache.
     */
    private synchronized boolean updateNotifyData(String key, SipCatalogNotifyReqBean currentData, SipCatalogNotifyReqBean cacheNotifyData)
    {
        cacheNotifyData.setCreateTime(System.currentTimeMillis());
        cacheNotifyData.setResourceCode(currentData.getResourceCode());
        cacheNotifyData.getCatalogTotalList().addAll(currentData.getCatalogTotalList());
        cacheNotifyData.setNum(cacheNotifyData.getNum() + currentData.getNum());
        cacheNotifyData.setSumNum(currentData.getSumNum());
        boolean result = cacheNotifyData.getNum() >= cacheNotifyData.getSumNum();
        if (result)
        {
            NotifyDataCheckExecutors.getInstance().removeNotifyData(key);
            LOGGER.info("updateNotifyData", "receive finished. currentNum:" + cacheNotifyData
                    .getNum() + ", sumNum:" + cacheNotifyData.getSumNum());
        }
        else
        {
            LOGGER.info("updateNotifyData", "receive not finished. currentNum:" + cacheNotifyData
                    .getNum() + ", sumNum:" + cacheNotifyData.getSumNum());
        }
        return result;
        
    }

    /**
     * Appends an ExdomainCode element holding the source code to the root element before the body
     * is converted to a bean. Empty content is left unchanged, and content that fails to parse is
     * only logged and also left unchanged.
     */
    private void editNotifyReqXml(SipMsgRspBean sipMsgRspBean)
    {
        String sipContent = sipMsgRspBean.getSipContent();
        if (StringUtils.isEmpty(sipContent))
        {
            return;
        }
        try
        {
            Document document = SecurityDocumentHelper.parseText(sipContent);
            Element rootElement = document.getRootElement();
            rootElement.addElement("ExdomainCode")
                    .setText(sipMsgRspBean.getSrcCode());
            sipMsgRspBean.setSipContent(document.asXML());
        }
        catch (DocumentException e)
        {
            LOGGER.error("editReqXml", "2", "Parse notify message fail.", e);
        }
    }
    
    /**
     * Builds the 200 OK body, which echoes the request's MsgSeq, sets result code 0 and uses the
     * resource code as DeviceID. It is sent with the MANSCDP+xml content type and the domain's
     * encoding.
     */
    private void notifyResponse(SipCatalogNotifyReqBean sipCatalogNotifyReqBean, String protocolType, String msgType,
            String sessionId, SipUrlBean sipUrlBean)
    {
        CommonRspBean nssCatalogNotifyRspBean = new CommonRspBean(); // httpbean
        nssCatalogNotifyRspBean.setMsgSeq(sipCatalogNotifyReqBean.getMsgSeq());
        nssCatalogNotifyRspBean.setResultCode("0");
        nssCatalogNotifyRspBean.setDeviceID(sipCatalogNotifyReqBean.getResourceCode());

        // 通用消息类型转化
        String catalogRespData = MsgTransHandler.executeHttpToSipResp(nssCatalogNotifyRspBean,
                protocolType, msgType);
        // 异步方式，SIP消息响应，200OK
        SipAdapter.doSuccessResponse(sessionId, catalogRespData, "application/MANSCDP+xml",
                sipUrlBean.getExternDomainInfo().getEncodeType());
    }

    /**
     * Converts the merged catalog entries into an event. resourceMap maps each entry's id to its
     * parent, plus the domain code to itself. Parents sent in the same batch are therefore found
     * without a database query, and an entry whose parent is the domain code counts as resolved.
     */
    private CatalogEvent filterCatalogEvent(ExternDomainInfo externDomainInfo,
            SipCatalogNotifyReqBean sipCatalogNotifyReqBean, String uuid)
    {
        CatalogEvent catalogEvent = new CatalogEvent();
        Map<String, String> resourceMap = new HashMap<String, String>();
        List<CatalogSingleBean> catalogList = sipCatalogNotifyReqBean.getCatalogTotalList();
        String exdomainCode = externDomainInfo.getConnDomainCode();
        resourceMap.put(exdomainCode, exdomainCode);
        ShareDevInfoBean shareDevInfoBean = null;

        for (CatalogSingleBean catalogSingleBean : catalogList)
        {
            resourceMap.put(catalogSingleBean.getCatalogDevId(), catalogSingleBean.getParentIdc());
        }

        for (CatalogSingleBean catalogSingleBean : catalogList)
        {
            String devType = catalogSingleBean.getDevType();

            // 忽略04类型目录
            if (devType.equals("04"))
            {
                continue;
            }

            // 01/02/03类型且父节点为00类型时，向上查找其组织编码
            if ((devType.equals("01") || devType.equals("02")
                    || devType.equals("03"))
                    && TransUtil.getResourceType(catalogSingleBean.getParentIdc())
                            .equals("00"))
            {
                // Entries of type 01, 02 or 03 under a type 00 parent move up one level first;
                // fillWithParentCode below then checks the new parent.
                findSubDeviceOrgCode(catalogSingleBean, resourceMap, exdomainCode);
            }

            // A parent unknown to both the batch and the database is replaced with the domain
            // code; for ADD and UPDATE a waiting task keyed by the uuid is also recorded.
            fillWithParentCode(catalogSingleBean, resourceMap, exdomainCode, uuid);
            shareDevInfoBean = new ShareDevInfoBean();
            shareDevInfoBean.setName(catalogSingleBean.getName());
            shareDevInfoBean.setDeviceID(catalogSingleBean.getCatalogDevId());
            shareDevInfoBean.setDeviceType(catalogSingleBean.getDevType());
            String localDevId = catalogSingleBean.getCatalogDevId() + '#' + externDomainInfo.getId();
            shareDevInfoBean.setLocalDevCode(localDevId);
            shareDevInfoBean.setExDomainCode(exdomainCode);
            shareDevInfoBean.setDirect(2);

            // Same transport rule as the DB33 path: type 99 gets none, ADD with extendConfig bit
            // 23 gets TCP passive, and everything else gets RTP over UDP.
            if (!catalogSingleBean.getDevType().equals("99"))
            {
                if ("ADD".equals(catalogSingleBean.getEvent())
                        && CommonUtil.isTureTheBitInValue(externDomainInfo.getExtendConfig(), 23))
                {
                    shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_TCP_PASSIVE.getValue());
                }
                else
                {
                    shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_RTP_UDP.getValue());
                }
            }
            // 如果是删除事件，且系统中不存在，则忽略
            if ("DEL".equals(catalogSingleBean.getEvent()))
            {
                if (null == commonManager.queryShareDevInfoByDeviceCode(shareDevInfoBean))
                {
                    LOGGER.info("Del a device not in db , ignore it ");
                    continue;
                }
            }
            // ON and OFF only set the online flag. ADD and UPDATE set it from the entry's status
            // in the block below.
            if (catalogSingleBean.getEvent().equals("ON"))
            {
                shareDevInfoBean.setIsOnline(1);
            }
            else if (catalogSingleBean.getEvent().equals("OFF"))
            {
                shareDevInfoBean.setIsOnline(0);
            }

            // This path uses UPDATE where the DB33 path uses MOD, and it also copies ipcDeviceId.
            // Status and camType must be numeric; otherwise parseInt throws, and no catch on this
            // path stops it.
            if (catalogSingleBean.getEvent().equals("ADD")
                    || catalogSingleBean.getEvent().equals("UPDATE"))
            {
                shareDevInfoBean.setMainDevCode(catalogSingleBean.getMainDevId());
                shareDevInfoBean.setIsOnline(Integer.parseInt(catalogSingleBean.getStatus()));
                shareDevInfoBean.setParentID(catalogSingleBean.getParentIdc());
                shareDevInfoBean.setManufacture(catalogSingleBean.getManufacturer());
                shareDevInfoBean.setModel(catalogSingleBean.getModel());
                shareDevInfoBean.setAddress(catalogSingleBean.getAddress());
                shareDevInfoBean.setCamType(Integer.parseInt(catalogSingleBean.getCamType()));
                shareDevInfoBean.setLongitude(catalogSingleBean.getLongitude());
                shareDevInfoBean.setLatitude(catalogSingleBean.getLatitude());
                shareDevInfoBean.setIpcDeviceId(catalogSingleBean.getIpcDeviceId());
            }
            catalogEvent.addShareDevInfo(shareDevInfoBean, catalogSingleBean.getEvent());
        }
        return catalogEvent;
    }

    /**
     * Makes the original parent the main device and replaces the parent with that parent's own
     * parent, taken from the batch map first and then from the database. Example: entry X with
     * parent P, where the batch maps P to O, ends with mainDevId P and parentIdc O. If P is in
     * neither place, or the query fails, parentIdc stays P.
     */
    private void findSubDeviceOrgCode(CatalogSingleBean catalogSingleBean, Map<String, String> resourceMap,
            String exdomainCode)
    {
        // 原parentIdc作为主设备编码
        String parentCode = catalogSingleBean.getParentIdc();
        catalogSingleBean.setMainDevId(parentCode);
        if (resourceMap.containsKey(catalogSingleBean.getParentIdc()))
        {
            parentCode = resourceMap.get(catalogSingleBean.getParentIdc());
        }
        else
        {
            try
            {
                ShareDevInfoBean deviceInfo = findDevInfoFromDB(exdomainCode,
                        catalogSingleBean.getParentIdc());
                if (null != deviceInfo)
                {
                    // 在数据库中
                    parentCode = deviceInfo.getParentID();
                }
            }
            catch (DataAccessException e)
            {
                LOGGER.error("query share dev info error.", e);
            }
        }
        catalogSingleBean.setParentIdc(parentCode);
    }

    /**
     * Leaves the parent unchanged when it is in the batch map or found in the database. Otherwise
     * the entry is attached to the domain code, and for ADD and UPDATE CatalogUpdateWParentTask
     * records the real parent under the uuid. A database error leaves the parent as sent.
     */
    private void fillWithParentCode(CatalogSingleBean catalogSingleBean, Map<String, String> resourceMap,
            String exdomainCode, String uuid)
    {
        if (!resourceMap.containsKey(catalogSingleBean.getParentIdc()))
        {
            try
            {
                ShareDevInfoBean deviceInfo = findDevInfoFromDB(exdomainCode,
                        catalogSingleBean.getParentIdc());
                if (null == deviceInfo)
                {
                    // 父节点尚不存在，缓存等待父节点到达后再更新节点
                    if (catalogSingleBean.getEvent().equals("ADD")
                            || catalogSingleBean.getEvent().equals("UPDATE"))
                    {

                        CatalogUpdateWParentTask.addWParent(catalogSingleBean.getCatalogDevId(),
                                catalogSingleBean.getParentIdc(), exdomainCode, uuid);
                    }
                    catalogSingleBean.setParentIdc(exdomainCode);
                }
            }
            catch (DataAccessException e)
            {
                LOGGER.error("query share dev info error.", e);
            }
        }
    }

    /**
     * Looks up a share resource by domain code and resource code with direct 2, the same direction
     * value set on every bean built in this class.
     */
    private ShareDevInfoBean findDevInfoFromDB(String exdomainCode, String deviceId)
    {
        ShareResInfo shareResInfo = new ShareResInfo();
        shareResInfo.setDirect(2);
        shareResInfo.setExdomainCoded(exdomainCode);
        shareResInfo.setResCode(deviceId);
        return shareResInfoDao.getShareResInfo(shareResInfo);
    }

    /**
     * Both lists are split, so deleting a device also produces deletes for its derived alarm
     * devices.
     */
    private void splitIpcDevice(CatalogEvent catalogEvent, int domainId)
    {
        splitIpcDeviceByDevList(catalogEvent.getDevAddList(), domainId);
        splitIpcDeviceByDevList(catalogEvent.getDevDelList(), domainId);
    }

    /**
     * For each entry whose id has 132 at positions 10 to 12, two derived devices are appended:
     * copies with those digits set to 134 (type 02) and 135 (type 03), camType 0, and ipcDeviceId
     * pointing to the source. They are collected and added after the loop, because adding during
     * the for-each would throw ConcurrentModificationException.
     */
    private void splitIpcDeviceByDevList(List<ShareDevInfoBean> devList, int domainId)
    {
        List<ShareDevInfoBean> splitDevList = new ArrayList<ShareDevInfoBean>();
        StringBuffer buffer = null;
        String ipcDeviceId = null;
        for (ShareDevInfoBean shareDevInfoBean : devList)
        {
            if (shareDevInfoBean.getDeviceType().equals("99"))
            {
                continue;
            }
            ipcDeviceId = shareDevInfoBean.getDeviceID();
            buffer = new StringBuffer(ipcDeviceId);
            // 编码第10-13位为132时，拆分出告警输入(134)和告警输出(135)设备
            if (String.valueOf(132).equals(ipcDeviceId.substring(10, 13)))
            {
                shareDevInfoBean.setIpcDeviceId(ipcDeviceId);
                String alarmInId = buffer.replace(10, 13, String.valueOf(134)).toString();
                // Replacing the same span twice works because 134 and 135 keep the length at three
                // characters; alarmInId was already taken as a string before the second replace.
                String alarmOutId = buffer.replace(10, 13, String.valueOf(135)).toString();

                ShareDevInfoBean alarmIn = new ShareDevInfoBean();
                // copyProperties copies the source bean's properties, and the identity fields are
                // then overwritten on the copy.
                BeanUtils.copyProperties(shareDevInfoBean, alarmIn);
                alarmIn.setDeviceID(alarmInId);
                alarmIn.setLocalDevCode(alarmInId + '#' + domainId);
                alarmIn.setIpcDeviceId(ipcDeviceId);
                alarmIn.setDeviceType("02");
                alarmIn.setCamType(0);

                ShareDevInfoBean alarmOut = new ShareDevInfoBean();
                BeanUtils.copyProperties(shareDevInfoBean, alarmOut);
                alarmOut.setDeviceID(alarmOutId);
                alarmOut.setLocalDevCode(alarmOutId + '#' + domainId);
                alarmOut.setIpcDeviceId(ipcDeviceId);
                alarmOut.setDeviceType("03");
                alarmOut.setCamType(0);
                
                splitDevList.add(alarmIn);
                splitDevList.add(alarmOut);
            }          
        }
        if (!CollectionUtils.isEmpty(splitDevList))
        {
            devList.addAll(splitDevList);
        }
    }

    /**
     * Parent ids may be paths split by '/'. Each segment whose resource type is 00 is removed and
     * becomes the main device code, so the last such segment wins; the first remaining segment
     * becomes the parent. Example: A/B/C with only B of type 00 gives mainDevCode B and parentID
     * A. If every segment is type 00, the parent keeps its full original string.
     */
    private void processDeviceMultiParent(List<ShareDevInfoBean> devAddList)
    {
        if (CollectionUtils.isEmpty(devAddList))
        {
            return;
        }
        String parentString;
        String parentId = null;
        List<String> parentIds;
        for (ShareDevInfoBean shareDevInfoBean : devAddList)
        {
            // 跳过99和00类型
            if (shareDevInfoBean.getDeviceType().equals("99")
                    || shareDevInfoBean.getDeviceType().equals("00"))
            {
                continue;
            }
            parentString = shareDevInfoBean.getParentID();
            parentIds = new ArrayList<String>(Arrays.asList(StringUtils.split(parentString, "/")));
            for(Iterator<String> iterator = parentIds.iterator();iterator.hasNext();)
            {
                parentId = iterator.next();
                if (TransUtil.getResourceType(parentId).equals("00"))
                {
                    shareDevInfoBean.setMainDevCode(parentId);
                    iterator.remove();
                }
            }
            if (!parentIds.isEmpty())
            {
                shareDevInfoBean.setParentID(parentIds.get(0));
                parentIds.remove(0);
            }
        }
    }

}
