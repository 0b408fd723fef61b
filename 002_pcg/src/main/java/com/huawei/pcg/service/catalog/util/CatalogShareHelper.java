/*
 * Keeps in-memory lookup tables of shared devices for each external domain, and uses them to check
 * and relink devices during catalog subscription. Two static concurrent maps are keyed by external
 * domain code: one maps an "originDevCode#originDomainCode" key to a device ID, the other holds
 * device IDs as a set whose values are empty strings. initShareResRelationMapper fills both from
 * the DAOs, and the put and delete methods keep the two in step. processLocalShareResWithID checks
 * a device ID against protocol rules and IDs already in the tables, moving failures into the error
 * catalog, then relinks child resources in memory and in the database. The DAOs are fetched once
 * from the Spring web context when the class is initialised, so the class must not be first used
 * before that context is registered.
 */
package com.huawei.pcg.service.catalog.util;

import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ShareCatalog;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 订阅共享设备辅助类
 */

public class CatalogShareHelper {
    /**
     * Created lazily under the class lock in getInstance; the maps are static, so every instance
     * shares the same tables.
     */
    private static CatalogShareHelper instance = null;

    /**
     * 关系映射表
     * key1:exdomainCode, key2只存储一层:the join of [OriginDevCode and OriginDomainCode],  value:deviceID
     * */
    private static Map<String, Map<String, String>> shareResRelationMapper =
            new ConcurrentHashMap<String, Map<String, String>>();

    /**
     * deviceid映射表
     * key:exdomainCode, key1:deviceid, value:""
     * */
    private static Map<String, Map<String, String>> shareDeviceidMapper =
            new ConcurrentHashMap<String, Map<String, String>>();

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * These three DAOs are assigned once in the static block and are shared by every instance.
     */
    private static ShareResInfoDao shareResInfoDao;
    private static DomainExternDao domainExternDao;
    private static DomainProtocolInfoDao domainProtocolInfoDao;

    static {
        // The context is used without a null check, so class initialisation fails if no web
        // application context is registered yet.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        shareResInfoDao = (ShareResInfoDao)wac.getBean("shareResInfoDao");
        domainExternDao = (DomainExternDao)wac.getBean("domainExternDao");
        domainProtocolInfoDao = (DomainProtocolInfoDao)wac.getBean("domainProtocolInfoDao");
    }

    /**
     * 获取单例对象
     */
    public static CatalogShareHelper getInstance() {
        // Takes the lock on every call, not only the first, so concurrent first callers cannot
        // build two instances.
        synchronized (CatalogShareHelper.class) {
            if (null == instance) {
                instance = new CatalogShareHelper();
            }
            return instance;
        }
    }

    /**
     * 初始化存放在map中的目录关系
     * */
    public void initShareResRelationMapper() {
        // 构建目录关系mapper
        PagerModel pagerModel = new PagerModel();
        // One page covering indexes 1 to 65535 is read, so domains beyond that index are not
        // loaded.
        pagerModel.setFromIndex(1);
        pagerModel.setToIndex(65535);
        List<DomainExternInfo> domainExternList = null;
        try {
            domainExternList = domainExternDao.getDomainExternList(pagerModel);
            // No domains leaves both tables as they were; this method never clears them, it only
            // adds or overwrites entries.
            if (CollectionUtils.isEmpty(domainExternList)) {
                return;
            }
            for (DomainExternInfo domainExternInfo : domainExternList) {
                // Runs one device query per domain, passing the fixed argument 1.
                List<ShareDevInfoBean> shareResList = shareResInfoDao.queryDevListByExdomainCode(domainExternInfo.getExDomainCode(),1);
                putShareListToRelationMapper(domainExternInfo.getExDomainCode(), shareResList);
            }
        } catch (DataAccessException e) {
            // A failure partway through keeps the domains already loaded and skips the rest.
            LOGGER.error("initShareResRelationMapper, query db error.");
            return;
        }
    }

    /**
     * 将资源bean放入关系mapper中
     * @param exdomainCode 资源所属域
     * @param shareResList 资源bean
     */
    public void putShareListToRelationMapper(String exdomainCode, List<ShareDevInfoBean> shareResList) {
        // An empty list returns before any domain entry is created.
        if (CollectionUtils.isEmpty(shareResList)) {
            return;
        }

        // containsKey followed by putIfAbsent: if two threads race, the first map stored wins and
        // the other is discarded, which is why both maps are read back with get below.
        if (!shareResRelationMapper.containsKey(exdomainCode)) {
            Map<String, String> origiCodeToShareIDMap = new ConcurrentHashMap<String, String>();
            shareResRelationMapper.putIfAbsent(exdomainCode, origiCodeToShareIDMap);
        }

        if (!shareDeviceidMapper.containsKey(exdomainCode)) {
            Map<String, String> deviceidToShareIDMap = new ConcurrentHashMap<String, String>();
            shareDeviceidMapper.putIfAbsent(exdomainCode, deviceidToShareIDMap);
        }

        Map<String, String> origiCodeToShareIDMap = shareResRelationMapper.get(exdomainCode);
        Map<String, String> deviceidToShareIDMap = shareDeviceidMapper.get(exdomainCode);

        // Covers the case where delMapperByExdomainCode removes the domain between creating its
        // maps and reading them back.
        if (null == origiCodeToShareIDMap || null == deviceidToShareIDMap) {
            LOGGER.info("origiCodeToShareIDMap or deviceidToShareIDMap is null.");
            return;
        }

        for (ShareDevInfoBean shareDevInfoBean : shareResList) {
            // For origin device "A1" in origin domain "D9" the key is "A1#D9"; a later bean with
            // the same key overwrites the stored device ID.
            String key = consOriginKey(shareDevInfoBean);
            origiCodeToShareIDMap.put(key, shareDevInfoBean.getDeviceID());

            // An empty device ID is still stored as a value in the relation map but is not added
            // to the ID set.
            if (!shareDevInfoBean.getDeviceID().isEmpty()) {
                deviceidToShareIDMap.put(shareDevInfoBean.getDeviceID(), "");
            }
        }
    }

    /**
     * 将资源bean放入关系mapper中
     * @param exdomainCode 资源所属域
     * @param shareDevInfoBean
     */
    public void putOneBeanToRelationMapper(String exdomainCode, ShareDevInfoBean shareDevInfoBean) {
        // Wraps the bean in a one-element list so it follows the same path as a bulk insert.
        List<ShareDevInfoBean> shareList = new ArrayList<ShareDevInfoBean>();
        shareList.add(shareDevInfoBean);
        putShareListToRelationMapper(exdomainCode, shareList);
    }


    /**
     * 从关系表中删除资源
     * @param exdomainCode 域编码
     * @param shareResList 将要删除的资源
     */
    public void delShareListFromRelationMapper(String exdomainCode, List<ShareDevInfoBean> shareResList) {
        if (CollectionUtils.isEmpty(shareResList)) {
            return;
        }

        Map<String, String> origiCodeToShareIDMap = getShareResRelationMapper(exdomainCode);
        Map<String, String> deviceidToShareIDMap = getDeviceidMapper(exdomainCode);
        // If the domain's relation map is missing or empty, its ID set is left alone too; emptied
        // domain entries stay in the outer maps.
        if (CollectionUtils.isEmpty(origiCodeToShareIDMap) || null == deviceidToShareIDMap) {
            return;
        }

        for (ShareDevInfoBean shareDevInfoBean : shareResList) {
            String key = consOriginKey(shareDevInfoBean);
            origiCodeToShareIDMap.remove(key);
            deviceidToShareIDMap.remove(shareDevInfoBean.getDeviceID());
        }
    }

    /**
     * 将资源bean从关系mapper中删除
     * @param shareResList 将删除的对象
     */
    public void delMapperByShareList(List<ShareDevInfoBean> shareResList) {
        if (CollectionUtils.isEmpty(shareResList)) {
            return;
        }
        LOGGER.info("delMapperByShareList, shareResList size is " + shareResList.size());

        for (ShareDevInfoBean shareDevInfoBean : shareResList) {
            // Unlike delShareListFromRelationMapper, each bean selects its own domain through
            // getExDomainCode, so one list can span several domains.
            Map<String, String> origiCodeToShareIDMap = getShareResRelationMapper(shareDevInfoBean.getExDomainCode());
            Map<String, String> deviceidToShareIDMap = getDeviceidMapper(shareDevInfoBean.getExDomainCode());
            if (CollectionUtils.isEmpty(origiCodeToShareIDMap) || null == deviceidToShareIDMap) {
                continue;
            }

            String key = consOriginKey(shareDevInfoBean);
            origiCodeToShareIDMap.remove(key);
            deviceidToShareIDMap.remove(shareDevInfoBean.getDeviceID());
        }
    }

    /**
     * 根据域编码，删除域所有节点
     * @param exdomainCode 域编码
     */
    public void delMapperByExdomainCode(String exdomainCode) {
        // Drops both tables for the domain; a later put creates fresh empty maps for it.
        shareResRelationMapper.remove(exdomainCode);
        shareDeviceidMapper.remove(exdomainCode);
    }

    /**
     * 获取指定域的数据映射表
     * @param exdomainCode 域编码
     * @return Map<String, String>
     */
    private Map<String, String> getShareResRelationMapper(String exdomainCode) {
        return shareResRelationMapper.get(exdomainCode);
    }

    /**
     * 获取指定域的deviceid映射表
     * @param exdomainCode 域编码
     * @return Map<String, String>
     */
    public Map<String, String> getDeviceidMapper(String exdomainCode) {
        // Returns the live inner map, so changes a caller makes to it alter the shared table.
        return shareDeviceidMapper.get(exdomainCode);
    }

    /**
     * 根据资源bean构建原始key，获取映射表中deviceID
     * 映射表为空时返回空字符串，未找到key时返回null
     * @param exdomainCode 域编码
     * @param shareDevInfoBean 资源bean
     * @return 返回查询到的deviceID、空字符串或null
     */
    private String getDeviceIDByConsOriginalKey(String exdomainCode, ShareDevInfoBean shareDevInfoBean) {
        // Returns "" when the domain has no or an empty table, null when the key is absent,
        // otherwise the stored ID, which may itself be "".
        String deviceID = "";
        Map<String, String> origiCodeToShareIDMap = getShareResRelationMapper(exdomainCode);
        if (CollectionUtils.isEmpty(origiCodeToShareIDMap)) {
            return deviceID;
        }

        String key = consOriginKey(shareDevInfoBean);
        deviceID = origiCodeToShareIDMap.get(key);
        return deviceID;
    }


    /**
     * 从映射表中根据OriginKey找到deviceID
     * 映射表为空时返回空字符串，未找到key时返回null
     * @param exdomainCode 域编码
     * @param origKey 原始key
     * @return 返回查询到的deviceID、空字符串或null
     */
    public String getDeviceIDByOriginalKey(String exdomainCode, String origKey) {
        String deviceID = "";
        // The caller supplies the already joined key, so it must have the
        // "originDevCode#originDomainCode" form to match.
        Map<String, String> origiCodeToShareIDMap = getShareResRelationMapper(exdomainCode);
        if (CollectionUtils.isEmpty(origiCodeToShareIDMap)) {
            return deviceID;
        }
        deviceID = origiCodeToShareIDMap.get(origKey);
        return deviceID;
    }

    /**
     * 从映射表中找到已经存在的deviceID
     * @param shareDevInfoBean 资源bean
     * @return 返回查询到的deviceID、空字符串或null
     */
    public String getExistDeviceIDByOriginalKey(ShareDevInfoBean shareDevInfoBean) {
        String deviceID = "";
        // Domains are visited in the map's iteration order, which is unspecified, and the first
        // non-empty ID wins.
        Set<String> exdomainCodeList = shareResRelationMapper.keySet();
        if (CollectionUtils.isEmpty(exdomainCodeList)) {
            return deviceID;
        }
        for (String exdomainCode : exdomainCodeList) {
            deviceID = getDeviceIDByConsOriginalKey(exdomainCode, shareDevInfoBean);

            // If no domain yields a non-empty ID, the last domain's result is returned. For
            // domains X and Y where X lacks the key (null) and Y maps it to "abc", the result is
            // "abc".
            if (!StringUtils.isEmpty(deviceID)) {
                break;
            }
        }

        return deviceID;
    }

    /**
     * 判断指定域的deviceid映射表中是否已存在资源bean的deviceID
     *
     * @param shareDevInfoBean 资源bean
     * @param exdomainCode 域编码
     * @return 存在返回true, 不存在返回false
     */
    public boolean isExistRepeatDeviceID(ShareDevInfoBean shareDevInfoBean, String exdomainCode) {
        Map<String, String> oriKeyToDeviceIDMap = getDeviceidMapper(exdomainCode);
        if (CollectionUtils.isEmpty(oriKeyToDeviceIDMap)) {
            return false;
        }
        // The set stores "" as every value, so a non-null get means the ID is present.
        if (null != oriKeyToDeviceIDMap.get(shareDevInfoBean.getDeviceID())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 资源bean构建映射表key
     * @param shareDevInfoBean 资源bean
     * @return key
     */
    private String consOriginKey(ShareDevInfoBean shareDevInfoBean) {
        String key = new StringBuilder(shareDevInfoBean.getOriginDevCode()).append('#')
                .append(shareDevInfoBean.getOriginDomainCode())
                .toString();
        return key;
    }

    /**
     * 处理本级订阅带有资源编码的资源
     * @param addDevInfoList 待添加的资源bean列表
     * @param errorCatalog 待回复的错误信息bean
     * @param domainInfo 订阅的域信息
     * @param shareDevInfoBean 当前要处理的资源bean
     * @return true说明处理正常 false说明不带资源编码或有异常数据，异常数据已经放入回应列表中了
     */
    public boolean processLocalShareResWithID(List<ShareDevInfoBean> addDevInfoList,
                                              ShareCatalog errorCatalog,
                                              DomainExternInfo domainInfo,
                                              ShareDevInfoBean shareDevInfoBean) {
        String deviceID = shareDevInfoBean.getDeviceID();
        // No device ID returns false without touching either list.
        if (StringUtils.isEmpty(deviceID)) { // 不带有deviceID
            return false;
        }

        // 走到这里说明带有deviceID
        LOGGER.info("processLocalShareResWithID", "deviceID is " + deviceID);
        if (null == domainInfo) {
            LOGGER.info("processLocalShareResWithID", "domainInfo is null");
            return false;
        }
        // For DB33 domains the ID must be 18 characters long with its last two characters, taken
        // by substring(16), equal to "90" or "99"; any other length is rejected.
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 == domainInfo.getProtocolType()) {
            int len = deviceID.length();
            // 资源编码须为18位，且末两位为90或99
            if (18 == len) {
                String prefix = deviceID.substring(16);
                if (!(prefix.equals("90") || prefix.equals("99"))) {
                    // A rejected bean gets an error code, is added to the error catalog's add
                    // list, and is removed from the pending list, all before returning false.
                    shareDevInfoBean.setErrorCocde("119108135");
                    errorCatalog.getAddShareDevList().add(shareDevInfoBean);
                    addDevInfoList.remove(shareDevInfoBean);
                    LOGGER.info("processLocalShareResWithID", "deviceId illegal! deviceId : " + shareDevInfoBean.getDeviceID());
                    return false;
                }
            } else {
                shareDevInfoBean.setErrorCocde("119108135");
                errorCatalog.getAddShareDevList().add(shareDevInfoBean);
                addDevInfoList.remove(shareDevInfoBean);
                LOGGER.info("processLocalShareResWithID", "deviceId illegal! deviceId : " + shareDevInfoBean.getDeviceID());
                return false;
            }
        } else {
            // For other protocols the checks run only for 20-character IDs; IDs of any other
            // length skip them and go straight to the duplicate check.
            if (20 == deviceID.length()) {
                // The ID may not equal the external domain's own code.
                if (deviceID.equals(domainInfo.getExDomainCode())) {
                    shareDevInfoBean.setErrorCocde("112020");
                    errorCatalog.getAddShareDevList().add(shareDevInfoBean);
                    addDevInfoList.remove(shareDevInfoBean);
                    LOGGER.info("processLocalShareResWithID", "deviceid can not be equal with extern domain code:" + shareDevInfoBean.getDeviceID());
                    return false;
                }

                DomainProtocolInfo protocolDomainInfo = null;
                // A database error is logged and treated as no protocol info, so the next check is
                // skipped and processing continues.
                try {
                    protocolDomainInfo = domainProtocolInfoDao.getProtocolDomainInfo(domainInfo.getProtocolType());
                } catch (DataAccessException e) {
                    LOGGER.error("processLocalShareResWithID", "get protocolDomainInfo failed, query db error. ", e);
                }
                // The ID may not equal the local protocol domain's connection code.
                if (null != protocolDomainInfo && deviceID.equals(protocolDomainInfo.getConnDomainCode())) {
                    shareDevInfoBean.setErrorCocde("112021");
                    errorCatalog.getAddShareDevList().add(shareDevInfoBean);
                    addDevInfoList.remove(shareDevInfoBean);
                    LOGGER.info("processLocalShareResWithID", "deviceid can not be equal with local protocol domain code:" + shareDevInfoBean.getDeviceID());
                    return false;
                }
            }
        }

        // 是否与映射表中已有的deviceID冲突，冲突则放入错误列表，并从待添加列表删除
        boolean isExist = getInstance().isExistRepeatDeviceID(shareDevInfoBean, domainInfo.getExDomainCode());
        if (isExist) { // 冲突
            shareDevInfoBean.setErrorCocde("112022");
            errorCatalog.getAddShareDevList().add(shareDevInfoBean);
            addDevInfoList.remove(shareDevInfoBean);
            LOGGER.info("processLocalShareResWithID", "Exist Repeat DeviceID [" + deviceID + "]");
            return false;
        }

        // Relinking runs only after every check has passed.
        updateParentID(shareDevInfoBean, domainInfo);

        return true;
    }

    /**
     * 更新下一层资源的parentID，并且更新到关系表中
     * @param shareDevInfoBean
     * @param domainInfo
     */
    private void updateParentID(ShareDevInfoBean shareDevInfoBean, DomainExternInfo domainInfo) {
        // Only device type "99" is relinked; for other types this method does nothing.
        if ("99".equals(shareDevInfoBean.getDeviceType())) {
            // Finds the ID the relation map currently holds for this bean's origin key, which is
            // the parent ID its children carry.
            String originDeviceID = getInstance().getDeviceIDByConsOriginalKey(domainInfo.getExDomainCode(), shareDevInfoBean);
            LOGGER.info("updateParentID", "shareDevInfoBean  [" + shareDevInfoBean.toString() + "]");

            // Without a stored ID there are no children to find, so nothing changes.
            if (StringUtils.isEmpty(originDeviceID)) {
                LOGGER.info("updateParentID", "originDeviceID is null");
                return;
            }

            ShareResInfo shareResInfo = new ShareResInfo();
            shareResInfo.setResCode(originDeviceID);
            shareResInfo.setDirect(1);
            shareResInfo.setExdomainCoded(domainInfo.getExDomainCode());
            // Fetches one layer of children whose parent is that stored ID within this external
            // domain, with direct set to 1.
            List<ShareDevInfoBean> oneLayerSubShareRes = shareResInfoDao.getAllShareResByParentID(shareResInfo);

            List<String> deviceIDList = new ArrayList<String>();
            if (!CollectionUtils.isEmpty(oneLayerSubShareRes)) {
                LOGGER.info("updateParentID", "oneLayerSubShareRes size is  [" + oneLayerSubShareRes.size() + "]");
                for (ShareDevInfoBean temp : oneLayerSubShareRes) {
                    // The fetched beans are changed in memory so that reinserting them below
                    // refreshes their relation-map entries and adds their IDs to the ID set.
                    temp.setParentID(shareDevInfoBean.getDeviceID());// 修改内存值
                    deviceIDList.add(temp.getDeviceID());
                }
                // 更新关系映射表
                putShareListToRelationMapper(domainInfo.getExDomainCode(), oneLayerSubShareRes);

                // 更新落库
                shareResInfoDao.updateParentIdByDeviceIDs(shareDevInfoBean.getDeviceID(),
                        domainInfo.getExDomainCode(),
                        1, deviceIDList);
            }
        }
    }

    /**
     * 如果未定义parentID但定义了groupID,且在关系表中能找到，把parentID改成关系表中对应的deviceID
     * @param shareDevInfoBean
     * @param domainInfo
     */
    public void proParentIDForExDomain(ShareDevInfoBean shareDevInfoBean, DomainExternInfo domainInfo) {
        // An explicit parentID is never replaced.
        if (StringUtils.isEmpty(shareDevInfoBean.getParentID())) { // 未定义parentID
            String groupID = shareDevInfoBean.getGroupID();

            if (!StringUtils.isEmpty(groupID)) { // 定义groupID, 则从关系表中查找对应的deviceID作为parentID
                // The groupID is used directly as the relation-map key.
                String exdomainParentID =
                        getInstance().getDeviceIDByOriginalKey(domainInfo.getExDomainCode(), groupID);
                // Both null (key absent) and "" (domain table empty) leave the parentID unset.
                if (!StringUtils.isEmpty(exdomainParentID)) {
                    shareDevInfoBean.setParentID(exdomainParentID);
                    LOGGER.info("proParentIDForExDomain",
                            "exdomain[" + shareDevInfoBean.getDeviceID() + "] parentID is " + exdomainParentID);
                }
            }
        }
    }


}
