/*
 * Pushes local catalog changes to external domains as SIP NOTIFY messages, and handles main-device
 * deletions that must be reported this way. DB33 domains get one NOTIFY per catalog entry, spaced
 * 10 ms apart. Other protocols get the full list cut into pages of Pcg.getCatalogDeviceCount()
 * entries, with the request cached in catalogNotifyMap per external domain. Each page's
 * SipCatalogNotifyCallback calls notifyRsp, which sends the next page, or drops the cache entry
 * after the last page or a failure; checkInvalidNotifyData drops entries idle over 30 seconds.
 * processCatalogNotify turns per-domain CatalogEvent maps, such as those built by
 * processMainDevDelete, into filtered beans handed to CatalogNotifyManager.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.ShareResRelationDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareDevRelationBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.CatalogNotifyDb33Callback;
import com.huawei.pcg.service.catalog.CatalogNotifyManager;
import com.huawei.pcg.service.catalog.QueryLocalDomainCatalogService;
import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.util.CatalogShareHelper;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.bean.NssDelMainInfo;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.service.subscribe.executor.DB33ReNotifyExecutors;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 * 目录通知客户端实现类
 */
public class CatalogNotifyClientServiceImpl implements CatalogNotifyClientService
{
    public static final int FETCH_LOCK_INTERVAL = 1000;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    // 目录通知数据超时时长
    private static final int NOTIFY_DATA_TIMEOUT = 30000;

    /**
     * Zero-length array used only as a monitor. Because it is static, notifyRsp calls run one at a
     * time across all domains and all instances of this class.
     */
    private static byte[] notifyLock = new byte[0];

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private ShareResRelationDao shareResRelationDao;

    @Autowired
    private EventSubDao eventSubDao;

    @Autowired
    private ExternDomainInfoDao externDomainInfoDao;

    @Autowired
    private CatalogSubDao catalogSubDao;

    /**
     * Used here only to clear its device status map once a main-device deletion has finished.
     */
    @Autowired
    private DevStatusPushService devStatusPushService;

    /**
     * Supplies the local catalog that sendDB33CatalogAfterRegister reports after a DB33 domain
     * registers.
     */
    @Autowired
    private QueryLocalDomainCatalogService queryLocalDomainCatalogService;

    // 域信息缓存
    private DomainInfoMemory catalogNotifyDomainInfo = DomainInfoMemory.getInstance();

    // 目录通知缓存 key:exdomainCode, value:全量列表
    private Map<String, SipCatalogNotifyReqBean> catalogNotifyMap = new ConcurrentHashMap<>(1);

    /**
     * 域间目录上报
     *
     * @param catalogNotifyBean 目录通知数据
     * @throws EIVSException eivs异常
     **/
    @Override
    public void catalogNotifyToExdomain(SipCatalogNotifyReqBean catalogNotifyBean)
        throws EIVSException
    {
        // 分配msgSeq
        catalogNotifyBean.setMsgSeq(MsgSeqManager.getEventSubSeq());
        // 获取域信息
        ExternDomainInfo externDomainInfo =
            catalogNotifyDomainInfo.getExdomainInfo(catalogNotifyBean.getExDomainCode());

        // msgSeq is assigned before this branch, so both paths consume a sequence number. DB33
        // domains are neither paged nor cached: each entry of the total list goes out as its own
        // NOTIFY with a CatalogNotifyDb33Callback, and notifyRsp is not involved.
        if (externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
        {
            // DB33协议发送
            try
            {
                sendDb33SingleDeviceLoop(catalogNotifyBean.getExDomainCode(), catalogNotifyBean.getCatalogTotalList());
            }
            catch (InterruptedException e)
            {
                LOGGER.error("catalogNotifyToExdomain", "send DB33 notify message error.", e);
                // Restores the interrupt flag so callers can still see the interruption; entries
                // after the interrupted one are not sent.
                Thread.currentThread().interrupt();
            }
        }
        else
        {
            // The page count is a ceiling division of the total by the page size. 250 entries with
            // a page size of 100 give (250 + 99) / 100 = 3 sends, the last carrying 50; 200
            // entries give exactly 2 full pages.
            int sumNum = catalogNotifyBean.getSumNum();
            // 计算一共要发送多少次
            int totalSendTimes = (sumNum + Pcg.getCatalogDeviceCount() - 1) / Pcg.getCatalogDeviceCount();

            // The bean must be cached before page 1 goes out, because notifyRsp looks it up by
            // domain code when the response arrives and stops if it is absent. A new call for the
            // same domain replaces the previous entry.
            LOGGER.info("catalogNotifyToExdomain", "ready to send notify. exdomainCode["
                    + catalogNotifyBean.getExDomainCode() + "] msgSeq[" + catalogNotifyBean.getMsgSeq()
                    + "] totalSendTimes[" + totalSendTimes + "]");

            // 缓存目录通知数据
            catalogNotifyMap.put(catalogNotifyBean.getExDomainCode(), catalogNotifyBean);

            // 查询是否支持自动切换
            int switchToTcpCode = externDomainInfoDao.getSwitchToTcpCode(externDomainInfo.getConnDomainCode());

            // Only the first page is sent here; later pages are sent from notifyRsp as each
            // response comes back. switchToTcpCode travels with every page, so all pages of a
            // transfer make the same TCP decision.
            try
            {
                sendNotifyMessage(catalogNotifyBean, 1, totalSendTimes, externDomainInfo.getProtocolType(),
                    switchToTcpCode);
            }
            catch (EIVSException e)
            {
                LOGGER.error("catalogNotifyToExdomain", "send first notify message error.", e);
                // Dropping the cache entry ends the transfer; a late response for this page then
                // finds no bean in notifyRsp and returns.
                removeCacheData(catalogNotifyBean.getExDomainCode());
            }
        }
    }

    /**
     * 通知域间订阅失效
     *
     * @param exdomainCode 外域编码
     **/
    @Override
    public void notifyExdomainSubscribeInvalid(String exdomainCode)
        throws EIVSException
    {
        // 获取域信息
        ExternDomainInfo externDomainInfo = catalogNotifyDomainInfo.getExdomainInfo(exdomainCode);
        // Same lookup as the private getSipUrlBean helper: the domain info plus the protocol
        // settings for its protocol type give the target SIP URL.
        DomainProtocolInfo domainProtocolInfo =
            catalogNotifyDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());

        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        // 构建SipMsgBean
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(null, "application/MANSCDP+xml", false);
        // The NOTIFY has no body and a terminated subscription state. No callback is passed, so
        // its response is not tracked.
        sipMsgBean.setSubscriptionState("terminated");

        // 发送notify
        SipAdapter.sendNotifyMessage(sipUrlBean, sipMsgBean, null);
    }

    /**
     * 处理主级联删除
     *
     * @param cmd NssCmd
     **/
    @Override
    public void deleteMainDev(NssCmd cmd)
    {
        // Reply code for NSS: stays 0 unless a database error occurs during deletion and
        // reporting, then becomes 1.
        int result = 0;
        NssDelMainInfo bean = null;
        try
        {
            NssXmlMessage xmlMessage = new NssXmlMessage();
            xmlMessage.decode(cmd.getNssBaseMessage());
            String xmlMsg = xmlMessage.getMessage();
            // An empty decoded message cannot be parsed, so the request is answered with a fixed
            // failure code and nothing is changed.
            if (StringUtils.isEmpty(xmlMsg))
            {
                // 返回失败
                CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_DEL_DEV_NOTIFY_RSP, StringUtils.EMPTY, 279139001);
                return;
            }
            // Passwords are filtered out of the XML before it is logged.
            LOGGER.info("receive a delete msg,xml" + MsgUtil.filterPwdLogMessage(xmlMsg));
            bean = SmuToPcgReqTrans.parseDeleteMainDevFromSmu(xmlMsg);
        }
        catch (EIVSException e1)
        {
            LOGGER.error("deleteMainDev", "parse xml error", e1);
            // Parse failures are answered with the numeric error number carried by the exception
            // instead of the generic code.
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_DEL_DEV_NOTIFY_RSP, StringUtils.EMPTY,
                Integer.parseInt(e1.getErrorNo()));
            return;
        }

        // Deletion and reporting share one map, so the DEL events gathered per external domain are
        // reported in the same call. The boolean returned by processCatalogNotify does not affect
        // the reply.
        try
        {
            Map<String, CatalogEvent> notifyMap = new HashMap<>();
            processMainDevDelete(bean.getDevCode(), bean.getDomainCode(), notifyMap);
            // 目录取消共享上报
            processCatalogNotify(notifyMap);
        }
        catch (DataAccessException e)
        {
            LOGGER.error("deleteMainDev", "operator db error,orginDevCode:" + bean.getDevCode(), e);
            result = 1;
        }

        // 返回
        CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_DEL_DEV_NOTIFY_RSP, StringUtils.EMPTY, result);
    }

    /**
     * 处理删除主设备
     *
     * @param orginDevCode 原始主设备
     * @param notifyMap 通知域间上报的数据
     * @param orginDomainCode 域编码
     **/
    @Override
    public void processMainDevDelete(String orginDevCode, String orginDomainCode, Map<String, CatalogEvent> notifyMap)
    {
        // Codes containing '#' are logged as external-domain devices and left untouched: no
        // relation, mapping or subscription is changed.
        if (orginDevCode.contains("#"))
        {
            LOGGER.info("processMainDevDelete", "device is exdomain, can not del. orginDevCode[" + orginDevCode
                + "] orginDomainCode[" + orginDomainCode);
            return;
        }

        // The relation row is matched by original main device and domain, and stamped with the
        // current time in yyyyMMddHHmmss form as its delete or cancel-share time.
        List<ShareDevRelationBean> shareResRelationList = new ArrayList<>();
        ShareDevRelationBean shareRelationBean = new ShareDevRelationBean();
        shareRelationBean.setOriginMainDevCode(orginDevCode);
        shareRelationBean.setOriginDomainCode(orginDomainCode);
        shareRelationBean.setDeleteOrCancelShareTime(DateUtils.getCurrentDateTime("yyyyMMddHHmmss"));
        shareResRelationList.add(shareRelationBean);

        LOGGER.info("processMainDevDelete", "orginDevCode:" + orginDevCode + ", orginDomainCode:" + orginDomainCode);

        shareResRelationDao.updateShareResRelation(shareResRelationList);

        // 通过原始主设备获取本域对应外域及连接域id
        Map<String, String> mainMap = shareResInfoDao.queryShareDevMappingByOriginDevCode(orginDevCode, orginDomainCode);

        // 获取共享数据
        List<ShareDevInfoBean> shareMainList = shareResInfoDao.getShareInfoByOrginDevCode(orginDevCode, orginDomainCode);

        // 从内存中删除映射关系
        CatalogShareHelper.getInstance().delMapperByShareList(shareMainList);

        // Memory mappings for the main device are removed just above, so a device shared to no
        // external domain is still cleared from memory before returning. The share info rows
        // themselves are deleted only at the end of the full path.
        if (null == mainMap || mainMap.isEmpty())
        {
            // 没有关联的外域，不需要取消订阅目录事件，不需要进行目录共享上报
            return;
        }

        // All event subscriptions are loaded once and reduced to a set of device IDs, so the check
        // in consList is a set lookup rather than a query per device.
        List<EventSubBean> eventSubList = eventSubDao.getAllEventList(null, null);

        Set<String> originEventIds = new HashSet<>();
        for (EventSubBean subBean : eventSubList)
        {
            originEventIds.add(subBean.getDeviceID());
        }

        List<CatalogSubBean> catalogSubDelList = new ArrayList<>();
        List<EventSubBean> eventSubDelList = new ArrayList<>();

        // mainMap maps each external domain code to the main device's connection code in that
        // domain. Each entry yields that domain's shared sub-devices.
        Set<Map.Entry<String, String>> set = mainMap.entrySet();
        for (Map.Entry<String, String> entry : set)
        {
            String exdomainCode = entry.getKey();
            String mainConnCode = entry.getValue();
            // 获取原始主设备下的共享子设备信息
            List<ShareDevInfoBean> subDevList =
                shareResInfoDao.queryShareSubDevInfoByMainConnCode(exdomainCode, mainConnCode, 1);
            LOGGER.info("processMainDevDelete", "subDevList size is  " + subDevList.size());
            // Several deletions can share one notifyMap, so an existing CatalogEvent for the
            // domain is extended rather than replaced.
            if (!CollectionUtils.isEmpty(subDevList))
            {
                // 拼装目录消息
                CatalogEvent catalogEvent = notifyMap.get(exdomainCode);
                if (null == catalogEvent)
                {
                    catalogEvent = new CatalogEvent();
                    notifyMap.put(exdomainCode, catalogEvent);
                }

                // 设备删除
                catalogEvent.addShareDevList(subDevList, "DEL");
                // 添加统一设备编码的父编码映射
                for (ShareDevInfoBean subDevBean : subDevList)
                {
                    // Parent codes are read now and stored on the event because the share rows are
                    // deleted at the end of this method, before processCatalogNotify filters DEL
                    // entries by subscription. processUnsubscribeResource reads them back through
                    // getDelDevParentMapping.
                    List<String> parentCodeList =
                        shareResInfoDao.getAllParentByDeviceDomainID(subDevBean.getDeviceID(), exdomainCode);
                    if (CollectionUtils.isEmpty(parentCodeList))
                    {
                        continue;
                    }
                    catalogEvent.addDelDevParentMapping(subDevBean.getDeviceID(), parentCodeList);
                }
                notifyMap.put(exdomainCode, catalogEvent);

                // consList walks the event's whole delete list and collects catalog and event
                // subscriptions, which are deleted in bulk after the loop.
                consList(catalogEvent, catalogSubDelList, originEventIds, eventSubDelList);
            }

            // 从内存中删除映射关系
            CatalogShareHelper.getInstance().delMapperByShareList(subDevList);
        }

        // Bulk deletes run only for non-empty lists, after all domains have been processed.
        if (!CollectionUtils.isEmpty(eventSubDelList))
        {
            eventSubDao.deleteEventSub(eventSubDelList);
        }
        // The share info rows are deleted after this point, only once every query above has read
        // them.
        if (!CollectionUtils.isEmpty(catalogSubDelList))
        {
            catalogSubDao.deleteCatalogSub(catalogSubDelList);
        }

        // 删除原始主设备相关的共享关系
        shareResInfoDao.deleteShareInfoByOrginDevCode(orginDevCode, orginDomainCode);

        // 清除设备状态推送的map
        devStatusPushService.clearDevStatusMap();
    }

    private void consList(CatalogEvent catalogEvent, List<CatalogSubBean> catalogSubDelList,
        Set<String> originEventID, List<EventSubBean> eventSubDelList)
    {
        // For each deleted device, a catalog subscription delete entry is added when
        // CatalogSubscribeExecutors reports the device as subscribed by its external domain. An
        // event subscription delete entry is added when its ID is in originEventID. Both entries
        // use direct value 2 and the device's external domain code.
        for (ShareDevInfoBean subDevBean : catalogEvent.getDevDelList())
        {
            if (CatalogSubscribeExecutors.getInstance()
                .isAlreadySubscribe(subDevBean.getExDomainCode(), subDevBean.getDeviceID()))
            {
                CatalogSubBean catalogBean = new CatalogSubBean();
                catalogBean.setDeviceID(subDevBean.getDeviceID());
                catalogBean.setDirect(2);
                catalogBean.setExDomainCode(subDevBean.getExDomainCode());
                catalogSubDelList.add(catalogBean);
            }

            if (originEventID.contains(subDevBean.getDeviceID()))
            {
                EventSubBean eventBean = new EventSubBean();
                eventBean.setDeviceID(subDevBean.getDeviceID());
                eventBean.setExtdomainCode(subDevBean.getExDomainCode());
                eventBean.setDirect(2);
                eventSubDelList.add(eventBean);
            }
        }
    }

    /**
     * 收到目录通知响应
     *
     * @param result 是否成功
     * @param exdomainCode 外域编码
     * @param currCount 当前发送次数
     * @param totalSendTimes 总共发送次数
     * @param protocolType 协议类型
     * @param switchToTcp 是否支持自动切换
     **/
    @Override
    public void notifyRsp(boolean result, String exdomainCode, int currCount, int totalSendTimes, int protocolType,
        int switchToTcp)
    {
        // Runs under the static notifyLock, so the cache read and the sending of the next page are
        // not interleaved with another response's handling.
        synchronized (notifyLock)
        {
            LOGGER.info("notifyRsp", "catalog notify response. exdomainCode[" + exdomainCode + "] currCount["
                + currCount + "] totalSendTimes[" + totalSendTimes + "]");

            SipCatalogNotifyReqBean catalogNotifyBean = catalogNotifyMap.get(exdomainCode);
            // A missing bean means the transfer already ended through failure, completion or
            // timeout, so a late response is ignored.
            if (null == catalogNotifyBean)
            {
                LOGGER.info("notifyRsp", "catalogNotifyBean is null");
                return;
            }

            // Any failed page aborts the whole transfer; no page is retried.
            if (!result)
            {
                LOGGER.info("notifyRsp", "notify response error.");
                removeCacheData(catalogNotifyBean.getExDomainCode());
                return;
            }

            // With totalSendTimes 3, the responses to pages 1 and 2 trigger pages 2 and 3. The
            // response to page 3 gives nextCount 4, which ends the transfer and frees the cache
            // entry.
            int nextCount = currCount + 1;
            if (nextCount > totalSendTimes)
            {
                removeCacheData(catalogNotifyBean.getExDomainCode());
                LOGGER.info("notifyRsp", "notify finish. exdomainCode:" + exdomainCode + ", totalSendTimes:"
                    + totalSendTimes);
                return;
            }

            try
            {
                sendNotifyMessage(catalogNotifyBean, nextCount, totalSendTimes, protocolType, switchToTcp);
            }
            catch (EIVSException e)
            {
                LOGGER.error("notifyRsp", "sendNotifyMessage error.", e);
                removeCacheData(catalogNotifyBean.getExDomainCode());
            }
        }
    }

    /**
     * 检查无效的目录数据
     **/
    @Override
    public void checkInvalidNotifyData()
    {
        LOGGER.debug("checkInvalidNotifyData", "begin to check invalid notify data. catalogNotifyStatusMap:"
            + catalogNotifyMap);

        // ConcurrentHashMap iterators are weakly consistent, so removing through the iterator is
        // allowed while notifyRsp adds or removes entries on other threads.
        Set<Map.Entry<String, SipCatalogNotifyReqBean>> notifySet = catalogNotifyMap.entrySet();
        Iterator<Map.Entry<String, SipCatalogNotifyReqBean>> notifyIterator = notifySet.iterator();
        while (notifyIterator.hasNext())
        {
            Map.Entry<String, SipCatalogNotifyReqBean> notifyEntry = notifyIterator.next();

            SipCatalogNotifyReqBean catalogNotifyBean = notifyEntry.getValue();

            // createTime is refreshed on each page send, so an entry expires once more than 30000
            // ms pass since its last page went out, not since the transfer began. After that,
            // checkNotifyAll returns false for the domain.
            if (System.currentTimeMillis() - catalogNotifyBean.getCreateTime() > NOTIFY_DATA_TIMEOUT)
            {
                // 超时，删除数据
                LOGGER.info("checkInvalidNotifyData", "remove notify data. msgSeq:" + notifyEntry.getKey());
                notifyIterator.remove();
            }
        }
    }

    /**
     * @param exdomainCode 外域exdomainCode
     * @return 是否包含全量通知
     */
    @Override
    public boolean checkNotifyAll(String exdomainCode)
    {
        // True while a paged transfer for the domain is cached, that is, from the first send until
        // completion, failure or timeout.
        return catalogNotifyMap.containsKey(exdomainCode);
    }

    /**
     * 注册后发送DB33目录
     *
     * @param exdomainCode exdomainCode
     */
    @Override
    public void sendDB33CatalogAfterRegister(String exdomainCode)
    {
        // Every exception, including interruption during the send loop, is caught and logged here,
        // so the caller's flow continues.
        try
        {
            // 获取域信息
            ExternDomainInfo externDomainInfo = catalogNotifyDomainInfo.getExdomainInfo(exdomainCode);
            DomainProtocolInfo domainProtocolInfo =
                catalogNotifyDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());

            // Fetches the local catalog visible to the domain, using the connection domain code
            // from its protocol settings.
            CatalogListBean catalogListBean =
                queryLocalDomainCatalogService.getCatalogBean(exdomainCode, null,
                    domainProtocolInfo.getConnDomainCode(), true);

            catalogListBean.setDomainProtocolInfo(domainProtocolInfo);

            // 只发送非设备的目录
            List<CatalogSingleBean> notifyCatalogList = new ArrayList<>();
            List<CatalogSingleBean> catalogList = catalogListBean.getCatalogList();
            for (CatalogSingleBean catalogSingleBean : catalogList)
            {
                // Entries whose device type is "00" are skipped; each remaining entry is marked
                // ADD before it is sent.
                if ("00".equals(catalogSingleBean.getDevType()))
                {
                    continue;
                }
                catalogSingleBean.setEvent("ADD");
                notifyCatalogList.add(catalogSingleBean);
            }

            // 发送db33的目录
            sendDb33SingleDeviceLoop(exdomainCode, notifyCatalogList);
        }
        catch (Exception e)
        {
            // 不影响其他流程
            LOGGER.error("sendDB33CatalogAfterRegister", "send catalog error.", e);
        }
    }

    /**
     * 发送DB33设备的目录
     *
     * @param exdomainCode 域间编号
     * @param notifyCatalogList 目录列表
     * @throws EIVSException eivsex
     * @throws InterruptedException ex
     */
    @Override
    public void sendDb33SingleDeviceLoop(String exdomainCode, List<CatalogSingleBean> notifyCatalogList)
        throws EIVSException, InterruptedException
    {
        // The SIP URL is resolved once and reused for every entry of the list.
        SipUrlBean sipUrlBean = getSipUrlBean(exdomainCode);

        for (CatalogSingleBean catalogSingleBean : notifyCatalogList)
        {
            // Each entry is wrapped in its own CatalogListBean, so each DB33 message describes a
            // single device.
            CatalogListBean tempListBean = new CatalogListBean();
            tempListBean.setCatalogSingleBean(catalogSingleBean);

            // 组装单个设备的DB33目录通知消息
            String rspContent =
                MsgTransHandler.executeHttpToSipReq(tempListBean, String.valueOf(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33), "NotifyCatalog");
            LOGGER.info("processExdomainCatalogRequest", "DB33 notify catalog[" + rspContent + "]");

            // DB33 messages use the Application/DDCP content type and the DB33 flag, unlike the
            // MANSCDP XML used by the paged path.
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(rspContent, "Application/DDCP", false);
            sipMsgBean.setDb33Notify(true);

            // DEL类型交给DB33重通知执行器处理
            if ("DEL".equals(catalogSingleBean.getEvent()))
            {
                // DEL entries are also handed to DB33ReNotifyExecutors, keyed by domain and device
                // ID, before their NOTIFY is sent.
                DB33ReNotifyExecutors.getInstance()
                    .remoteReNotifyDevice(exdomainCode, catalogSingleBean.getCatalogDevId());
            }
            // 发送NOTIFY并设置回调
            SipAdapter.sendNotifyMessage(sipUrlBean, sipMsgBean, new CatalogNotifyDb33Callback(sipUrlBean,
                catalogSingleBean));

            // 两次发送间隔10毫秒
            TimeUnit.MILLISECONDS.sleep(10);
        }
    }

    /**
     * 发送目录通知sip消息
     *
     * @param catalogNotifyBean 目录通知数据
     * @param currCount 当前发送次数
     * @param totalSendTimes 总共发送次数
     * @param protocolType 协议类型
     * @param switchToTcpCode 是否支持自动切换
     * @throws EIVSException eivs异常
     **/
    private void sendNotifyMessage(SipCatalogNotifyReqBean catalogNotifyBean, int currCount, int totalSendTimes,
        int protocolType, int switchToTcpCode)
        throws EIVSException
    {
        // 更新生成时间
        catalogNotifyBean.setCreateTime(System.currentTimeMillis());

        // Refreshing createTime just above keeps the cache entry alive for checkInvalidNotifyData
        // while pages are still flowing. Each page holds Pcg.getCatalogDeviceCount() entries,
        // except for a short last page: with 250 entries and a page size of 100, page 3 gets 250 %
        // 100 = 50.
        int sumNum = catalogNotifyBean.getSumNum();
        // 默认N条记录
        catalogNotifyBean.setNum(Pcg.getCatalogDeviceCount());

        // 最后一次，如果不足N条记录，取余数
        if ((currCount == totalSendTimes) && (sumNum % Pcg.getCatalogDeviceCount() != 0))
        {
            catalogNotifyBean.setNum(sumNum % Pcg.getCatalogDeviceCount());
        }

        // Pages are counted from 1 and start at (currCount - 1) * size, holding num entries. Page
        // 1 above is subList(0, 100) and page 3 is subList(200, 250).
        catalogNotifyBean.setCatalogList(catalogNotifyBean.getCatalogTotalList().subList(
            (currCount - 1) * Pcg.getCatalogDeviceCount(),
            (currCount - 1) * Pcg.getCatalogDeviceCount() + catalogNotifyBean.getNum()));

        // 组装发送数据
        String reqData =
            MsgTransHandler.executeHttpToSipReq(catalogNotifyBean, protocolType + StringUtils.EMPTY, "NotifyCatalog");

        SipMsgBean sipMsgBean =
            commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);

        // Reuses the call ID stored on the bean by recordSubscribeInfo, so every page of the
        // transfer carries the same one.
        sipMsgBean.setCallId(catalogNotifyBean.getCallId());

        // 支持自动切换且总数超过配置的UDP消息上限时，自动切换TCP发送
        if ((switchToTcpCode == 1) && (sumNum > Pcg.getMaxUdpMessageSize()))
        {
            // The TCP decision uses the total entry count, not the page size. With switching
            // enabled (code 1) and sumNum above Pcg.getMaxUdpMessageSize(), every page of the
            // transfer is flagged.
            sipMsgBean.setAutoSwitchToTcp(true);
        }
        else
        {
            sipMsgBean.setAutoSwitchToTcp(false);
        }

        // The callback records the page number and totals, so notifyRsp can choose the next page
        // with no other state than the cached bean.
        SipCatalogNotifyCallback callback = new SipCatalogNotifyCallback(catalogNotifyBean.getExDomainCode(),
            currCount, totalSendTimes, protocolType, switchToTcpCode);

        // 发送notify
        SipAdapter.sendNotifyMessage(getSipUrlBean(catalogNotifyBean.getExDomainCode()), sipMsgBean, callback);

        LOGGER.info("sendNotifyMessage", "notify to exdomain. exdomainCode["
            + catalogNotifyBean.getExDomainCode() + "] count[" + currCount + "] reqData["
            + reqData + "]");
    }

    /**
     * Looks up the domain info and its protocol settings on each call, and builds the SIP target
     * URL from both.
     */
    private SipUrlBean getSipUrlBean(String exdomainCode)
        throws EIVSException
    {
        // 获取域信息
        ExternDomainInfo externDomainInfo = catalogNotifyDomainInfo.getExdomainInfo(exdomainCode);
        DomainProtocolInfo domainProtocolInfo =
            catalogNotifyDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        return commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
    }

    /**
     * Removing the entry ends a paged transfer: later responses find nothing in notifyRsp, and
     * checkNotifyAll returns false.
     */
    private void removeCacheData(String exdomainCode)
    {
        catalogNotifyMap.remove(exdomainCode);
    }

    /**
     * 根据作用域和设备编号列表, 如果设备正好被订阅, 则加入通知列表
     *
     * @param notifyMap 外域编码及对应的目录事件
     * @return 最后一次通知投递的结果
     **/
    @Override
    public boolean processCatalogNotify(Map<String, CatalogEvent> notifyMap)
    {
        // Returns the outcome of the last pollExdomainNotify call, or false after an exception.
        // Domains skipped as unsubscribed or empty leave the previous value in place, and an empty
        // map returns false.
        boolean result = false;
        LOGGER.info("processCatalogNotify begin", "notifyMap size = " + notifyMap.size());
        if (notifyMap.isEmpty())
        {
            LOGGER.info("processCatalogNotify", "notifyMap is empty.");
            return false;
        }

        Set<Map.Entry<String, CatalogEvent>> set = notifyMap.entrySet();
        for (Map.Entry<String, CatalogEvent> entry : set)
        {
            CatalogEvent catalogEvent = entry.getValue();

            String exdomainCode = entry.getKey();

            LOGGER.info("processCatalogNotify", "catalogEvent del Size:" + catalogEvent.getDevDelList().size()
                + " add Size: " + catalogEvent.getDevAddList().size() + " update Size: "
                + catalogEvent.getDevUpdateList().size());

            try
            {
                // DB33 domains bypass both the subscription check below and the per-entry filter.
                // Other domains are skipped when CatalogSubscribeExecutors reports no subscription
                // for them.
                ExternDomainInfo externDomainInfo = DomainInfoMemory.getInstance().getExdomainInfo(exdomainCode);

                // 判断是否订阅整域或资源
                if (externDomainInfo.getProtocolType() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33
                    && !CatalogSubscribeExecutors.getInstance().checkExdomainIsSubscribe(exdomainCode))
                {
                    LOGGER.info("processCatalogNotify", "exdomain is not subscribe, no need notify catalog. exdomainCode:"
                        + exdomainCode);
                    continue;
                }

                DomainProtocolInfo domainProtocolInfo =
                    DomainInfoMemory.getInstance().getDomainProtocolInfo(externDomainInfo.getProtocolType());

                // 构造目录通知数据
                SipCatalogNotifyReqBean catalogNotifyBean =
                    constructNotifyBean(exdomainCode, catalogEvent, domainProtocolInfo.getConnDomainCode());

                LOGGER.info("processCatalogNotify", "protocol:" + externDomainInfo.getProtocolType()
                    + " notifyBean catalogSize:" + catalogNotifyBean.getCatalogTotalList().size());
                // 过滤需要上报的目录数据
                if (externDomainInfo.getProtocolType() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
                    // The filter edits the bean's total list in place, and sets its call ID and
                    // resource code from the matching subscription.
                    catalogNotifyBean = removeUnsubscribedCatalog(exdomainCode, catalogEvent, catalogNotifyBean);
                }

                LOGGER.info("processCatalogNotify", "after filter. catalogNotifyBean:"
                    + catalogNotifyBean.getCatalogTotalList().size());
                // A domain whose entries were all filtered out is skipped without handing anything
                // on.
                if (CollectionUtils.isEmpty(catalogNotifyBean.getCatalogTotalList()))
                {
                    LOGGER.info("processCatalogNotify", "notify list is empty.");
                    continue;
                }

                // sumNum comes from the filtered list, so paging counts only the entries that
                // survived the filter.
                catalogNotifyBean.setSumNum(catalogNotifyBean.getCatalogTotalList().size());

                catalogNotifyBean.setNeedLogout(catalogEvent.isNeedLogout());

                result = CatalogNotifyManager.getInstance().pollExdomainNotify(catalogNotifyBean);
            }
            catch (EIVSException e)
            {
                LOGGER.error("catalogNotify", "catalog notify error.", e);
                result = false;
            }
        }

        return result;
    }

    /**
     * Builds an unfiltered notify bean for the domain that holds every device group of the event,
     * each group tagged with its event type ON, OFF, DEL, ADD or UPDATE, and the given local
     * domain code.
     */
    private SipCatalogNotifyReqBean constructNotifyBean(String exdomainCode, CatalogEvent catalogEvent,
        String lodomainCode)
    {
        SipCatalogNotifyReqBean catalogNotifyReq = new SipCatalogNotifyReqBean();
        catalogNotifyReq.setExDomainCode(exdomainCode);
        catalogNotifyReq.setLodomainCode(lodomainCode);
        catalogNotifyReq.addAll(catalogEvent.getDevOnlineList(), "ON");
        catalogNotifyReq.addAll(catalogEvent.getDevOfflineList(), "OFF");
        catalogNotifyReq.addAll(catalogEvent.getDevDelList(), "DEL");
        catalogNotifyReq.addAll(catalogEvent.getDevAddList(), "ADD");
        catalogNotifyReq.addAll(catalogEvent.getDevUpdateList(), "UPDATE");

        return catalogNotifyReq;
    }

    /**
     * Filters a non-DB33 domain's bean and returns the same object, modified in place. A
     * whole-domain subscription keeps every entry and takes its call ID from the connection domain
     * code; otherwise each entry must match a resource subscription. In both cases, the
     * subscriptions of deleted devices are removed afterwards.
     */
    private SipCatalogNotifyReqBean removeUnsubscribedCatalog(String exdomainCode, CatalogEvent catalogEvent,
        SipCatalogNotifyReqBean catalogNotifyBean)
        throws EIVSException
    {
        SipCatalogNotifyReqBean afterFilterBean = catalogNotifyBean;

        ExternDomainInfo externDomainInfo = DomainInfoMemory.getInstance().getExdomainInfo(exdomainCode);

        DomainProtocolInfo domainProtocolInfo =
            DomainInfoMemory.getInstance().getDomainProtocolInfo(externDomainInfo.getProtocolType());

        // 判断是否订阅整域或资源
        boolean isSubDomain =
            CatalogSubscribeExecutors.getInstance().isSubWholeDomain(exdomainCode);

        if (isSubDomain)
        {
            recordSubscribeInfo(exdomainCode, domainProtocolInfo.getConnDomainCode(), afterFilterBean);
        }
        else
        {
            processUnsubscribeResource(exdomainCode, afterFilterBean, catalogEvent, domainProtocolInfo);
        }

        // 移除已删除设备的订阅信息
        updateDelSubscribeInfo(exdomainCode, catalogEvent);

        return afterFilterBean;
    }

    /**
     * Removes every entry that no subscription of the domain covers, and records subscription data
     * for those that remain.
     */
    private void processUnsubscribeResource(String exdomainCode, SipCatalogNotifyReqBean catalogNotifyBean,
        CatalogEvent catalogEvent, DomainProtocolInfo domainProtocolInfo)
    {
        List<CatalogSingleBean> catalogList = catalogNotifyBean.getCatalogTotalList();
        Iterator<CatalogSingleBean> iterator = catalogList.iterator();
        while (iterator.hasNext())
        {
            CatalogSingleBean catalogSingleBean = iterator.next();

            // Candidate codes for an entry are the device itself, its main device when present,
            // its parent, the connection domain and all parent codes. A subscription on any of
            // them keeps the device.
            List<String> subscribeList = new ArrayList<>();

            subscribeList.add(catalogSingleBean.getCatalogDevId());
            if (!StringUtils.isEmpty(catalogSingleBean.getMainDevId()))
            {
                subscribeList.add(catalogSingleBean.getMainDevId());
            }
            subscribeList.add(catalogSingleBean.getParentIdc());
            subscribeList.add(domainProtocolInfo.getConnDomainCode());

            // DEL entries use the parent codes saved on the event by processMainDevDelete, because
            // the database rows are already gone; other events query the parent codes from the
            // database.
            if ("DEL".equals(catalogSingleBean.getEvent()))
            {
                // 对删除事件特殊处理（设备和父编码已经被删除）
                List<String> parentCodeList = catalogEvent.getDelDevParentMapping(catalogSingleBean.getCatalogDevId());
                if (!CollectionUtils.isEmpty(parentCodeList))
                {
                    subscribeList.addAll(parentCodeList);
                }
            }
            else
            {
                subscribeList.addAll(shareResInfoDao.getAllParentByDeviceDomainID(catalogSingleBean.getCatalogDevId(),
                    exdomainCode));
            }

            LOGGER.debug("processUnsubscribeResource", "subscribeList:" + subscribeList);

            String subscribeCode =
                CatalogSubscribeExecutors.getInstance().checkCatalogIsSubscribe(subscribeList,
                    exdomainCode);

            if (StringUtils.isEmpty(subscribeCode))
            {
                // 对于未订阅的设备，需要进行过滤
                LOGGER.info("processUnsubscribeResource",
                    "not subscribe, no need notify. deviceId:" + catalogSingleBean.getCatalogDevId() + ", ");
                // Removal goes through the iterator, which edits the bean's total list directly.
                iterator.remove();
                continue;
            }

            // The bean holds only one call ID and resource code, so after the loop they come from
            // the last entry that matched a subscription.
            recordSubscribeInfo(exdomainCode, subscribeCode, catalogNotifyBean);
        }
    }

    /**
     * Removes the domain's subscriptions recorded for every device ID in the event's delete list.
     */
    private void updateDelSubscribeInfo(String exdomainCode, CatalogEvent catalogEvent)
    {
        List<String> catalogSubDelList = new ArrayList<>();
        for (ShareDevInfoBean delShareDevInfoBean : catalogEvent.getDevDelList())
        {
            catalogSubDelList.add(delShareDevInfoBean.getDeviceID());
        }

        CatalogSubscribeExecutors.getInstance().removeExdomainSubscribeByList(exdomainCode, catalogSubDelList);
    }

    /**
     * The call ID is looked up with the subscription code followed by the external domain code as
     * one key.
     */
    private void recordSubscribeInfo(String exdomainCode, String subscribeCode,
        SipCatalogNotifyReqBean catalogNotifyBean)
    {
        catalogNotifyBean.setCallId(CatalogSubscribeExecutors.getInstance().getSubscribeCallId(
            subscribeCode + exdomainCode));

        catalogNotifyBean.setResourceCode(subscribeCode);
    }

    /**
     * Per-page response handler that reports success or failure to notifyRsp, with the page number
     * and totals captured at send time.
     */
    class SipCatalogNotifyCallback implements SipMessageCallback
    {
        private String exdomainCode;

        private int currCount;

        private int totalSendTimes;

        private int protocolType;

        /**
         * Set by whichever response method runs first. Later calls on the same callback return
         * without reaching notifyRsp, so one page never advances the transfer twice.
         */
        private boolean isExceuted = false;

        /**
         * Per-callback monitor that guards only isExceuted.
         */
        private byte[] lock = new byte[0];

        private int switchToTcp;

        SipCatalogNotifyCallback(String exdomainCode, int currCount, int totalSendTimes, int protocolType,
            int switchToTcp)
        {
            this.exdomainCode = exdomainCode;
            this.currCount = currCount;
            this.totalSendTimes = totalSendTimes;
            this.protocolType = protocolType;
            this.switchToTcp = switchToTcp;
        }

        @Override
        public void doErrorResponse(SipMessage message)
        {
            // The flag is checked and set under lock, but notifyRsp is called after the lock is
            // released, so this lock is never held together with notifyLock.
            synchronized (lock)
            {
                if (isExceuted)
                {
                    LOGGER.info("notifyRsp", "doErrorResponse catalog notify response. exdomainCode["
                        + exdomainCode + "callback already exceuted!");
                    return;
                }
                isExceuted = true;
            }

            LOGGER.info("notifyRsp", "catalog notify response. exdomainCode[" + exdomainCode
                + "] result[" + message.getSipResultCode() + "] fail!");

            notifyRsp(false, exdomainCode, currCount, totalSendTimes, protocolType, switchToTcp);
        }

        @Override
        public void doSuccessResponse(SipMessage message)
        {
            synchronized (lock)
            {
                if (isExceuted)
                {
                    LOGGER.info("notifyRsp", "doSuccessResponse catalog notify response. exdomainCode["
                        + exdomainCode + "] currCount[" + currCount + "callback already exceuted!");
                    return;
                }
                isExceuted = true;
            }

            LOGGER.info("notifyRsp", "catalog notify response. exdomainCode[" + exdomainCode
                + "] result[" + message.getSipResultCode() + "] currCount[" + currCount
                + "] totalSendTimes[" + totalSendTimes + "]success!");

            notifyRsp(true, exdomainCode, currCount, totalSendTimes, protocolType, switchToTcp);
        }
    }
}
