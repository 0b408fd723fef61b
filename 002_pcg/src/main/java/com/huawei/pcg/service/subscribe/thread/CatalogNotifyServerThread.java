/*
 * Applies one catalog change event from an external cascaded domain to the local share,
 * subscription and preset stores, then tells the subscriber domains what changed. The constructor
 * fetches its DAOs and services by bean name from the current web application context. `run` times
 * `processNotifyData`, which handles deletions, additions, updates and online/offline status in
 * that order. Along the way it fills one map, keyed by external domain code, that the delete and
 * update steps share. After the database work it reports completion for `catalogKey` in a finally
 * block, and only then passes the map to `CatalogNotifyClientService`.
 */
package com.huawei.pcg.service.subscribe.thread;

import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.PtzPresetInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.catalog.StorExternCatalogService;
import com.huawei.pcg.service.catalog.manager.CatalogStatusManager;
import com.huawei.pcg.service.catalog.task.CatalogUpdateWParentTask;
import com.huawei.pcg.service.catalog.util.CatalogShareHelper;
import com.huawei.pcg.service.catalog.util.CatalogUtil;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class CatalogNotifyServerThread implements Runnable {

    /**
     * Log
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Domain the event came from. Its connection domain code tags status updates and stale-device
     * cleanup, and its id forms the preset camera codes.
     */
    private ExternDomainInfo exdomainInfo;

    /**
     * Incoming change set, holding separate delete, add, update, online and offline device lists.
     */
    private CatalogEvent catalogEvent;

    /**
     * Key handed to `CatalogUpdateWParentTask.updateDBResult` when processing ends, whether the
     * database work succeeded or failed.
     */
    private String catalogKey;

    /**
     * ShareResInfoDao
     */
    private ShareResInfoDao shareResInfoDao;

    /**
     * CatalogSubDao
     */
    private CatalogSubDao catalogSubDao;

    /**
     * EventSubDao
     */
    private EventSubDao eventSubDao;

    /**
     * PtzPresetInfoDao
     */
    private PtzPresetInfoDao ptzPresetInfoDao;

    /**
     * PcgRegisterService
     */
    private PcgRegisterService pcgRegisterService;

    /**
     * CatalogNotifyClientService
     */
    private CatalogNotifyClientService catalogNotifyClientService;

    /**
     * StorExternCatalogService
     */
    private StorExternCatalogService storExternCatalogService;

    /**
     * DevStatusPushService
     */
    private DevStatusPushService devStatusPushService;

    /**
     * The beans are looked up by name from `ContextLoader`'s current web application context. That
     * method returns null when no context is registered for the thread's class loader, and
     * `getBean` would then throw.
     */
    public CatalogNotifyServerThread(ExternDomainInfo exdomainInfo, CatalogEvent catalogEvent, String catalogKey) {
        this.exdomainInfo = exdomainInfo;
        this.catalogEvent = catalogEvent;
        this.catalogKey = catalogKey;

        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();

        this.shareResInfoDao = (ShareResInfoDao) wac.getBean("shareResInfoDao");
        this.catalogSubDao = (CatalogSubDao) wac.getBean("catalogSubDao");
        this.eventSubDao = (EventSubDao) wac.getBean("eventSubDao");
        this.ptzPresetInfoDao = (PtzPresetInfoDao) wac.getBean("ptzPresetInfoDao");
        this.pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
        this.catalogNotifyClientService = (CatalogNotifyClientService) wac.getBean("catalogNotifyClientService");
        this.storExternCatalogService = (StorExternCatalogService) wac.getBean("storExternCatalogService");
        this.devStatusPushService = (DevStatusPushService) wac.getBean("devStatusPushService");
    }

    @Override
    public void run() {
        // Logs the start with the source domain, so the cost printed at the end can be tied to one
        // domain.
        LOGGER.info("update CatalogNotifyServerThread in db. exdomainCode = " + exdomainInfo.getConnDomainCode());
        long time = System.currentTimeMillis();
        processNotifyData(exdomainInfo, catalogEvent);
        LOGGER.info("processCatalogNotifyRequest",
                "update CatalogNotifyServerThread in db end, cost" + (System.currentTimeMillis() - time));
    }

    /**
     * processNotifyData
     *
     * @param externDomainInfo externDomainInfo
     * @param event event
     */
    private void processNotifyData(ExternDomainInfo externDomainInfo, CatalogEvent event) {
        // Per-domain outgoing events, keyed by external domain code. Both the delete step and the
        // update step add to this map, and it is sent after the finally block.
        Map<String, CatalogEvent> notifyMap = new HashMap<>();
        try {
            // 数据排序处理
            CatalogUtil.sortShareDevInfoBeanList(event.getDevDelList());
            // Each of the five lists is sorted in place by `CatalogUtil` before any database step
            // reads it.
            CatalogUtil.sortShareDevInfoBeanList(event.getDevAddList());
            CatalogUtil.sortShareDevInfoBeanList(event.getDevUpdateList());
            CatalogUtil.sortShareDevInfoBeanList(event.getDevOnlineList());
            CatalogUtil.sortShareDevInfoBeanList(event.getDevOfflineList());
            long nowTime = System.currentTimeMillis();

            // 目录删除
            if (!CollectionUtils.isEmpty(event.getDevDelList())) {
                processDeleteDevice(externDomainInfo, event.getDevDelList(), notifyMap);

                // Runs only for a non-empty delete list, after its share, subscription and preset
                // rows have been removed.
                storExternCatalogService.clearStreamAndNotifySmu(event.getDevDelList());
            }
            LOGGER.debug("processNotifyData", "delDevice cost " + (System.currentTimeMillis() - nowTime));
            nowTime = System.currentTimeMillis();

            // 目录增加
            if (!CollectionUtils.isEmpty(event.getDevAddList())) {
                // Added devices are stored here, but `notifyExDomain` does not put them in the
                // notification map.
                processAddDevice(event.getDevAddList());
            }
            LOGGER.debug("processNotifyData", "AddDevice cost " + (System.currentTimeMillis() - nowTime));
            nowTime = System.currentTimeMillis();

            // 目录更新
            if (!CollectionUtils.isEmpty(event.getDevUpdateList())) {
                processUpdateDeviceInfo(event.getDevUpdateList());
            }
            LOGGER.debug("processNotifyData", "UpdateDevice cost " + (System.currentTimeMillis() - nowTime));
            nowTime = System.currentTimeMillis();

            // 处理设备状态
            processUpdateDeviceStatus(event.getDevOnlineList(), event.getDevOfflineList());
            LOGGER.debug("processNotifyData", "onoffLineDevice cost " + (System.currentTimeMillis() - nowTime));

            // 将数据推给对应的级联域
            notifyExDomain(event, notifyMap);
        } catch (DataAccessException e) {
            LOGGER.error("CatalogNotifyServerThread.processNotifyData", "operatate db error.", e);
        } finally {
            // Runs on success or failure, so the key is always reported before any notification
            // goes out.
            CatalogUpdateWParentTask.updateDBResult(catalogKey);
        }

        // 通知级联域数据
        catalogNotifyClientService.processCatalogNotify(notifyMap);
    }

    /**
     * notifyExDomain
     *
     * @param event event
     * @param notifyMap notifyMap
     */
    private void notifyExDomain(CatalogEvent event, Map<String, CatalogEvent> notifyMap) {
        // 仅通知更新的设备
        constructNotifyMsg(event.getDevUpdateList(), "UPDATE", notifyMap);
    }

    /**
     * processDeleteDevice
     *
     * @param externDomainInfo externDomainInfo
     * @param devDelList devDelList
     * @param notifyMap notifyMap
     * @return always true
     */
    private boolean processDeleteDevice(ExternDomainInfo externDomainInfo, List<ShareDevInfoBean> devDelList,
                                        Map<String, CatalogEvent> notifyMap) {
        // Each deleted device contributes one entry to each of these three lists. The lists are
        // then removed in bulk after the loop.
        List<CatalogSubBean> catalogSubDelList = new ArrayList<CatalogSubBean>();
        List<EventSubBean> eventSubDelList = new ArrayList<EventSubBean>();
        List<PtzPresetInfo> presetDelList = new ArrayList<PtzPresetInfo>();
        CatalogSubBean catalogBean = null;
        EventSubBean eventBean = null;
        PtzPresetInfo ptzPresetInfo = null;
        List<String> parentCodeList = null;
        // 重新调整SMU侧目录存储
        for (ShareDevInfoBean shareAgainDev : devDelList) {
            // Overwrites the device's origin domain code with the long-connect SMU domain code.
            // The bean is changed in place, and that code becomes the lookup key for the share
            // query below.
            shareAgainDev.setOriginDomainCode(pcgRegisterService.getLongConnectSmuDomainCode());

            // delete device info from database
            catalogBean = new CatalogSubBean();
            catalogBean.setDeviceID(shareAgainDev.getDeviceID());
            eventBean = new EventSubBean();
            eventBean.setDeviceID(shareAgainDev.getDeviceID());
            ptzPresetInfo = new PtzPresetInfo();
            // The preset key joins the device ID and the external domain id with "#". For example,
            // device "C01" from a domain with id 5 gives "C01#5".
            ptzPresetInfo.setCameraCode(shareAgainDev.getDeviceID() + "#"
                    + externDomainInfo.getId());
            catalogSubDelList.add(catalogBean);
            eventSubDelList.add(eventBean);
            presetDelList.add(ptzPresetInfo);

            // Fetches every share record of this local device. Each record's `exDomainCode` names
            // a subscriber domain that must be told about the deletion.
            List<ShareDevInfoBean> shareList =
                    shareResInfoDao.getShareInfoByOrginDevCode(shareAgainDev.getLocalDevCode(),
                            shareAgainDev.getOriginDomainCode());

            // 防止缓存数据不一致，需要进行清理
            CatalogShareHelper.getInstance().delMapperByShareList(shareList);

            // When no shares are found, nothing is queued for notification, but the device's own
            // rows are still deleted after the loop.
            if (!CollectionUtils.isEmpty(shareList)) {
                CatalogEvent catalogNotifyEvent = null;
                for (ShareDevInfoBean shareInfo : shareList) {
                    // 通知订阅侧
                    catalogNotifyEvent = notifyMap.get(shareInfo.getExDomainCode());
                    // Get-or-create per domain, so several devices shared to the same domain build
                    // up in one event.
                    if (null == catalogNotifyEvent) {
                        catalogNotifyEvent = new CatalogEvent();
                        notifyMap.put(shareInfo.getExDomainCode(), catalogNotifyEvent);
                    }
                    catalogNotifyEvent.addShareDevInfo(shareInfo, "DEL");

                    // The parent codes are read inside the loop, before the share rows are removed
                    // in bulk below. They are attached to the event so subscribers receive the
                    // device's parents along with the deletion.
                    parentCodeList =
                            shareResInfoDao.getAllParentByDeviceDomainID(shareInfo.getDeviceID(),
                                    shareInfo.getExDomainCode());
                    if (!CollectionUtils.isEmpty(parentCodeList)) {
                        catalogNotifyEvent
                                .addDelDevParentMapping(shareInfo.getDeviceID(), parentCodeList);
                    }
                }
            }
        }

        // Bulk removal runs only after every device's shares and parents have been read for
        // notification.
        shareResInfoDao.removeShareByLocalCodes(devDelList);

        shareResInfoDao.delMainDevWithoutSubDev(externDomainInfo.getConnDomainCode(), 0);

        catalogSubDao.deleteCatalogSub(catalogSubDelList);

        // Drops the catalog subscriptions held by the executor for the same device IDs that were
        // just deleted from the database.
        CatalogSubscribeExecutors.getInstance().removeSubscribeByDeviceIdList(catalogSubDelList);

        eventSubDao.deleteEventSub(eventSubDelList);
        ptzPresetInfoDao.deletePresetInfoByList(presetDelList);
        // The result is fixed at true, and `processNotifyData` ignores it.
        return true;
    }


    /**
     * processAddDevice
     *
     * @param devAddList devAddList
     */
    private void processAddDevice(List<ShareDevInfoBean> devAddList) {
        long bt = System.currentTimeMillis();

        // delete the same info firstly
        shareResInfoDao.deleteShareInfoByLocalCodeList(devAddList);
        LOGGER.info("processAddDevice", "delete device cost:" + (System.currentTimeMillis() - bt));

        // insert device info to database
        bt = System.currentTimeMillis();
        shareResInfoDao.addShareResInfo(devAddList);
        LOGGER.info("processAddDevice", "insert device cost:" + (System.currentTimeMillis() - bt));
    }

    /**
     * processUpdateDeviceInfo
     *
     * @param devUpdateList devUpdateList
     */
    private void processUpdateDeviceInfo(List<ShareDevInfoBean> devUpdateList) {
        // One bulk update keyed by local device codes. The notification for these devices is built
        // later by `notifyExDomain`.
        shareResInfoDao.updateAllDevInfoByLocalCodeList(devUpdateList);
    }

    /**
     * processUpdateDeviceStatus
     *
     * @param devOnlineList devOnlineList
     * @param devOfflineList devOfflineList
     */
    private void processUpdateDeviceStatus(List<ShareDevInfoBean> devOnlineList,
                                           List<ShareDevInfoBean> devOfflineList) {
        long nowTime = System.currentTimeMillis();
        // Each online device is passed to `CatalogStatusManager` with the ON value and the source
        // domain code. The logged cost covers only these hand-offs.
        if (!CollectionUtils.isEmpty(devOnlineList)) {
            LOGGER.info("processUpdateDeviceStatus", "devOnlineList size:" + devOnlineList.size());

            for (ShareDevInfoBean bean : devOnlineList) {
                CatalogStatusManager.getInstance().pollExDevStatusUpdate(bean.getLocalDevCode(),
                        StatusType.ON.getValue(), exdomainInfo.getConnDomainCode());
            }

            LOGGER.debug("processNotifyData",
                    "onLineDevice updateStatusByLocalDevCodes cost " + (System.currentTimeMillis() - nowTime));
            // Resets the timer so the offline block's cost is measured on its own.
            nowTime = System.currentTimeMillis();
        }

        // 更新离线设备信息
        if (!CollectionUtils.isEmpty(devOfflineList)) {
            LOGGER.info("processNotifyWithPatchProtocol", "devOfflineList size:" + devOfflineList.size());
            for (ShareDevInfoBean bean : devOfflineList) {
                // Same hand-off as the online loop, but with the OFF value.
                CatalogStatusManager.getInstance().pollExDevStatusUpdate(bean.getLocalDevCode(),
                        StatusType.OFF.getValue(), exdomainInfo.getConnDomainCode());
            }

            LOGGER.debug("processNotifyData",
                    "offLineDevice updateDevStatusByLocalCodeList cost " + (System.currentTimeMillis() - nowTime));
        }
    }

    /**
     * constructNotifyMsg
     *
     * @param notifyList notifyList
     * @param event      event
     * @param notifyMap  notifyMap
     */
    private void constructNotifyMsg(List<ShareDevInfoBean> notifyList, String event,
                                    Map<String, CatalogEvent> notifyMap) {
        // Reused across iterations. It is reassigned from the map for each share record.
        CatalogEvent subEvent = null;
        // 根据本地设备ID查找共享的目录
        for (ShareDevInfoBean shareDevInfoBean : notifyList) {
            // As in the delete path, this overwrites the bean's origin domain code before it is
            // used as the query key. The caller's bean is changed.
            shareDevInfoBean.setOriginDomainCode(pcgRegisterService.getLongConnectSmuDomainCode());
            List<ShareDevInfoBean> shareList =
                    shareResInfoDao.getShareInfoByOrginDevCode(shareDevInfoBean.getLocalDevCode(),
                            shareDevInfoBean.getOriginDomainCode());

            // 通知订阅侧
            if (!CollectionUtils.isEmpty(shareList)) {
                for (ShareDevInfoBean shareInfo : shareList) {
                    // Get-or-create keyed by domain code. Entries may already exist from the
                    // delete step, in which case the updates are added to that same event.
                    subEvent = notifyMap.get(shareInfo.getExDomainCode());
                    if (null == subEvent) {
                        subEvent = new CatalogEvent();
                        notifyMap.put(shareInfo.getExDomainCode(), subEvent);
                    }

                    subEvent.addShareDevInfo(shareInfo, event);
                }
            }
        }
    }
}
