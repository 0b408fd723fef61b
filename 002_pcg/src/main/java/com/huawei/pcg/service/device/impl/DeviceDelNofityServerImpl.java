/*
 * Processes the NSS notification that devices or whole content domains were deleted, in the two
 * cases named in the class comment. delDevice decodes the NSS XML and parses it into an
 * NssDelDeviceReqBean. For the Domain type it marks each domain's share relations with a deletion
 * time and turns every shared device into a DEL catalog event, grouped by receiving ex-domain. It
 * then drops the shared records from memory and the database. The Device type instead hands each
 * device to CatalogNotifyClientService. Both paths fill one notifyMap, which is sent once, and
 * then an NSS_DEVICE_DEL_NOFITY_RSP with result 0 is sent.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.ShareResRelationDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareDevRelationBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.service.catalog.util.CatalogShareHelper;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.device.DeviceDelNofityServer;
import com.huawei.pcg.service.device.bean.NssDelDeviceReqBean;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 * PCG处理SMU过来的设备删除消息 有两种场景:
 * 
 * NSS删除内容域 NSS删除设备
 * 
 */

public class DeviceDelNofityServerImpl implements DeviceDelNofityServer
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private ShareResRelationDao shareResRelationDao;

    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;

    @Autowired
    private DevStatusPushService devStatusPushService;

    @Override
    public void delDevice(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty body, or one that cannot be parsed, ends the call without sending the NSS
        // response that the normal path sends at the end.
        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.info("delDevice", "xml message is empty.");
            return;
        }
        LOGGER.info("delDevice", "receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        NssDelDeviceReqBean nssDelDeviceReq = SmuToPcgReqTrans.parseDelDeviceMsg(xmlMsg);
        if (nssDelDeviceReq == null)
        {
            LOGGER.info("delDevice", "parse xml error.");
            return;
        }
        try
        {
            // Keyed by ex-domain code, so each receiving domain gets one CatalogEvent holding all
            // of its deleted devices, across every origin domain in the request.
            Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
            if ("Domain".equals(nssDelDeviceReq.getDevType()))
            {
                CatalogEvent catalogEvent = null;
                List<String> parentCodeList = null;
                List<ShareDevInfoBean> originDevList = null;
                List<String> domainCodeList = nssDelDeviceReq.getDomainCodeList();
                // For each domain code, the shared-device list and the parent lookups come first,
                // because the iteration ends by removing that domain's in-memory mappings and
                // share-info records, and the same list drives the mapping removal.
                for (String code : domainCodeList)
                {
                    // 首先取共享设备，把目录和设备ID组成映射关系，供删除共享信息表时使用
                    originDevList = shareResInfoDao.getShareInfoByOriginDomainCode(code);
                    // 更新：级联共享中间表被共享的内容域
                    List<ShareDevRelationBean> shareRelationList = new ArrayList<ShareDevRelationBean>();
                    // One bean carrying only the origin domain code and a yyyyMMddHHmmss timestamp
                    // is passed to updateShareResRelation as a one-element list.
                    ShareDevRelationBean shareRelationBean = new ShareDevRelationBean();
                    shareRelationBean.setOriginDomainCode(code);
                    shareRelationBean.setDeleteOrCancelShareTime(
                            DateUtils.getCurrentDateTime("yyyyMMddHHmmss"));
                    shareRelationList.add(shareRelationBean);
                    shareResRelationDao.updateShareResRelation(shareRelationList);

                    if (!CollectionUtils.isEmpty(originDevList))
                    {
                        for (ShareDevInfoBean shareDevInfoBean : originDevList)
                        {
                            // Example: devices shared to ex-domains A, A and B yield two events, A
                            // with two DEL entries and B with one.
                            catalogEvent = notifyMap.get(shareDevInfoBean.getExDomainCode());
                            if (null == catalogEvent)
                            {
                                catalogEvent = new CatalogEvent();
                                notifyMap.put(shareDevInfoBean.getExDomainCode(), catalogEvent);
                            }
                            catalogEvent.addShareDevInfo(shareDevInfoBean, "DEL");

                            // 查额外域节点的所有父目录
                            parentCodeList = shareResInfoDao.getAllParentByDeviceDomainID(
                                    shareDevInfoBean.getDeviceID(),
                                    shareDevInfoBean.getExDomainCode());
                            // 添加设备和它所在标准域节点所有的父目录
                            if (!CollectionUtils.isEmpty(parentCodeList))
                            {
                                // Parent codes are looked up for the device within its ex-domain
                                // and attached to that domain's event only when the list is
                                // non-empty.
                                catalogEvent.addDelDevParentMapping(shareDevInfoBean.getDeviceID(),
                                        parentCodeList);
                            }

                            //发送给一级节点通知
                            notifyMap.put(shareDevInfoBean.getExDomainCode(), catalogEvent);
                        }
                    }
                    // 映射表内存删除
                    CatalogShareHelper.getInstance().delMapperByShareList(originDevList);
                    // 删除共享信息表
                    shareResInfoDao.removeAllByOriginDomainCode(code);

                    //清除内存在线状态
                    devStatusPushService.clearDevStatusMap();

                }
            }
            else if ("Device".equals(nssDelDeviceReq.getDevType()))
            {
                // For the Device type no share tables are touched here; each device's origin code
                // and origin domain go to processMainDevDelete together with notifyMap, which is
                // sent below.
                List<ShareDevInfoBean> devList = nssDelDeviceReq.getDevList();
                for (ShareDevInfoBean temp : devList)
                {
                    catalogNotifyClientService.processMainDevDelete(temp.getOriginDevCode(),
                            temp.getOriginDomainCode(), notifyMap);
                }
            }
            // Runs once for either branch; for an unrecognised devType the map is empty.
            catalogNotifyClientService.processCatalogNotify(notifyMap);
        }
        catch (DataAccessException e)
        {
            // A database error stops the remaining domains and skips the notification, but it is
            // only logged, so the response below is still sent.
            LOGGER.error("delDevice", "access database error.", e);
        }
        // Result code 0 is sent whether or not a DataAccessException occurred.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_DEVICE_DEL_NOFITY_RSP, null, 0);
    }
}
