/*
 * Keeps a relation table that remembers the device ID given to each shared device, keyed by origin
 * device code and origin domain code, so that re-sharing the same device can reuse its ID.
 * getLocalShareRelationList loads one external domain's relations into a ShareRelationList.
 * processAddOrUpdateRelation and getExistIDFromDB look entries up in its map with
 * "originDevCode#originDomainCode" keys. Separate entry points delete records older than a cutoff
 * and fill the table once when it is empty.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.ShareResRelationDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareDevRelationBean;
import com.huawei.pcg.dao.bean.ShareRelationList;
import com.huawei.pcg.service.catalog.RepeatShareWithSameIDService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;

/**
 *  重复共享设备且ID一致实现类
 */
public class RepeatShareWithSameIDServiceImpl
    implements RepeatShareWithSameIDService
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Only devices of types "01", "02" and "03" get relation records. Devices of any other type
     * are skipped when relations are added or updated.
     */
    private static List<String> subDevTypeList =
        Arrays.asList(new String[] {"01", "02", "03"});

    @Autowired
    private ShareResRelationDao shareResRelationDao;

    /**
     * 查询共享列表
     */
    @Override
    public ShareRelationList getLocalShareRelationList(String exdomainCode)
    {
        // The DB rows are handed to ShareRelationList, whose getShareRelationMap is the lookup
        // used by the two methods below.
        List<ShareDevRelationBean> dbShareRelationList = shareResRelationDao.getShareRelationListByExdomainCode(exdomainCode);
        ShareRelationList shareRelationList = new ShareRelationList();
        shareRelationList.setExDomainCode(exdomainCode);
        shareRelationList.setDbShareRelationList(dbShareRelationList);
        return shareRelationList;
    }

    /**
     * 处理新增或者更新
     */
    @Override
    public void processAddOrUpdateRelation(List<ShareDevInfoBean> addDevInfoList, ShareRelationList shareRelationList)
    {
        // A null or empty input list returns before any DB work.
        if (CollectionUtils.isEmpty(addDevInfoList))
        {
            return;
        }
        List<ShareDevRelationBean> updateShareRelationList = new ArrayList<ShareDevRelationBean>();
        List<ShareDevRelationBean> addShareRelationList = new ArrayList<ShareDevRelationBean>();
        ShareDevRelationBean shareRelatonBean = null;
        for (ShareDevInfoBean shareDevTemp : addDevInfoList)
        {
            if (!subDevTypeList.contains(shareDevTemp.getDeviceType()))
            {
                continue;
            }
            shareRelatonBean = new ShareDevRelationBean();
            shareRelatonBean.copyShareDevInfo(shareDevTemp);
            // The key is built the same way as in getExistIDFromDB. For example, device "D1" from
            // domain "DOM" gives "D1#DOM".
            String key = new StringBuilder(shareRelatonBean.getOriginDevCode()).append('#').append(shareRelatonBean.getOriginDomainCode()).toString(); // 设备code#源域code
            ShareDevRelationBean dbShareRelationTemp =
                (ShareDevRelationBean) shareRelationList.getShareRelationMap().get(key);
            if (null == dbShareRelationTemp)
            {
                // A device with no existing relation is queued for insert with the ID it already
                // carries.
                addShareRelationList.add(shareRelatonBean);
                continue;
            }
            // A device ID set by the user is kept. Otherwise a non-empty stored ID overwrites the
            // ID on both the relation bean and the caller's ShareDevInfoBean, so the caller sees
            // the reused ID.
            if (!shareDevTemp.isUserSetDeviceID())
            {
                String existDeviceID = dbShareRelationTemp.getDeviceID();
                // 传入的新共享设备无ID且在关系表找到了对应记录，则直接使用关系表的设备ID
                if (!StringUtil.isNullorEmpty(existDeviceID))
                {
                    shareDevTemp.setDeviceID(existDeviceID);
                    shareRelatonBean.setDeviceID(existDeviceID);
                }
            }
            // An existing record is always written back with an empty deleteOrCancelShareTime,
            // whether or not its ID changed.
            shareRelatonBean.setDeleteOrCancelShareTime("");
            updateShareRelationList.add(shareRelatonBean);
        }
        // Inserts run before updates. A DataAccessException on insert skips the updates; it is
        // logged and rethrown to the caller.
        try
        {
            if (ListUtils.isListNotEmpty(addShareRelationList))
            {
                shareResRelationDao.addShareResRelation(addShareRelationList);
            }
            if (ListUtils.isListNotEmpty(updateShareRelationList))
            {
                shareResRelationDao.updateShareResRelation(updateShareRelationList);
            }

        }
        catch (DataAccessException e)
        {
            LOGGER.info("processAddOrUpdateRelation", "data access error: " + e);
            throw e;
        }
    }

    /**
     * 查询已存在的设备ID
     */
    @Override
    public String getExistIDFromDB(ShareDevInfoBean shareDevInfoBean, int protocolType)
    {
        // The relation is looked up by external domain only, so protocolType is not used. Any
        // failure gives null, and the caller then generates a new ID.
        String exDomainCode = shareDevInfoBean.getExDomainCode();
        // Without an exdomain code there is nothing to look up, so null is returned without
        // touching the DB.
        if (StringUtil.isNullorEmpty(exDomainCode))
        {
            return null;
        }
        try
        {
            // Every call reloads the domain's whole relation list and builds the key the same way
            // processAddOrUpdateRelation does.
            ShareDevRelationBean relation = getLocalShareRelationList(exDomainCode).getShareRelationMap()
                .get(shareDevInfoBean.getOriginDevCode() + "#" + shareDevInfoBean.getOriginDomainCode());
            return null == relation ? null : relation.getDeviceID();
        }
        catch (DataAccessException e)
        {
            LOGGER.info("getExistIDFromDB", "data access error: " + e);
            return null;
        }
    }

    /**
     * 删除过期记录
     */
    @Override
    public void deleteExpiredRelationRecordbyQuartz()
    {
        // keepDays is passed to DateUtils together with the pattern, which produces a
        // yyyyMMddHHmmss cutoff string for the delete.
        int keepDays = -7;
        String diffTime = DateUtils.getYesterdayTimeByCalendar("yyyyMMddHHmmss", keepDays);
        try
        {
            LOGGER.info("deleteExpiredRelationRecordbyQuartz", "begin to execute.");
            // A DataAccessException here is logged and swallowed, unlike in
            // processAddOrUpdateRelation, where it is rethrown.
            shareResRelationDao.removeAllExpiredRelationRecord(diffTime);
        }
        catch (DataAccessException e)
        {
            LOGGER.info("deleteExpiredRelationRecordbyQuartz", "data access error: " + e);
        }
    }

    /**
     * 初始化关系表
     */
    @Override
    public void initShareResRelation()
    { // 关系表为空时初始化关系表记录
        try
        {
            int relationCount = shareResRelationDao.getshareResRecordCount();
            LOGGER.info("initShareResRelation", "relationCount is " + relationCount);
            // The table is filled only when the count is exactly 0, so a table with existing
            // records is left as it is. DB errors are only logged.
            if (0 == relationCount)
            {
                shareResRelationDao.initShareResRelation();
            }
        }
        catch (DataAccessException e)
        {
            LOGGER.info("initShareResRelation", "data access error: " + e);
        }

    }
}
