/*
 * Decides whether a requester may access devices by matching each checked device or group against
 * a fixed list of entries the requester already holds. A direct match on both code and kind
 * succeeds. Otherwise the code is read as id#domainId, and access is inherited from a root-domain
 * entry or from a parent group found through ShareResInfoDao. The privileged list given at
 * construction is read on every check and is not changed here.
 */
package com.huawei.pcg.service.privilege.utils;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.privilege.bean.Device;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PrivilegeHelper {
    private final static MyLogger LOGGER = MyLogger.getLogger();
    private final List<Device> privilegedDevices;
    private ShareResInfoDao shareResInfoDao;

    public PrivilegeHelper(List<Device> privilegedDevices, ShareResInfoDao shareResInfoDao){
        this.privilegedDevices = privilegedDevices;
        this.shareResInfoDao = shareResInfoDao;
    }
    /**
     * Runs the same per-device check used for lists; an empty or null privileged list denies
     * without looking at the device.
     */
    public boolean hasPrivilegeForSingleDevice(Device device){
        if (privilegedDevices == null || privilegedDevices.isEmpty()) {
            LOGGER.error("hasPrivilegeForSingleDevice", "", "the privilegedDevices is null or empty");
            return false;
        }
        return checkDevicePrivilege(device);
    }

    /**
     * Grants only if every device passes, and the first failure stops the loop. An empty check
     * list returns true, while a null one is denied.
     */
    public boolean hasPrivilegeForAllCheckedDevices(List<Device> needCheckPrivilegeDevices){
        if (privilegedDevices == null || privilegedDevices.isEmpty()) {
            LOGGER.error("hasPrivilegeForSingleDevice", "", "the privilegedDevices is null or empty");
            return false;
        }
        if(needCheckPrivilegeDevices == null){
            return false;
        }
        for (Device device : needCheckPrivilegeDevices ) {
            if (checkDevicePrivilege(device) == false) {
                return false;
            }
        }
        return true;
    }

    private boolean checkDevicePrivilege(Device device) {
        if (device == null) {
            LOGGER.error("the device is null");
            return false;
        }
        Device privilegedDevice = null;

        // Groups are identified by their group code and plain devices by their device code; a
        // missing code denies the device.
        String currentDevCode = "";
        if (device.isGroup()) {
            currentDevCode = device.getDevGroupCode();
        } else {
            currentDevCode = device.getDevCode();
        }
        if (StringUtils.isEmpty(currentDevCode)) {
            LOGGER.error("checkDevicePrivilege", "", "The currentDevCode is null or empty for device " + device.getDevCode());
            return false;
        }
        //逐个比较每个设备是否在授权设备列表里
        privilegedDevice = getPrivilegedDeviceWithDeviceCode(currentDevCode, device.isGroup());
        // A direct match requires the same kind, so a group entry never matches a plain device
        // that has an equal code.
        if (privilegedDevice != null) {
            return true;
        }
        //check group geneology
        return checkGroupGenealogyHasPrivilege(currentDevCode);
    }

    /**
     * Tries the code as a group entry, then splits it into an id and a numeric domain id, so
     * "12#3" gives id 12 and domain 3. A root entry for that domain grants access; otherwise each
     * parent id from the DAO is rebuilt as parent#3 and matched. Plain device codes also reach
     * here and are parsed the same way, so a code that does not split into exactly two parts is
     * denied.
     */
    private boolean checkGroupGenealogyHasPrivilege(String currentGroupCode) {
        if (StringUtils.isEmpty(currentGroupCode)) {
            return false;
        }
        //先判断自己是否有权限
        if (getPrivilegedDeviceWithDeviceCode(currentGroupCode, true) != null) {
            return true;
        }

        //group_code分为两部分，分别是groupId和exdomainID
        String[] splits = currentGroupCode.split("#");
        if (splits.length != 2) {
            LOGGER.error("checkGroupGenealogyHasPrivilege, failed to parse currentGroupCode[" + currentGroupCode + "]");
            return false;
        }

        String deviveID = splits[0];
        String exdomainIDString = splits[1];
        int exdomainID = 0;
        try {
            // The domain part must parse as an integer, so "12#x" is denied here.
            exdomainID = Integer.parseInt(exdomainIDString);
        } catch (NumberFormatException e) {
            LOGGER.error("checkGroupGenealogyHasPrivilege", "", "failed to parse domainID[" + exdomainIDString + "]");
            return false;
        }
        //判断根域是否有权限
        String exDomainCode = DomainInfoMemory.getInstance().getExdomainCodeById(exdomainID);
        // isRootDomainHasPrivileged treats a null domain code as no root grant.
        if(isRootDomainHasPrivileged(exDomainCode)){
            return true;
        }
        //先查询父分组
        List<String> parentList = shareResInfoDao.getAllParentByDeviceDomainID(deviveID, exDomainCode);
        if (ListUtils.isListNotEmpty(parentList)) {
            for (String parentId : parentList) {
                // Parents are rebuilt with the original domain id text, not the looked-up domain
                // code, so parent 7 under "12#3" is checked as "7#3".
                String parentGroupCode = parentId + "#" + exdomainIDString;
                // This lookup ignores kind, so a plain device entry with code "7#3" also grants
                // access.
                if (getPrivilegedDeviceWithDeviceCode(parentGroupCode) != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Kind-agnostic match: compares the group code of group entries and the device code of all
     * other entries, returning the first hit and skipping null entries.
     */
    private Device getPrivilegedDeviceWithDeviceCode(String deviceLocalCode) {
        if (deviceLocalCode == null) {
            return null;
        }
        for (Device device : privilegedDevices) {
            if (device == null) {
                continue;
            }
            if (device.isGroup()) {
                if (deviceLocalCode.equals(device.getDevGroupCode())) {
                    return device;
                }
            } else {
                if (deviceLocalCode.equals(device.getDevCode())) {
                    return device;
                }
            }

        }
        return null;
    }

    /**
     * Kind-aware match: only entries whose isGroup equals the requested kind are compared, so a
     * request for device code D1 skips group entries even when their device code is D1.
     */
    private Device getPrivilegedDeviceWithDeviceCode(String deviceLocalCode, boolean isGroup) {
        if (deviceLocalCode == null) {
            return null;
        }
        for (Device device : privilegedDevices) {
            if (device == null || device.isGroup() != isGroup) {
                continue;
            }
            String code = isGroup ? device.getDevGroupCode() : device.getDevCode();
            if (deviceLocalCode.equals(code)) {
                return device;
            }
        }
        return null;
    }

    /**
     * A root-domain grant is a privileged entry whose code is the domain code followed by "#0", so
     * domain code DC needs an entry DC#0, matched without regard to kind.
     */
    private boolean isRootDomainHasPrivileged(String exDomainCode) {
        if(exDomainCode == null){
            return false;
        }
        String groupCode = exDomainCode + "#" + 0;
        if (getPrivilegedDeviceWithDeviceCode(groupCode) != null) {
            return true;
        }
        return false;
    }
}
