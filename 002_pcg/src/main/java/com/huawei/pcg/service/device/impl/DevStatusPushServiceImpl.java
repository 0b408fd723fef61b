/*
 * Keeps device online status and location in step between this platform and its external domains.
 * NSS status reports reach notifyDeviceStatus, are matched against devStatusMap (shared devices
 * keyed "originDevCode_originDomainCode", filled from the database when empty), are written to the
 * database in one transaction, and are then pushed to each external domain as SIP status messages
 * or catalog notifications. SIP status pushes from external domains reach
 * processDevStatusPushRequest. A report whose device code equals the sender's code is handled as a
 * domain keep-alive. Other reports are filtered against cachedStatusMap before being handed to
 * ExDeviceStatusUpdateThread. A task scheduled in init prunes stale entries from cachedStatusMap.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssMessage;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.DevStatusPushReqBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipOptionesCallback;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.device.manager.DevStatusUtil;
import com.huawei.pcg.service.device.task.ExDeviceStatusUpdateThread;
import com.huawei.pcg.service.edm.RegisterServerService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.CameraBean;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;

/**
 * pcg设备状态处理实现类 主要包括注册接收监控点信息时，将设备在线状态存入内存 同步设备在线状态至网关域 设备状态上报更新数据库和相应域间订阅
 */
public class DevStatusPushServiceImpl implements DevStatusPushService
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private MediaServerService mediaServerService;

    @Autowired
    private RegisterServerService registerServerService;

    /**
     * Singleton that supplies the set of online external domains, per-domain info and per-protocol
     * info used when notifications are pushed.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    // 事务管理器
    @Autowired
    private DataSourceTransactionManager transactionManager;

    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;

    /**
     * Last status report per external device, keyed "devCode#externDomainId". handlerDevStatusPush
     * reads and writes it, and the task started in init prunes it. The concurrent map lets that
     * task remove entries through its iterator while other calls update it.
     */
    private Map<String, DevStatusPushReqBean> cachedStatusMap = new ConcurrentHashMap<String, DevStatusPushReqBean>();

    // 存放所有设备状态的内存
    private Map<String, ShareDevInfoBean> devStatusMap = new ConcurrentHashMap<String, ShareDevInfoBean>();

    /**
     * Runs once after injection and schedules the pruning task with no initial delay and a period
     * of 60000. The arguments "1" and "DEVICE_STATUS" are passed to ScheduledManager as they are.
     */
    @PostConstruct
    public void init()
    {
        LOGGER.info("start device status cache's recycle task...");
        ScheduledManager scheduledManager = ScheduledManager.getInstance();
        scheduledManager.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Iterator<Map.Entry<String, DevStatusPushReqBean>> iterator = cachedStatusMap.entrySet().iterator();
                while (iterator.hasNext())
                {
                    DevStatusPushReqBean cachedBean = iterator.next().getValue();
                    // Both the stored push time and the current time are parsed with the same
                    // yyyyMMddHHmmss pattern so they can be compared. The current time is
                    // formatted first, which drops its sub-second part.
                    long pushtime = DateUtils.getTime(cachedBean.getPushTime(), "yyyyMMddHHmmss");
                    long currentTime = DateUtils.getTime(DateUtils.getCurrentDateTime("yyyyMMddHHmmss"),
                            "yyyyMMddHHmmss");
                    // 超过1分钟未更新的则删除
                    if (currentTime - pushtime > 60000L)
                    {
                        LOGGER.info(
                                "device status cache removed, device code = " + cachedBean.getDevCode() + ", last push time = "
                                        + cachedBean.getPushTime());
                        // Removal goes through the iterator so the loop can go on over the
                        // remaining entries.
                        iterator.remove();
                    }
                }
            }
        }, 0L, 60000L, "1", "DEVICE_STATUS");
    }

    /**
     * 设备状态发生变化时注册服务收到nss消息
     *
     * @see com.huawei.pcg.service.device.DevStatusPushService#notifyDeviceStatus(com.huawei.nss.bean.NssCmd)
     */
    @Override
    public void notifyDeviceStatus(NssCmd cmd)
    {
        // The NSS body is decoded to XML. An empty message ends handling with no database work and
        // no notifications.
        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        LOGGER.debug("notifyDeviceStatus", "receive msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        // 1.解析消息
        List<AlarmReport> notifyList = SmuToPcgReqTrans.parseDevStatusNotify(xmlMsg);

        // If nothing is parsed, there is no database update and no notification.
        if (CollectionUtils.isEmpty(notifyList))
        {
            LOGGER.info("notifyDeviceStatus", "notifyList is empty");
            return;
        }

        // 发生状态变化的设备列表
        List<ShareDevInfoBean> updateOnList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> updateOffList = new ArrayList<ShareDevInfoBean>();

        // 发生GIS信息变化的共享列表
        List<ShareDevInfoBean> updateGisList = new ArrayList<ShareDevInfoBean>();

        // 2.更新数据库
        processDeviceStatusNotifyByDB(notifyList, updateOnList, updateOffList, updateGisList);

        // 整合状态变化的设备列表，上报设备变更通知
        List<ShareDevInfoBean> statusChangeList = new ArrayList<ShareDevInfoBean>();
        // On and off changes are merged and sent with notifyType 0, so catalog domains get ON/OFF
        // events. GIS changes follow separately with notifyType 1, which becomes UPDATE events.
        statusChangeList.addAll(updateOnList);
        statusChangeList.addAll(updateOffList);
        if (!CollectionUtils.isEmpty(statusChangeList))
        {
            processDevUpadteNotify(statusChangeList, 0);
        }

        if (!CollectionUtils.isEmpty(updateGisList))
        {
            processDevUpadteNotify(updateGisList, 1);
        }
    }

    /**
     * 处理设备状态上报请求
     *
     * @see com.huawei.pcg.service.device.DevStatusPushService#processDevStatusPushRequest(com.huawei.pcg.protocol.sip.bean.SipMsgRspBean)
     */
    @Override
    public void processDevStatusPushRequest(SipMsgRspBean sipMsgRspBean)
    {
        // The SIP body is parsed with the sender's protocol type and message type, and the
        // sender's SIP URL is resolved. If either result is null, the request is dropped without
        // any SIP response.
        String devStatusSrcCode = sipMsgRspBean.getSrcCode();
        String devStatusProtocolType = sipMsgRspBean.getProtocolType();
        String devStatusMsgType = sipMsgRspBean.getMsgType();
        String sessionId = sipMsgRspBean.getSessionId();
        Object devStatusObject = null;
        try
        {
            devStatusObject = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(), devStatusProtocolType,
                    devStatusMsgType);
            SipUrlBean sipUrlBean = this.commonManager.getServerSipUrlBean(devStatusSrcCode,
                    Integer.parseInt(devStatusProtocolType));
            if (null == sipUrlBean || null == devStatusObject)
            {
                LOGGER.error("sipUrlBean or devStatusObject is null.");
                return;
            }

            if (devStatusObject instanceof DevStatusPushReqBean)
            {

                DevStatusPushReqBean sipDevStatusPushReqBean = (DevStatusPushReqBean) devStatusObject;
                // The sender's code is stored on the bean as its external domain code before
                // dispatch.
                sipDevStatusPushReqBean.setExDomainCode(devStatusSrcCode);
                // A report whose device code equals the sending domain's own code is a domain
                // heartbeat, not a device report. Such a report goes to handlerOptionOperation;
                // any other device code goes to handlerDevStatusPush.
                if (devStatusSrcCode.equals(sipDevStatusPushReqBean.getDevCode()))
                {
                    handlerOptionOperation(sipDevStatusPushReqBean, sessionId);
                }
                else
                {
                    try
                    {
                        handlerDevStatusPush(sipDevStatusPushReqBean, devStatusSrcCode, sipUrlBean);
                        // The success reply uses the encode type of the sender's external domain,
                        // and an EIVSException gets a 400. handlerDevStatusPush returns normally
                        // for unknown devices and for ignored repeats, so those reports are also
                        // answered with success.
                        SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), null,
                                "application/MANSCDP+xml", sipUrlBean.getExternDomainInfo().getEncodeType());
                    }
                    catch (EIVSException e)
                    {
                        SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
                        LOGGER.error("devStatusObject is invalid.");
                    }
                }
            }
            else
            {
                LOGGER.error("devStatusObject is invalid.");
            }
        }
        catch (EIVSException e)
        {
            // EIVSExceptions raised while parsing, looking up the URL or handling a keep-alive are
            // only logged here. No SIP response is sent for them.
            LOGGER.error("error.", e);
        }
    }

    @Override
    public void clearDevStatusMap()
    {
        // copyShareResFromDBToMap loads only into an empty map, so clearing first is what forces a
        // fresh load from the database.
        LOGGER.info("clearDevStatusMap: old devStatusMap size" + devStatusMap.size());
        LOGGER.info("clear devStatusMap start");
        devStatusMap.clear();
        copyShareResFromDBToMap();
        LOGGER.info("clear devStatusMap success");

    }

    @Override
    public void updateDevStatusMemory(List<ShareDevInfoBean> addShareDevList)
    {
        // Entries are added or replaced using the same key format, deviceType and deviceID that
        // copyShareResFromDBToMap uses, so lookups in processDeviceStatusNotifyByDB find them. The
        // passed beans are changed in place and stored as they are.
        if (!CollectionUtils.isEmpty(addShareDevList))
        {
            for (ShareDevInfoBean addShareDev : addShareDevList)
            {
                // 暂时写死设备类型
                addShareDev.setDeviceType("01");
                addShareDev.setDeviceID(addShareDev.getOriginDevCode());
                devStatusMap.put(addShareDev.getOriginDevCode() + "_" + addShareDev.getOriginDomainCode(),
                        addShareDev);
            }
        }
    }

    /**
     * 处理pcg本级用户的设备状态上报，将变化的设备状态记录到内存中
     *
     * @param sipDevStatusPushReqBean
     * @param exdomainCode
     * @param sipUrlBean
     * @throws EIVSException
     */
    private void handlerDevStatusPush(DevStatusPushReqBean sipDevStatusPushReqBean, String exdomainCode,
            SipUrlBean sipUrlBean) throws EIVSException
    {
        // 查询设备是否是共享出来的
        CameraBean cameraBean = new CameraBean();
        // The camera is looked up by the sender's domain code and device code. If the lookup
        // fails, the report is dropped without raising an error, so the caller still answers with
        // success.
        cameraBean.setQueryDeviceData(exdomainCode, sipDevStatusPushReqBean.getDevCode());
        try
        {
            mediaServerService.getCameraInfoByConnCode(cameraBean);
        }
        catch (EIVSException e)
        {
            LOGGER.error("devCode:" + sipDevStatusPushReqBean.getDevCode() + " is invalid.");
            return;
        }

        // The cache key joins the device code with the external domain id, for example device "D1"
        // from domain id 7 gives "D1#7". This keeps equal device codes from different domains
        // apart.
        String devCode = sipDevStatusPushReqBean.getDevCode() + "#" + sipUrlBean.getExternDomainInfo().getId();

        LOGGER.info("current device status [" + sipDevStatusPushReqBean.getDevCode() + ","
                + sipDevStatusPushReqBean.getDevStatus() + "," + sipDevStatusPushReqBean.getPushTime() + "]");

        if (!cachedStatusMap.containsKey(devCode))
        {
            // The first report for a key is cached and always forwarded.
            cachedStatusMap.put(devCode, sipDevStatusPushReqBean);
        }
        else
        {
            DevStatusPushReqBean cachedStatusBean = cachedStatusMap.get(devCode);
            long prevPushtime = DateUtils.getTime(cachedStatusBean.getPushTime(), "yyyyMMddHHmmss");
            long currentPushTime = DateUtils.getTime(sipDevStatusPushReqBean.getPushTime(), "yyyyMMddHHmmss");

            // 如果设备状态跟上一次的状态不一致 更新内存
            // 如果设备状态跟上一次的状态一致且上报间隔小于1分钟 则忽略
            if (!StringUtils.equals(cachedStatusBean.getDevStatus(), sipDevStatusPushReqBean.getDevStatus()))
            {
                // A status change updates only the cached status and not the cached push time. The
                // repeat check below and the pruning task therefore both measure from the push
                // time that was first cached.
                cachedStatusBean.setDevStatus(sipDevStatusPushReqBean.getDevStatus());
            }
            else if (currentPushTime - prevPushtime < 60000L)
            {
                // Example: with status 1 cached, a new status-1 report whose parsed push time
                // differs by less than 60000 is ignored. A difference of 60000 or more is
                // forwarded again.
                LOGGER.info(
                        "ignore repeated status report, prev device status [" + cachedStatusBean.getDevCode() + ","
                                + cachedStatusBean.getDevStatus() + "," + cachedStatusBean.getPushTime() + "]");
                return;
            }
        }
        // 将设备状态记录到内存当中
        ExDeviceStatusUpdateThread.addDevExStatus(devCode, sipDevStatusPushReqBean.getDevStatus());
    }

    /**
     * 处理域间向网关发送的心跳
     *
     * @param sipDevStatusPushReqBean
     * @param sessionId
     */
    private void handlerOptionOperation(DevStatusPushReqBean sipDevStatusPushReqBean, String sessionId)
            throws EIVSException
    {
        // The header carries only the From field, set to the domain code. The boolean from the
        // keep-alive handler chooses between a success reply and a 400.
        SipHeaderBean sipHeaderBean = new SipHeaderBean();
        sipHeaderBean.setFrom(sipDevStatusPushReqBean.getDevCode());
        // 心跳刷新该级联域的在线状态
        boolean isKeepAliveSuccess = registerServerService.handleRegKeepAliveMsg(sipHeaderBean, 2);
        if (isKeepAliveSuccess)
        {
            // Unlike the device-report path, this success reply passes null as the encode type.
            SipAdapter.doSuccessResponse(sessionId, null, "application/MANSCDP+xml", null);
            LOGGER.debug(
                    "extern domain keep alive success, exdomainCode = " + sipDevStatusPushReqBean.getDevCode());
        }
        else
        {
            SipAdapter.doErrorResponse(sessionId, 400);
            LOGGER.debug("extern domain keep alive fail, exdomainCode = " + sipDevStatusPushReqBean.getDevCode());
        }
    }

    /**
     * 对发生变化的设备进行通知
     */
    private void processDevUpadteNotify(List<ShareDevInfoBean> changeList, int notifyType)
    {

        // Changed devices are grouped by the external domains they are shared to. A null or empty
        // result means none of them is shared, and nothing is sent.
        Map<String, List<ShareDevInfoBean>> updateMap = getUpdateMapForEachDomain(changeList);
        if (null == updateMap || updateMap.isEmpty())
        {
            return;
        }

        // 遍历各个域，进行更新通知
        ExternDomainInfo externDomainInfo = null;
        String exdomainCode = null;
        // The starting value is overwritten for every domain that reaches the protocol check.
        int protocolType = 4;
        Set<Map.Entry<String, List<ShareDevInfoBean>>> updateSet = updateMap.entrySet();
        for (Map.Entry<String, List<ShareDevInfoBean>> entry : updateSet)
        {
            // Domains not in the online set are skipped, and so are domains whose info lookup
            // throws.
            exdomainCode = entry.getKey();
            // 过滤掉离线根域
            if (!this.domainInfoMemory.getOnlineExternDomain().contains(exdomainCode))
            {
                continue;
            }

            // 获取该域的协议类型
            try
            {
                externDomainInfo = this.domainInfoMemory.getExdomainInfo(exdomainCode);
            }
            catch (EIVSException e)
            {
                LOGGER.error("processDevUpadteNotify", "exdomain is offline.", e);
                continue;
            }
            protocolType = externDomainInfo.getProtocolType();

            // A 28181 domain gets per-device SIP status messages only for status changes
            // (notifyType 0), so GIS changes are not sent to it. 28181_EX and DB33 domains get
            // catalog notifications for both kinds, and any other protocol type gets nothing.
            if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181 == protocolType && 0 == notifyType)
            {
                processSipMessageNotifyStatus(externDomainInfo, entry.getValue());
            }
            // 对于gb和wbs域，采用目录更新通知
            else if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX == protocolType || CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 == protocolType)
            {
                processSipNotifyUpdateInfo(exdomainCode, notifyType, entry.getValue());
            }
        }
    }

    /**
     * 向sip域推送监控点状态
     *
     * @param externDomainInfo
     * @param notifyList
     */
    private void processSipMessageNotifyStatus(ExternDomainInfo externDomainInfo,
            List<ShareDevInfoBean> notifyList)
    {
        // Only entries whose deviceType equals "01" are kept. One message is sent per kept entry,
        // carrying its device ID and isOnline value.
        List<ShareDevInfoBean> cameraList = new ArrayList<ShareDevInfoBean>();
        // 过滤掉非监控点消息
        for (ShareDevInfoBean notifyBean : notifyList)
        {
            if (notifyBean.getDeviceType().equals("01"))
            {
                cameraList.add(notifyBean);
            }
        }
        // The cleared list is the value list from the caller's per-domain map. The caller does not
        // read it again.
        notifyList.clear();
        for (ShareDevInfoBean cameraDevInfo : cameraList)
        {
            statusNotifyByMessage(externDomainInfo, cameraDevInfo.getDeviceID(), cameraDevInfo.getIsOnline());
        }
    }

    /**
     * 向gb/wvs域请求通知上级域
     *
     * @param exdomainCode
     * @param notifyType
     * @param notifyList
     */
    private void processSipNotifyUpdateInfo(String exdomainCode, int notifyType, List<ShareDevInfoBean> notifyList)
    {
        // One CatalogEvent gathers every device for this domain and is sent in a map with one
        // entry, keyed by the domain code. With notifyType 0, each device gets ON when isOnline is
        // 1 and OFF otherwise; any other notifyType gives UPDATE.
        CatalogEvent catalogEvent = new CatalogEvent();
        Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
        String event = null;
        for (ShareDevInfoBean notifyBean : notifyList)
        {
            event = "UPDATE";
            if (0 == notifyType)
            {
                event = (1 == notifyBean.getIsOnline()) ? "ON"
                        : "OFF";
            }
            catalogEvent.addShareDevInfo(notifyBean, event);
        }
        notifyMap.put(exdomainCode, catalogEvent);
        this.catalogNotifyClientService.processCatalogNotify(notifyMap);
    }

    /**
     * 域间向上级推送设备在线状态
     *
     * @param externDomainInfo
     * @param connDeviceId
     * @param isOnline
     */
    private void statusNotifyByMessage(ExternDomainInfo externDomainInfo, String connDeviceId, int isOnline)
    {
        try
        {
            // The target SIP URL is resolved from the domain's protocol info. A push bean with a
            // keep-alive sequence number is built, converted to a SIP body with message type 404
            // as given, and sent as MANSCDP XML with a SipOptionesCallback.
            DomainProtocolInfo domainProtocolInfo = this.domainInfoMemory
                    .getDomainProtocolInfo(externDomainInfo.getProtocolType());
            SipUrlBean sipUrlBean = this.commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
            DevStatusPushReqBean httpDevStatusPushBean = new DevStatusPushReqBean();
            httpDevStatusPushBean.setMsgSeq(MsgSeqManager.getKeepAliveMsgSeq());
            httpDevStatusPushBean.setDevStatus(String.valueOf(isOnline));
            httpDevStatusPushBean.setDevCode(connDeviceId);

            String reqData = MsgTransHandler.executeHttpToSipReq(httpDevStatusPushBean,
                    String.valueOf(externDomainInfo.getProtocolType()), String.valueOf(404));
            SipMsgBean sipMsgBean = this.commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml",
                    false);
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipOptionesCallback());
            LOGGER.info("push device status to exdomain:" + externDomainInfo.getConnDomainCode() + ",reqData:"
                    + reqData);
        }
        catch (EIVSException e)
        {
            // A failure is logged for this device only, and the caller's loop goes on with the
            // remaining devices.
            LOGGER.error("deviceOnlineOrOfflinePush", "device Online Or Offline Push dev status fail", e);
        }

    }

    /**
     * 对消息进行分解，找出区分状态和GIS信息的列表
     *
     * @param notifyList
     * @param updateOnList
     * @param updateOffList
     * @param updateGisList
     */
    private void processDeviceStatusNotifyByDB(List<AlarmReport> notifyList, List<ShareDevInfoBean> updateOnList,
            List<ShareDevInfoBean> updateOffList, List<ShareDevInfoBean> updateGisList)
    {
        // 获取数据库的共享列表内存
        copyShareResFromDBToMap();

        ShareDevInfoBean shareInfo = null;
        for (AlarmReport alarmReport : notifyList)
        {
            // Reports are matched to the shared-device map with the same "code_domain" key, and
            // reports for devices not shared from here are skipped. DevStatusUtil decides which of
            // the three lists each matched bean joins.
            shareInfo = devStatusMap.get(alarmReport.getAlarmInCode() + "_"
                    + alarmReport.getDevDomainCode());
            if (null == shareInfo)
            {
                continue;
            }
            // 根据状态信息确定发生变化的状态列表
            DevStatusUtil.filterDevStatusChangeListForDB(updateOnList, updateOffList, shareInfo,
                    alarmReport.getIsOnline());
            // 根据GIS信息确定发生变化的GIS列表
            DevStatusUtil.filterGisInfoChangeListForDB(updateGisList, shareInfo, alarmReport.getLongitude(),
                    alarmReport.getLatitude());
        }

        // Off, on and GIS updates share one transaction. Any RuntimeException rolls all of them
        // back. The lists are emptied after a rollback, so notifyDeviceStatus sends nothing.
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus tstatus = transactionManager.getTransaction(def);
        try
        {
            // 将需要修改的状态分批修改到数据库
            long time = System.currentTimeMillis();
            // Off updates are written before on updates. Each DAO call gets the whole list
            // together with the status string, "0" for off and "1" for on.
            if (!CollectionUtils.isEmpty(updateOffList))
            {
                this.shareResInfoDao.updateDeviceStatus(updateOffList, "0");
            }
            if (!CollectionUtils.isEmpty(updateOnList))
            {
                this.shareResInfoDao.updateDeviceStatus(updateOnList, "1");
            }
            // 将需要更新的GIS信息分批修改到数据库
            if (!CollectionUtils.isEmpty(updateGisList))
            {
                LOGGER.info("updateGisList:" + updateGisList);
                this.shareResInfoDao.updateGisInfoByOriginCode(updateGisList);
            }
            // The logged size counts status changes only, not GIS changes.
            LOGGER.info("update device status success, size:"
                    + (updateOffList.size() + updateOnList.size()) + ", time:"
                    + (System.currentTimeMillis() - time));
            LOGGER.info("update device status success, updateOffList =" + updateOffList + ", updateOnList ="
                    + updateOnList);
            transactionManager.commit(tstatus);
        }
        catch (RuntimeException e)
        {
            transactionManager.rollback(tstatus);
            LOGGER.error("update device status fail", e);
            updateOffList.clear();
            updateOnList.clear();
            updateGisList.clear();
        }
    }

    /**
     * 内存为空时获取数据库中的所有共享源，以源code和域code为键保存在共享列表内存中
     */
    private void copyShareResFromDBToMap()
    {
        // The map is loaded only when it is empty. After the first load, later calls return at
        // once, and within this class only updateDevStatusMemory and clearDevStatusMap change what
        // the map holds.
        if (!CollectionUtils.isEmpty(devStatusMap))
        {
            return;
        }
        LOGGER.info("copyShareResFromDBToMap start");
        try
        {
            List<ShareDevInfoBean> shareList = this.shareResInfoDao
                    .getAllShareResByDirect(1);
            if (shareList != null)
            {
                for (ShareDevInfoBean temp : shareList)
                {
                    // Each loaded bean gets deviceType "01" and deviceID set to its origin device
                    // code, matching updateDevStatusMemory.
                    temp.setDeviceType("01");
                    temp.setDeviceID(temp.getOriginDevCode());
                    devStatusMap.put(temp.getOriginDevCode() + "_" + temp.getOriginDomainCode(), temp);
                }
            }
        }
        catch (DataAccessException e)
        {
            // The failure is only logged, and the map stays empty, so the next call tries the load
            // again.
            LOGGER.error("getAllShareResByDirect from db error");
        }

    }

    /**
     * The DAO returns the share records of the changed devices, and they are grouped by
     * exDomainCode. For example, records (A,dom1), (B,dom1), (A,dom2) give dom1 → [A,B] and dom2 →
     * [A]. The method returns null when the DAO returns nothing.
     */
    private Map<String, List<ShareDevInfoBean>> getUpdateMapForEachDomain(List<ShareDevInfoBean> changeList)
    {
        Map<String, List<ShareDevInfoBean>> updateMap = null;
        // 获取变更设备共享出去的ExDevCode
        List<ShareDevInfoBean> shareList = this.shareResInfoDao.getShareDevInfoByMainDevCode(changeList);
        if (!ListUtils.isListNotEmpty(shareList))
        {
            return null;
        }

        updateMap = new HashMap<String, List<ShareDevInfoBean>>();
        List<ShareDevInfoBean> exdomainDevList = null;

        for (ShareDevInfoBean shareDevInfo : shareList)
        {
            // 以域编码作为KEY，对发生变化的共享设备进行分类
            exdomainDevList = updateMap.get(shareDevInfo.getExDomainCode());
            // A new list is created and put in the map the first time a domain is seen.
            if (!ListUtils.isListNotEmpty(exdomainDevList))
            {
                exdomainDevList = new ArrayList<ShareDevInfoBean>();
                updateMap.put(shareDevInfo.getExDomainCode(), exdomainDevList);
            }
            exdomainDevList.add(shareDevInfo);
        }
        // Clearing the DAO's list does not touch the grouped lists, which hold their own
        // references to the beans.
        shareList.clear();
        return updateMap;
    }

}
