/*
 * Propagates a changed device name or camera type to the domains the device is shared with.
 * modDeviceName decodes and parses the NSS message into a ShareDevInfoBean and compares it with
 * the first stored share record for the same origin device and domain. Only when they differ does
 * it write the new values, re-read the records and pass them to catalogNotify. catalogNotify
 * groups UPDATE events by ex-domain for CatalogNotifyClientService. Empty and unparsable messages
 * get an error result; every other path, including a database error, replies with result 0.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.service.device.DeviceNameModNotifyService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

public class DeviceNameModNotifyServiceImpl implements DeviceNameModNotifyService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;

    @Override
    public void modDeviceName(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty body is answered with result code 279139001 rather than dropped.
        if (StringUtils.isEmpty(xmlMsg))
        {
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_MOD_DEVICE_NAME_NOTIFY_RSP, null, 279139001);
            return;
        }

        LOGGER.info("modDeviceName", "receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));

        ShareDevInfoBean shareDevInfoBean = SmuToPcgReqTrans.parseDeviceNameModMsg(xmlMsg);
        // A parsing failure gets a different result code from the empty-body case above.
        if (shareDevInfoBean == null)
        {
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_MOD_DEVICE_NAME_NOTIFY_RSP, null, 1);
            return;
        }

        try
        {
            // 通过设备ID和域ID检查是否存在此共享设备
            // 检查共享设备名称是否修改
            List<ShareDevInfoBean> shareList = shareResInfoDao.getShareInfoByOrginDevCode(
                    shareDevInfoBean.getOriginDevCode(), shareDevInfoBean.getOriginDomainCode());

            // With no stored share record, nothing is updated or notified, and the reply is still
            // 0.
            if (!CollectionUtils.isEmpty(shareList))
            {
                // Only the first returned record is compared; a difference in either the name or
                // the camera type triggers the update.
                ShareDevInfoBean dbDevInfoBean = shareList.get(0);
                // 名字改变或者设备类型改变再通知订阅者，其余不需要处理
                boolean isNameOrCameraTypeChange = !dbDevInfoBean.getName().equals(
                        shareDevInfoBean.getName())
                        || dbDevInfoBean.getCamType() != shareDevInfoBean.getCamType();
                if (isNameOrCameraTypeChange)
                {
                    shareResInfoDao.updateDeviceName(shareDevInfoBean);
                    // 更新成功后重新查询
                    List<ShareDevInfoBean> newShareList = shareResInfoDao.getShareInfoByOrginDevCode(
                            shareDevInfoBean.getOriginDevCode(),
                            shareDevInfoBean.getOriginDomainCode());
                    // The records are read again after the update so the UPDATE events carry the
                    // stored, updated values.
                    catalogNotify(newShareList);
                }
                else
                {
                    LOGGER.info("modDeviceName", "name or camType not change, no need process.");
                }
            }
        }
        catch (DataAccessException e)
        {
            // A database error is only logged; the success reply below is still sent.
            LOGGER.error("delDevice", "access database error.", e);
        }
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_MOD_DEVICE_NAME_NOTIFY_RSP, null, 0);
    }

    private void catalogNotify(List<ShareDevInfoBean> shareList)
    {
        Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
        // With no records there is nothing to send, and processCatalogNotify is not called.
        if (CollectionUtils.isEmpty(shareList))
        {
            LOGGER.warn("shareList is empty.");
            return;
        }

        CatalogEvent catalogEvent = null;
        for (ShareDevInfoBean shareDevInfoBean : shareList)
        {
            // 如果修改的是主控板，只有启用了主控板共享的情况下才发布信息
            if ("00".equals(shareDevInfoBean.getDeviceType())
                    && !Pcg.isShareMainDev())
            {
                // Example: a record with device type 00 is skipped while main-device sharing is
                // off, so renaming only such a device produces an empty notifyMap.
                continue;
            }

            // Records that share an ex-domain code accumulate in one CatalogEvent; for example,
            // three records for ex-domains A, A and B give two events.
            catalogEvent = notifyMap.get(shareDevInfoBean.getExDomainCode());
            if (null == catalogEvent)
            {
                catalogEvent = new CatalogEvent();
            }
            catalogEvent.addShareDevInfo(shareDevInfoBean, "UPDATE");
            notifyMap.put(shareDevInfoBean.getExDomainCode(), catalogEvent);
        }
        catalogNotifyClientService.processCatalogNotify(notifyMap);
    }

}
