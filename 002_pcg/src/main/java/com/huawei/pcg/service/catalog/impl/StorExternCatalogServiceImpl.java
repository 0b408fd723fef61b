/*
 * Synchronizes a device catalog reported by an external domain into the local share-resource
 * tables. storExternCataLog first merges the reported devices with the rows already stored for
 * that domain, producing add, update, delete, online and offline lists. It then trims the add list
 * by license and device-count limits and writes the changes to the database while holding a
 * per-domain device lock. Deleted devices are then handed to background tasks that clear their
 * media streams and notify the SMU. Tenant domains that share the affected devices are grouped
 * into one catalog event per domain and passed to the notify client.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssMessage;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.license.DeviceLicenseManage;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.PtzPresetInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.protocol.nss.element.NetElement;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.catalog.StorExternCatalogService;
import com.huawei.pcg.service.catalog.manager.CatalogStatusManager;
import com.huawei.pcg.service.catalog.task.DelCatalogShareMapperTask;
import com.huawei.pcg.service.catalog.task.DeviceDelNotifTask;
import com.huawei.pcg.service.catalog.util.CatalogUtil;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 * Holds no per-call state besides the lock array, so one instance serves all external domains;
 * every limit check reads its counts fresh from the DAO or from Pcg on each call.
 */
public class StorExternCatalogServiceImpl implements StorExternCatalogService
{
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Main table access: stored devices per domain, camera and sub-device counts used by the
     * limits, and the insert, remove and update of share rows.
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;
    
    /**
     * Catalog subscription rows for deleted devices are removed through this DAO.
     */
    @Autowired
    private CatalogSubDao catalogSubDao;
    
    /**
     * Event subscription rows for deleted devices are removed through this DAO.
     */
    @Autowired
    private EventSubDao eventSubDao;
    
    /**
     * PTZ preset rows for deleted devices are removed through this DAO, keyed by
     * "deviceID#domainId".
     */
    @Autowired
    private PtzPresetInfoDao ptzPresetInfoDao;
    
    /**
     * 媒体接入服务，用于清除已删除设备的媒体流
     */
    @Autowired
    private MediaClientService mediaClientService;
    
    /**
     * Receives the per-tenant-domain map of DEL and UPDATE events built in saveCatalogDataToDB.
     */
    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;
    
    /**
     * Supplies the long-connect SMU domain code that is stamped as origin domain on deleted and
     * updated devices before their share rows are looked up.
     */
    @Autowired
    private PcgRegisterService pcgRegisterService;
    
    @Autowired
    private DevStatusPushService devStatusPushService;
    
    /**
     * 同步锁
     */
    private byte[] lock = new byte[1];
    
    /**
     * 
     * 存储目录数据到数据库,该函数主要工作： --> 组装catalogEvent; --> 调用saveCatalogDataToDB方法存储数据库
     * 
     */
    @Override
    public void storExternCataLog(ExternDomainInfo externDomainInfo, CatalogEvent catalogEvent)
    {
        // The steps run in a fixed order: merge, license trim, count trim, database write, then
        // async cleanup; each later step reads the lists the earlier steps left in the rebuilt
        // event.
        LOGGER.info("store to db ,firstly rebuild event ..");
        // 1. 重新组装catalogEvent
        CatalogEvent rebuilEvent = rebuildCatalogEvent(catalogEvent, externDomainInfo);
        LOGGER.info("after rebuild event ..");
        // The rebuilt event is a new object, so the domain info must be set here;
        // saveCatalogDataToDB reads the domain code and id from it.
        rebuilEvent.setExternDomainInfo(externDomainInfo);
        
        // 2. 针对IVS平台，做摄像机License控制
        LOGGER.info("commonDomainCode", externDomainInfo.getConnDomainCode());
        LOGGER.info("externDomainInfo.getIsIvsPlat", "" + externDomainInfo.getIsIvsPlat());
        // License trimming applies only when the domain's getIsIvsPlat flag is exactly 1; any
        // other value skips straight to the count limit.
        if (1 == externDomainInfo.getIsIvsPlat())
        {
            LOGGER.info("License control deal begin ..");
            cameraLicenseControl(rebuilEvent);
        }
        
        // 3. 针对平台镜像，做摄像机个数控制
        LOGGER.info("DeviceNum control deal begin ..");
        // Runs for every domain and after any license trimming, so it counts only the cameras
        // still left in the add list.
        platformDeviceControl(rebuilEvent);
        
        // 4. 将组装后的catalogEvent存入数据库
        LOGGER.info("Rebuild catalogEvent, start save to db.");
        long nowTime = System.currentTimeMillis();
        // Deletes, adds, status changes and updates are all written here, and tenant notifications
        // are sent at its end.
        saveCatalogDataToDB(rebuilEvent);
        LOGGER.info("storExternCataLog", "update DB cost : " + (System.currentTimeMillis() - nowTime));
        
        // 5. 当删除设备时，注销相关媒体流，通知smu删除设备
        clearStreamAndNotifySmu(rebuilEvent.getDevDelList());
    }
    
    /**
     * 针对平台镜像做设备数量控制
     * 
     * @param catalogEvent
     */
    @Override
    public void platformDeviceControl(CatalogEvent catalogEvent)
    {
        // Removes cameras (device type "01") from the add list until stored cameras plus added
        // cameras no longer exceed Pcg.getPlatformDevicenumControl().
        LOGGER.info("platform device control begin ..");
        List<ShareDevInfoBean> allExDevList = catalogEvent.getDevAddList();
        // 本次上报的待添加摄像机数量
        int addCamNum = countCamNum(allExDevList);
        
        /*
         * 超出的设备数量:已经存储的设备数量+待添加的设备数量-可以存储的最大设备数量
         * >0则从添加列表中移除相应数量的摄像机
         */
        int dbNumber = shareResInfoDao.countAllExToLocalCamera();
        // Example: 5 cameras to add, 98 stored and a limit of 100 give an excess of 3, so the
        // first three "01" entries in list order are removed. An excess of zero or less removes
        // nothing.
        int platformDevicenumControl = Pcg.getPlatformDevicenumControl();
        int storageNum = addCamNum + dbNumber - platformDevicenumControl;
        
        // 移除超出数量的摄像机
        Iterator<ShareDevInfoBean> iterator = allExDevList.iterator();
        // The removal loop holds the shared lock, which cameraLicenseControl also takes.
        synchronized (lock)
        {
            LOGGER.info("number control begins.........................");
            while (iterator.hasNext())
            {
                ShareDevInfoBean shareDevInfoBean = iterator.next();
                // Only type "01" entries are removed; other device types stay regardless of the
                // excess.
                if ("01".equals(shareDevInfoBean.getDeviceType()) && storageNum > 0)
                {
                    iterator.remove();
                    storageNum--;
                }
            }
        }
        
    }
    
    /**
     * 
     * 针对IVS平台的摄像机License控制
     * 
     */
    @Override
    public void cameraLicenseControl(CatalogEvent catalogEvent)
    {
        // The net change in cameras can be negative when a report deletes more cameras than it
        // adds.
        int addNum = countCamNum(catalogEvent.getDevAddList());
        int delNum = countCamNum(catalogEvent.getDevDelList());
        // 最后剩余的设备数量,可以是负值
        int cameraNum = addNum - delNum;
        // 根据已有的可用license向SMU申请（或者归还license）
        synchronized (lock)
        {
            // 获取当前已使用的License数目
            int usedLicense = DeviceLicenseManage.getInstance().getUsedLicense();
            // The used count is read under the lock so that the local license record and the SMU
            // request below stay in step.
            LOGGER.info("now used license  is" + usedLicense);
            
            // 1.将增加和删除的摄像机数目记录到本地（保证本地与对端的License控制相匹配）
            DeviceLicenseManage.getInstance().addLicense(cameraNum);
            
            // Stays 0 when the SMU grants nothing, and then every new camera in the add list is
            // removed.
            int storageNum = 0;
            // 2.根据申请/或归还的值申请（归还）License
            int applyNum = cameraNum + usedLicense;
            // A net return larger than the current use is clamped so the request never asks for a
            // negative total.
            applyNum = 0 > applyNum ? 0 : applyNum;
            LOGGER.info("now apply , apply num  is " + applyNum);
            // Example: 10 used, 5 added and 2 deleted give cameraNum 3 and a request for 13. If
            // the SMU answers 12, storageNum becomes 12 - 10 + 2 = 4, so the first four of the
            // five new cameras are kept and the fifth is removed.
            int licenseNum = getLicenseNum(applyNum + "");
            // 得到当前申请值，如果为0，则本次添加的摄像机都不允许接入
            if (0 < cameraNum)
            {
                LOGGER.info("getStorageCameraNum,request license is" + licenseNum);
                // A reply of 0 means the request failed, so no room is computed.
                if (0 != licenseNum)
                {
                    // 得到删除的部分删除掉后，还有多少可以添加
                    storageNum = (licenseNum - usedLicense) + delNum;
                    
                    LOGGER.info("getStorageCameraNum,request license is: " + licenseNum + " used license is : "
                            + usedLicense);
                }
                
                // 超出可接入数量的摄像机从添加列表中移除
                LOGGER.info("processNotifyData", "cameraNum:" + cameraNum + ", availableNum:" + storageNum);
                // Walks the add list in order; every camera past the available count is removed,
                // while non-camera entries are never touched or counted.
                Iterator<ShareDevInfoBean> iterator = catalogEvent.getDevAddList().iterator();
                while (iterator.hasNext())
                {
                    ShareDevInfoBean shareDevInfoBean = iterator.next();
                    if (shareDevInfoBean.getDeviceType().equals("01"))
                    {
                        if (storageNum <= 0)
                        {
                            LOGGER.info("cameraLicenseControl", "remove shareDevInfoBean:" + shareDevInfoBean);
                            iterator.remove();
                        }
                        else
                        {
                            storageNum--;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 统计设备列表中摄像机设备的个数
     * 
     * @param devList
     * @return
     */
    private int countCamNum(List<ShareDevInfoBean> devList)
    {
        // A null or empty list counts as zero cameras.
        int cameraNum = 0;
        if (CollectionUtils.isEmpty(devList))
        {
            return cameraNum;
        }
        
        for (ShareDevInfoBean shareDevInfoBean : devList)
        {
            // Only the exact type string "01" counts as a camera.
            if (shareDevInfoBean.getDeviceType().equals("01"))
            {
                cameraNum++;
            }
        }
        return cameraNum;
    }
    
    /**
     * 向smu申请License数目，组装申请消息发送到smu，并解析响应中的可用数目
     * 
     * @param applyNum 申请/归还数量
     * @return 申请结果 0 ：申请失败 非0：申请到的数目
     */
    @Override
    public int getLicenseNum(String applyNum)
    {
        // Stays 0 on every failure path: no SMU element, no response, a non-zero response code, an
        // empty body, or an XML parse error.
        int licenseNum = 0;
        org.dom4j.Document doc = DocumentHelper.createDocument();
        // Example request body for 13: <Content><ApplyNumber>13</ApplyNumber></Content>.
        doc.addElement("Content").addElement("ApplyNumber").addText(String.valueOf(applyNum));
        // Without an SMU element no request is sent and 0 is returned.
        NetElement smuElement = NssSubSystem.getInstance().getSmuElement();
        
        if (null != smuElement)
        {
            LOGGER.info("getLicenseNum", "send license apply req to smu apply num" + applyNum);
            // Sends the request with command code 3620 over the long connection to the SMU element
            // and waits for the response command.
            NssCmd respCmd = CommonMethod.sendReqMsgToLongConnect((short) 3620,
                    doc.asXML(),
                    smuElement,
                    smuElement.getElementType());
            
            LOGGER.info("getLicenseNum", "send license apply req to smu");
            
            // Only a response code of 0 is treated as a grant; any other code leaves the result at
            // 0.
            if ((null != respCmd) && (0 == respCmd.getNssBaseMessage().getRspCode()))
            {
                // The response payload is decoded as an XML message before its text is read.
                NssMessage nssXmlMessage = new NssXmlMessage();
                nssXmlMessage.decode(respCmd.getNssBaseMessage());
                String xmlMsg = nssXmlMessage.getMessage();
                // Password fields are filtered out of the payload before it is logged.
                LOGGER.info("receive msg is :" + MsgUtil.filterPwdLogMessage(xmlMsg) + "; trans id:"
                        + respCmd.getTransID());
                
                try
                {
                    if (!StringUtils.isEmpty(xmlMsg))
                    {
                        org.dom4j.Document document = SecurityDocumentHelper.parseText(xmlMsg);
                        // The grant is the integer text of the root's AvailableNumber child. A
                        // non-numeric value throws NumberFormatException, which this catch does
                        // not handle, so it reaches the caller.
                        licenseNum = Integer.parseInt(document.getRootElement()
                                .element("AvailableNumber")
                                .getText());
                        LOGGER.info("Apply license success, the applyNum is " + applyNum
                                + " the response available num is : " + licenseNum);
                    }
                }
                catch (DocumentException e)
                {
                    // A parse failure is only logged, and the result stays 0.
                    LOGGER.error("getLicenseNum");
                }
            }
        }
        
        return licenseNum;
    }
    
    /**
     * 构建catalogEvent
     * 
     */
    private CatalogEvent rebuildCatalogEvent(CatalogEvent catalogEvent, ExternDomainInfo externDomainInfo)
    {
        // 1.构建结果事件列表
        CatalogEvent resultEvent = new CatalogEvent();
        // 2.从ShareResInfoDaoImpl中查询出原始列表 //为了提高效率，下述方法需要对DB中查询出来的列表进行按照设备编号进行排序
        List<ShareDevInfoBean> originShareList =
                shareResInfoDao.queryDevListByExdomainCode(externDomainInfo.getConnDomainCode(),
                        2);
        // 3.获取上报的设备列表
        List<ShareDevInfoBean> allExDevList = catalogEvent.getDevAddList();
        // Result buckets filled by the merge below; each device ends up in add, delete, or a
        // matched pair that may also land in update and in online or offline.
        List<ShareDevInfoBean> addDevList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> delDevList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> updateDevList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> onLineDevList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> offLineDevList = new ArrayList<ShareDevInfoBean>();
        
        // 4. 对设备编号进行排序
        CatalogUtil.splictIpcDevice(allExDevList, externDomainInfo.getId());
        // Trimming runs after the merge on new devices only, so already stored devices are kept.
        CatalogUtil.sortShareDevInfoBeanList(allExDevList);
        // Both lists are sorted by device ID so the loop below can pair them in a single merge
        // pass, always comparing the two heads.
        CatalogUtil.sortShareDevInfoBeanList(originShareList);
        originShareList = (null == originShareList) ? new ArrayList<ShareDevInfoBean>() : originShareList;
        // 5. 对数据库中查询出来的设备，以及上报设备列表的遍历，比对产生结果
        LOGGER.info("rebuildCatalogEvent",
                "after checkSubShareDevNumber! ,begin while, originShareList size " + originShareList.size());
        // Consumes both lists from the front with remove(0); when the loop ends both are empty or
        // one was drained by addAll.
        while (originShareList.size() >= 1 || allExDevList.size() >= 1)
        {
            // Stored list exhausted: every remaining reported device is new.
            if (originShareList.size() < 1)
            {
                addDevList.addAll(allExDevList);
                break;
            }
            
            // Reported list exhausted: every remaining stored device is gone from the report and
            // is deleted.
            if (allExDevList.size() < 1)
            {
                delDevList.addAll(originShareList);
                break;
            }
            
            ShareDevInfoBean exDevInfo = allExDevList.get(0);
            ShareDevInfoBean orginDevInfo = originShareList.get(0);
            
            // Example: stored [A, C] and reported [B, C]. A sorts before B, so A is deleted. C
            // sorts after B, so B is added. Then C matches C and is checked for status and field
            // changes.
            int compare = orginDevInfo.getDeviceID().compareTo(exDevInfo.getDeviceID());
            if (compare < 0)
            {
                delDevList.add(originShareList.remove(0));
                continue;
            }
            else if (compare > 0)
            {
                addDevList.add(allExDevList.remove(0));
                continue;
            }
            else
            {
                // A status entry is produced only when the stored and reported online flags
                // differ; the reported bean is the one recorded.
                if (orginDevInfo.getIsOnline() != exDevInfo.getIsOnline())
                {
                    // A reported value of 1 means online; any other value is treated as offline.
                    if (exDevInfo.getIsOnline() == 1)
                    {
                        onLineDevList.add(exDevInfo);
                    }
                    else
                    {
                        offLineDevList.add(exDevInfo);
                    }
                }
                
                // 比较信息是否发生变化
                if (isUpdate(orginDevInfo, exDevInfo))
                {
                    updateDevList.add(exDevInfo);
                }
                
                // Both heads are dropped only on a match, so the loop advances past the shared ID.
                originShareList.remove(0);
                allExDevList.remove(0);
            }
            
        }
        
        // Only new devices are capped against the sub-device limit; updates, deletes and status
        // changes are left as they are.
        checkSubShareDevNumber(addDevList);
        // 6. 将resultEvent赋值
        CatalogUtil.sortShareDevInfoBeanList(addDevList);
        CatalogUtil.sortShareDevInfoBeanList(updateDevList);
        CatalogUtil.sortShareDevInfoBeanList(delDevList);
        CatalogUtil.sortShareDevInfoBeanList(onLineDevList);
        CatalogUtil.sortShareDevInfoBeanList(offLineDevList);
        // Each list is stored in the result event under its event type string, which is the same
        // string constructNotifyMsg uses for its events.
        resultEvent.addShareDevList(addDevList, "ADD");
        resultEvent.addShareDevList(updateDevList, "UPDATE");
        resultEvent.addShareDevList(delDevList, "DEL");
        resultEvent.addShareDevList(onLineDevList, "ON");
        resultEvent.addShareDevList(offLineDevList, "OFF");
        
        return resultEvent;
    }
    
    /**
     * 比较设备的名称、经纬度、父设备、类型、地址、厂商、型号是否发生变化
     * 
     * @param orginDevInfo
     * @param exDevInfo
     * @return
     */
    private boolean isUpdate(ShareDevInfoBean orginDevInfo, ShareDevInfoBean exDevInfo)
    {
        // Only these eight fields decide an update; a change in online status or any other field
        // alone does not count.
        Map<String, String> orginDevFieldMap = new HashMap<String, String>();
        Map<String, String> newDevFieldMap = new HashMap<String, String>();
        orginDevFieldMap.put("name", orginDevInfo.getName());
        orginDevFieldMap.put("latitude", orginDevInfo.getLatitude());
        orginDevFieldMap.put("longitude", orginDevInfo.getLongitude());
        orginDevFieldMap.put("parentID", orginDevInfo.getParentID());
        // camType is turned into a string so it can be compared in the same map as the other
        // fields.
        orginDevFieldMap.put("camType", String.valueOf(orginDevInfo.getCamType()));
        orginDevFieldMap.put("address", orginDevInfo.getAddress());
        orginDevFieldMap.put("manufacture", orginDevInfo.getManufacture());
        orginDevFieldMap.put("model", orginDevInfo.getModel());
        
        newDevFieldMap.put("name", exDevInfo.getName());
        newDevFieldMap.put("latitude", exDevInfo.getLatitude());
        newDevFieldMap.put("longitude", exDevInfo.getLongitude());
        newDevFieldMap.put("parentID", exDevInfo.getParentID());
        newDevFieldMap.put("camType", String.valueOf(exDevInfo.getCamType()));
        newDevFieldMap.put("address", exDevInfo.getAddress());
        newDevFieldMap.put("manufacture", exDevInfo.getManufacture());
        newDevFieldMap.put("model", exDevInfo.getModel());
        
        for (Map.Entry<String, String> orginEntry : orginDevFieldMap.entrySet())
        {
            String key = orginEntry.getKey();
            String value = orginEntry.getValue();
            // Null-safe comparison: a field counts as changed if the stored value is non-null and
            // not equal to the new one, or if the stored value is null and the new one is not.
            // Example: a stored name "Gate" with a reported null name returns true, and null on
            // both sides counts as unchanged.
            if ((null != value && !value.equals(newDevFieldMap.get(key)))
                    || (null == value && null != newDevFieldMap.get(key)))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 检查子设备（类型不是00、99的设备）的数目，超出允许存储数量的部分从列表中移除
     * 
     * @param shareList
     */
    private void checkSubShareDevNumber(List<ShareDevInfoBean> shareList)
    {
        // The limit counts sub-devices, meaning every device whose type is neither "00" nor "99";
        // those two types are never removed here.
        int allCount = Pcg.getShareDevCount();
        int dbNumber = shareResInfoDao.countAllSubShareDev();
        int subSum = 0;
        // Collects the sub-devices in list order so the excess can be taken from the tail.
        List<ShareDevInfoBean> tempList = new ArrayList<ShareDevInfoBean>(shareList.size());
        
        for (ShareDevInfoBean shareDevInfoBean : shareList)
        {
            if (!"00".equals(shareDevInfoBean.getDeviceType()) && !"99".equals(shareDevInfoBean.getDeviceType()))
            {
                tempList.add(shareDevInfoBean);
                subSum++;
            }
        }
        
        LOGGER.info("checkSubShareDevNumber", "allow store:" + allCount + ",already use:" + dbNumber
                + ",this time store:" + subSum);
        
        // With no room left (stored count at or above the limit), every sub-device in the list is
        // removed.
        if ((allCount - dbNumber) <= 0)
        {
            shareList.removeAll(tempList);
        }
        else if (subSum > (allCount - dbNumber))
        {
            // Example: a limit of 100, 95 stored and 8 new sub-devices leave room for 5, so
            // subList(5, 8) removes the last three sub-devices in list order.
            shareList.removeAll(tempList.subList(allCount - dbNumber, tempList.size()));
        }
    }
    
    /**
     * 清除已删除设备的媒体流
     */
    class ClearStream implements Runnable
    {
        /**
         * The list passed to clearStreamAndNotifySmu; the same instance is shared with the
         * DeviceDelNotifTask started next to it.
         */
        private List<ShareDevInfoBean> delShareDevList;
        
        public ClearStream(List<ShareDevInfoBean> delShareDevList)
        {
            this.delShareDevList = delShareDevList;
        }
        
        @Override
        public void run()
        {
            // An empty delete list does nothing.
            if (ListUtils.isListNotEmpty(delShareDevList))
            {
                for (ShareDevInfoBean shareDevInfoBean : delShareDevList)
                {
                    // Each stream is cleared by the device's external domain code plus its device
                    // ID.
                    mediaClientService.clearStramInfoByCameraCode(shareDevInfoBean.getExDomainCode(),
                            shareDevInfoBean.getDeviceID());
                }
            }
        }
    }
    
    /**
     * 清除流，通知smu停止子域下该设备
     * 
     * @param delShareDevList
     */
    @Override
    public void clearStreamAndNotifySmu(List<ShareDevInfoBean> delShareDevList)
    {
        // Both tasks run asynchronously on the cached executor, with no set order between them;
        // this method returns without waiting for either.
        ScheduledManager.getInstance().getCachedExecInstance().execute(new ClearStream(delShareDevList));
        ScheduledManager.getInstance().getCachedExecInstance().execute(new DeviceDelNotifTask(delShareDevList));
    }
    
    /**
     * 
     * 将转换后的Event,根据事件的类型进行添加到DB中，然后根据事件的类型分别通知SMS
     * 
     */
    private void saveCatalogDataToDB(CatalogEvent catalogEvent)
    {
        // Requires the event's external domain info to be set, because the domain code keys the
        // lock and the PTZ preset codes.
        String connDomainCode = catalogEvent.getExternDomainInfo().getConnDomainCode();
        // 存放通知目录的map
        Map<String, CatalogEvent> reNotifyMap = new HashMap<String, CatalogEvent>();
        
        // 组装消息，待回云端发时，使用
        constructNotifyMsg(catalogEvent.getDevDelList(), "DEL", reNotifyMap);
        
        // The per-domain device lock is released in finally, so it is freed even when a database
        // error ends the writes early. The DEL notifications above are built before any row is
        // deleted, while the UPDATE notifications are built after the updates.
        ExternDomainServerManager.getInstance().insitDeviceLock(connDomainCode);
        // A DataAccessException skips every write that follows the failing one, but the tenant
        // notifications after the finally block are still sent.
        try
        {
            long nowTime = System.currentTimeMillis();
            
            if (!CollectionUtils.isEmpty(catalogEvent.getDevDelList()))
            {
                List<CatalogSubBean> catalogSubDelList = new ArrayList<CatalogSubBean>();
                List<EventSubBean> eventSubDelList = new ArrayList<EventSubBean>();
                List<PtzPresetInfo> presetDelList = new ArrayList<PtzPresetInfo>();
                
                CatalogSubBean catalogBean = null;
                EventSubBean eventBean = null;
                PtzPresetInfo ptzPresetInfo = null;
                
                for (ShareDevInfoBean shareAgainDev : catalogEvent.getDevDelList())
                {
                    // Stamps the SMU domain code as origin on each deleted device, matching what
                    // constructNotifyMsg sets.
                    shareAgainDev.setOriginDomainCode(pcgRegisterService.getLongConnectSmuDomainCode());
                    catalogBean = new CatalogSubBean();
                    catalogBean.setDeviceID(shareAgainDev.getDeviceID());
                    
                    eventBean = new EventSubBean();
                    eventBean.setDeviceID(shareAgainDev.getDeviceID());
                    
                    ptzPresetInfo = new PtzPresetInfo();
                    // Example: device "D1" in a domain with id 7 gives the preset camera code
                    // "D1#7".
                    ptzPresetInfo.setCameraCode(shareAgainDev.getDeviceID() + "#"
                            + catalogEvent.getExternDomainInfo().getId());
                    
                    catalogSubDelList.add(catalogBean);
                    eventSubDelList.add(eventBean);
                    presetDelList.add(ptzPresetInfo);
                }
                // Share rows are removed first, then main devices left with no sub-devices in this
                // domain are removed, then the subscription and preset rows.
                shareResInfoDao.removeShareByLocalCodes(catalogEvent.getDevDelList());
                
                // 删除不再存在子设备的主设备
                shareResInfoDao.delMainDevWithoutSubDev(connDomainCode, 0);
                
                // 删除订阅
                catalogSubDao.deleteCatalogSub(catalogSubDelList);
                // 删除本地订阅信息
                CatalogSubscribeExecutors.getInstance().removeSubscribeByDeviceIdList(catalogSubDelList);
                // Event subscriptions and PTZ presets are deleted using the lists built in the
                // loop above.
                eventSubDao.deleteEventSub(eventSubDelList);
                ptzPresetInfoDao.deletePresetInfoByList(presetDelList);
                
                // 异步删除已删除设备的目录共享映射
                ScheduledManager.getInstance()
                        .getCachedExecInstance()
                        .execute(new DelCatalogShareMapperTask(catalogEvent.getDevDelList(), null));
            }
            // Logs the time taken by the delete branch, whether or not it ran.
            LOGGER.info("saveCatalogDataToDB",
                    "delDevice cost " + (System.currentTimeMillis() - nowTime));
            
            nowTime = System.currentTimeMillis();
            if (!CollectionUtils.isEmpty(catalogEvent.getDevAddList()))
            {
                // Rows with the same local codes are removed before the insert, so re-adding a
                // device that is already stored replaces its rows.
                shareResInfoDao.removeShareByLocalCodes(catalogEvent.getDevAddList());
                LOGGER.info("saveCatalogDataToDB", "delete device cost:"
                        + (System.currentTimeMillis() - nowTime));
                nowTime = System.currentTimeMillis();
                
                shareResInfoDao.addShareResInfo(catalogEvent.getDevAddList());
            }
            LOGGER.info("saveCatalogDataToDB",
                    "AddDevice cost " + (System.currentTimeMillis() - nowTime));
            
            nowTime = System.currentTimeMillis();
            // Status changes are not written here; each one is passed to CatalogStatusManager with
            // the device's local code, the ON or OFF value and the domain code.
            if (!CollectionUtils.isEmpty(catalogEvent.getDevOnlineList()))
            {
                for (ShareDevInfoBean bean : catalogEvent.getDevOnlineList())
                {
                    CatalogStatusManager.getInstance()
                            .pollExDevStatusUpdate(bean.getLocalDevCode(),
                                    StatusType.ON.getValue(),
                                    connDomainCode);
                }
            }
            LOGGER.info("saveCatalogDataToDB",
                    "OnlineDevice cost " + (System.currentTimeMillis() - nowTime));
            
            nowTime = System.currentTimeMillis();
            if (!CollectionUtils.isEmpty(catalogEvent.getDevOfflineList()))
            {
                for (ShareDevInfoBean bean : catalogEvent.getDevOfflineList())
                {
                    CatalogStatusManager.getInstance()
                            .pollExDevStatusUpdate(bean.getLocalDevCode(),
                                    StatusType.OFF.getValue(),
                                    connDomainCode);
                }
            }
            LOGGER.info("saveCatalogDataToDB",
                    "OfflineDevice cost " + (System.currentTimeMillis() - nowTime));
            
            nowTime = System.currentTimeMillis();
            // Updated field values are written in one batch keyed by each device's local code.
            if (!CollectionUtils.isEmpty(catalogEvent.getDevUpdateList()))
            {
                shareResInfoDao.updateAllDevInfoByLocalCodeList(catalogEvent.getDevUpdateList());
            }
            LOGGER.info("saveCatalogDataToDB",
                    "UpdateDevice cost " + (System.currentTimeMillis() - nowTime));
            
        }
        catch (DataAccessException e)
        {
            // Logged with code 5005; the exception is not rethrown.
            LOGGER.error("saveCatalogDataToDB", "5005", "database access exception. ", e);
        }
        finally
        {
            // Runs on success and on failure, so the domain's lock entry is always cleared.
            ExternDomainServerManager.getInstance().removeDeviceLockFromMap(connDomainCode);
        }
        
        // 组装消息，待回云端发时，使用
        constructNotifyMsg(catalogEvent.getDevUpdateList(), "UPDATE", reNotifyMap);
        
        // 通知目录到各个租户
        catalogNotifyClientService.processCatalogNotify(reNotifyMap);
    }
    
    /**
     * 按租户域编号汇总需要通知的设备事件
     * 
     * @param originDevList
     * @param event
     * @param notifyMap
     */
    private void constructNotifyMsg(List<ShareDevInfoBean> originDevList, String event,
            Map<String, CatalogEvent> notifyMap)
    {
        // Groups devices by tenant domain: each device's share rows are looked up, and every row
        // is added to the event of its exDomainCode. Example: a device shared to tenants T1 and T2
        // appears in both map entries.
        for (ShareDevInfoBean shareAgainDev : originDevList)
        {
            // The origin domain must be set before the lookup, because the share rows are searched
            // by local code together with origin domain.
            shareAgainDev.setOriginDomainCode(pcgRegisterService.getLongConnectSmuDomainCode());
            List<ShareDevInfoBean> shareList = shareResInfoDao.getShareInfoByOrginDevCode(
                    shareAgainDev.getLocalDevCode(),
                    shareAgainDev.getOriginDomainCode());
            if (!CollectionUtils.isEmpty(shareList))
            {
                CatalogEvent catalogNotifyEvent = null;
                for (ShareDevInfoBean shareInfo : shareList)
                {
                    // The event for a tenant domain is created on first use, and later devices for
                    // the same domain are added to it.
                    catalogNotifyEvent = notifyMap.get(shareInfo.getExDomainCode());
                    if (null == catalogNotifyEvent)
                    {
                        catalogNotifyEvent = new CatalogEvent();
                        notifyMap.put(shareInfo.getExDomainCode(), catalogNotifyEvent);
                    }
                    
                    // The share row of the tenant domain is the bean added, not the device that
                    // was reported.
                    catalogNotifyEvent.addShareDevInfo(shareInfo, event);
                    
                    // 删除事件时，记录设备在租户域中的父设备
                    if ("DEL".equals(event))
                    {
                        // For deletions, the parent chain of the device in that tenant domain is
                        // recorded too; an empty result adds no mapping.
                        List<String> parentCodeList = shareResInfoDao.getAllParentByDeviceDomainID(shareInfo.getDeviceID(),
                                shareInfo.getExDomainCode());
                        if (!CollectionUtils.isEmpty(parentCodeList))
                        {
                            catalogNotifyEvent.addDelDevParentMapping(shareInfo.getDeviceID(), parentCodeList);
                        }
                    }
                }
            }
        }
    }
}
