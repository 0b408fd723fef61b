/*
 * Answers a query for group and device online counts sent by an external domain inside an NssCmd,
 * always with an NSS_QUERY_GROUP_ONLINEDEV_NUM_RSP message. The XML body is decoded and mapped
 * into a QueryGroupOnlineDevNumBean. An empty body, a failed mapping or a bean that fails isLegal
 * gets an empty response with code 279139001; otherwise the code is 0. For a valid request,
 * getGroupAndDeviceList sorts the privileged devices into a group list and a device list and
 * stores both on the bean, and getGroupNumInfoBeanList then reads them back and builds the count
 * entries, so the two must run in that order. Group and device codes are "#"-separated strings
 * whose first and second segments are compared against the exdomain code, the domain's numeric ID
 * or "0".
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuRspTrans;
import com.huawei.pcg.service.catalog.QueryGroupOnlineDevNumService;
import com.huawei.pcg.service.catalog.bean.GroupNumInfoBean;
import com.huawei.pcg.service.catalog.bean.QueryGroupOnlineDevNumBean;
import com.huawei.pcg.service.privilege.bean.Device;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 外域查询分组/设备在线信息
 */
public class QueryGroupOnlineDevNumServiceImpl
    implements QueryGroupOnlineDevNumService
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Resolves the request's exdomain code to the numeric domain ID that device and group codes
     * carry in their second segment.
     */
    @Autowired
    private DomainExternDao domainExternDao;

    /**
     * Source of the shared-organisation lists, the per-parent online and total counts, and the
     * batched device states.
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * 查询分组信息信内容解析
     *
     * @param msg
     *            接收到的消息
     */
    @Override
    public void queryGroupOnlineDevNum(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // The XML text is only available after decoding the NSS base message into the
        // NssXmlMessage.
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.info("queryGroupOnlineDevNum", "xml message is empty.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_GROUP_ONLINEDEV_NUM_RSP, "", 279139001);
            return;
        }
        // The XML goes through filterPwdLogMessage before it is logged, rather than being logged
        // raw.
        LOGGER.info("queryGroupOnlineDevNum", "receive xml message is " + MsgUtil.filterPwdLogMessage(xmlMsg));

        QueryGroupOnlineDevNumBean onlineDevNumBean =
            (QueryGroupOnlineDevNumBean) XmlTools.transXml2Bean(xmlMsg, QueryGroupOnlineDevNumBean.class);
        if (null == onlineDevNumBean)
        {
            LOGGER.info("queryGroupOnlineDevNum", "onlineDevNumBean is null.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_GROUP_ONLINEDEV_NUM_RSP, "", 279139001);
            return;
        }

        if (!onlineDevNumBean.isLegal())
        {
            LOGGER.info("queryGroupOnlineDevNum", "onlineDevNumBean is not legal.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_GROUP_ONLINEDEV_NUM_RSP, "", 279139001);
            return;
        }
        // 获取组与设备
        getGroupAndDeviceList(onlineDevNumBean);
        // Reads the lists that the previous call stored on the bean. When the exdomain code has no
        // DomainExternInfo, that call returns early and does not set the lists, and this call
        // still adds the default exdomain entry.
        List<GroupNumInfoBean> groupNumInfoBeanList = getGroupNumInfoBeanList(onlineDevNumBean);

        String respXML = PcgToSmuRspTrans.constructGroupOnlineDevNumRsp(groupNumInfoBeanList);
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_GROUP_ONLINEDEV_NUM_RSP, respXML, 0);
    }

    /**
     * 分类分组与单个ipc
     *
     * @param onlineDevNumBean
     */
    private void getGroupAndDeviceList(QueryGroupOnlineDevNumBean onlineDevNumBean)
    {
        List<Device> deviceList = new ArrayList<Device>();
        List<Device> groupList = new ArrayList<Device>();

        String exdomainCode = onlineDevNumBean.getExdomainCode();// 域注册码
        DomainExternInfo domainExternInfo =
            domainExternDao.getDomainExtByCode(exdomainCode);
        // An unknown exdomain code ends sorting early, and neither list is set on the bean.
        if (null == domainExternInfo)
        {
            return;
        }
        // The numeric ID is turned into a String so that it can be compared with the text segments
        // of the codes.
        String exdomainId = String.valueOf(domainExternInfo.getId());// 域注册码对应的ID
        for (Device device : onlineDevNumBean.getPrivilegedDevices())
        {
            if (device.isGroup())
            { // 分组
                // The domain's root group, whose code is "<exdomainCode>#0", is kept without any
                // ID check.
                if (isExdomainGroup(device, exdomainCode))
                {
                    groupList.add(device);
                    continue;
                }
                // Other groups are kept only when the second segment matches the domain ID. For
                // example, with ID 12, "G1#12" is kept and "G1#7" is dropped.
                String groupExdomainID = device.getDevGroupCode().split("#")[1];
                if (groupExdomainID.equals(exdomainId))
                {
                    groupList.add(device);
                }
                continue;
            }
            // Single devices use the same rule on devCode, so "D1#12" is kept only when the domain
            // ID is 12.
            String deviceExdomainID = device.getDevCode().split("#")[1];
            if (deviceExdomainID.equals(exdomainId))
            {
                deviceList.add(device);
            }
        }

        onlineDevNumBean.setDeviceList(deviceList);
        onlineDevNumBean.setGroupList(groupList);

    }

    /**
     * 获取分组在线信息bean
     *
     * @param onlineDevNumBean
     * @return
     */
    private List<GroupNumInfoBean> getGroupNumInfoBeanList(QueryGroupOnlineDevNumBean onlineDevNumBean)
    {
        String exdomainCode = onlineDevNumBean.getExdomainCode();
        List<Device> groupList = onlineDevNumBean.getGroupList();
        List<Device> deviceList = onlineDevNumBean.getDeviceList();
        List<GroupNumInfoBean> groupNumInfoList = new ArrayList<GroupNumInfoBean>();

        // This default entry has only its group ID set. Unless it is replaced by root-group or
        // device counts, its counts stay at the GroupNumInfoBean defaults.
        GroupNumInfoBean exdomainGroupNumBean = new GroupNumInfoBean();
        exdomainGroupNumBean.setGroupID(exdomainCode);
        List<ShareDevInfoBean> shareGroupList;
        // Collects the shared organisations found under every kept group, so that each one gets
        // its own count entry below.
        List<ShareDevInfoBean> allShareGroupList = new ArrayList<ShareDevInfoBean>();
        shareGroupList = null;
        boolean hasExdomainGroup = false;
        if (!CollectionUtils.isEmpty(groupList))
        {
            LOGGER.info("getGroupNumInfoBeanList", "groupList size  is " + groupList.size());
            for (Device device : groupList)
            {
                // A root group expands to every organisation shared with the exdomain (direct 2).
                // Any other group expands to the sub-groups found under its own local code.
                if (isExdomainGroup(device, exdomainCode))
                {
                    // The root group's counts replace the default entry and are kept even if
                    // deviceList is non-empty.
                    exdomainGroupNumBean = getGroupNumInfoByDevGroupCode(device.getDevGroupCode(), exdomainCode);
                    hasExdomainGroup = true;
                    ShareResInfo shareResInfo = new ShareResInfo();
                    shareResInfo.setExdomainCoded(exdomainCode);
                    shareResInfo.setDirect(2);
                    shareGroupList = shareResInfoDao.getAllOrgListByExdomainCode(shareResInfo);
                }
                else
                {
                    shareGroupList = shareResInfoDao.getSubGroupListByLoalDevCode(device.getDevGroupCode());
                }

                // A null or empty lookup result adds nothing, and the loop continues with the next
                // group.
                if (!CollectionUtils.isEmpty(shareGroupList))
                {
                    allShareGroupList.addAll(shareGroupList);
                }
            }
        }

        if (!CollectionUtils.isEmpty(allShareGroupList))
        {
            for (ShareDevInfoBean orgShareDev : allShareGroupList)
            { // 分享的组织
                // Each shared organisation is counted by its local device code, which
                // getGroupNumInfoByDevGroupCode also returns as the entry's group ID.
                GroupNumInfoBean groupNumBean = getGroupNumInfoByDevGroupCode(orgShareDev.getLocalDevCode(), exdomainCode);
                groupNumInfoList.add(groupNumBean);
            }
        }

        // Counts for individually shared devices are used only when no root group is present,
        // because the root group's counts already cover the whole domain.
        if (!CollectionUtils.isEmpty(deviceList) && !hasExdomainGroup)
        {
            // Counts for individually shared devices replace the default exdomain entry when no
            // root group was shared.
            exdomainGroupNumBean = processDeviceList(deviceList, exdomainCode);
        }
        LOGGER.info("getGroupNumInfoBeanList", "exdomainGroupNumBean is " + exdomainGroupNumBean.toString());
        // The exdomain entry is always added last, after all per-organisation entries, even when
        // it still holds only default counts.
        groupNumInfoList.add(exdomainGroupNumBean);
        return groupNumInfoList;
    }

    /**
     * 处理deviceList,分享的ipc
     *
     * @param deviceList
     * @param exdomainCode
     * @return
     */
    private GroupNumInfoBean processDeviceList(List<Device> deviceList, String exdomainCode)
    {
        List<ShareDevInfoBean> shareDeviceList = new ArrayList<ShareDevInfoBean>();
        GroupNumInfoBean groupNumInfoBean = new GroupNumInfoBean();
        groupNumInfoBean.setGroupID(exdomainCode);
        LOGGER.info("getGroupNumInfoBeanList", "deviceList size  is " + deviceList.size());
        for (Device device : deviceList)
        { // 本域ipc
            ShareDevInfoBean shareDevInfo = new ShareDevInfoBean();
            shareDevInfo.setExDomainCode(exdomainCode);
            // The device ID is the first segment of the code, so "D1#12" becomes "D1". The full
            // code is kept as the local device code.
            String deviceID = device.getDevCode().split("#")[0];
            shareDevInfo.setDeviceID(deviceID);
            shareDevInfo.setLocalDevCode(device.getDevCode());
            shareDeviceList.add(shareDevInfo);
        }

        // 一次性获取多个ipc的状态
        shareDeviceList = shareResInfoDao.getShareResByLocalCodeList(shareDeviceList);
        if (!CollectionUtils.isEmpty(shareDeviceList))
        {
            // The total is the number of rows returned, not the number of devices requested. An
            // empty result leaves both counts at their defaults.
            groupNumInfoBean.setIpcTotalNum(shareDeviceList.size());
            int ipcOnlineNum = 0;
            for (ShareDevInfoBean temp : shareDeviceList)
            {
                // Only an isOnline value of exactly 1 counts as online.
                if (1 == temp.getIsOnline())
                {
                    ipcOnlineNum++;
                }
            }
            groupNumInfoBean.setIpcOnlineNum(ipcOnlineNum);
        }
        return groupNumInfoBean;
    }

    /**
     * 获取分组在线信息
     *
     * @param devGroupCode
     * @param exdomainCode
     * @return
     */
    private GroupNumInfoBean getGroupNumInfoByDevGroupCode(String devGroupCode, String exdomainCode)
    {
        GroupNumInfoBean groupNumBean = new GroupNumInfoBean();
        // The first segment of the group code is the parent resource code that both count queries
        // filter on.
        String parentID = devGroupCode.split("#")[0];
        List<String> deviceTypeList = new ArrayList<String>();
        deviceTypeList.add("01");
        ShareResInfo shareResInfo = new ShareResInfo();
        shareResInfo.setExdomainCoded(exdomainCode);
        shareResInfo.setDirect(2);
        shareResInfo.setResCode(parentID);
        shareResInfo.setDevTypeList(deviceTypeList);
        // Both count queries use the same criteria: exdomain, direct 2, parent code, and device
        // type "01" only.
        int ipcOnlineNum = shareResInfoDao.getOnLineDevCountByParentID(shareResInfo);
        int ipcTotalNum = shareResInfoDao.getDevCountByParentID(shareResInfo);

        groupNumBean.setIpcOnlineNum(ipcOnlineNum);
        groupNumBean.setIpcTotalNum(ipcTotalNum);
        // When the parent is the exdomain code itself, the entry is reported under the bare
        // exdomain code. For example, "EX#0" becomes "EX", which matches the default entry's ID,
        // while "G1#12" stays as it is.
        if (parentID.equals(exdomainCode))
        { // 父分组
            devGroupCode = exdomainCode;
        }

        groupNumBean.setGroupID(devGroupCode);
        return groupNumBean;
    }

    /**
     * 是否为域注册码分组
     *
     * @param device
     *            设备
     * @param exdomainCode
     *            域注册码
     * @return true是
     */
    private boolean isExdomainGroup(Device device, String exdomainCode)
    {
        // Non-group devices are never root groups, so their devGroupCode is not split.
        if (device.isGroup())
        {
            String[] splits = device.getDevGroupCode().split("#");
            if (exdomainCode.equals(splits[0]) && "0".equals(splits[1]))
            {
                return true;
            }
        }
        return false;
    }
}
