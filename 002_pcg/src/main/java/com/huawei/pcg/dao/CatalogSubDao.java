/*
 * Declares storage operations for catalog subscriptions held as CatalogSubBean objects. These are
 * batch insert and delete, listing driven by a PagerModel with a count keyed by external domain
 * code, lookups by shared device or domain code, and bulk cleanup and expiry updates.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.List;

public interface CatalogSubDao {

    /**
     * 新增目录订阅
     * @param catalogSubList 目录订阅列表
     */
    void catalogSub(List<CatalogSubBean> catalogSubList);
    
    /**
     * 移除重复的数据
     * @param catalogSub 目录订阅
     */
    void deleteRepeatSubCatalog(CatalogSubBean catalogSub);

    /**
     * 获取目录订阅列表
     * @return 订阅列表列表
     */
    List<CatalogSubBean> getCatalogSubList(PagerModel pm);

    /**
     * 获取目录订阅数量
     * @return 订阅数量
     */
    int getCatalogSubListCount(String exDomainCode);

    /**
     * Takes no argument, unlike the other list queries here, which each take a filter.
     */
    List<CatalogSubBean> getAllSubList();

    /**
     * 删除订阅
     */
    void deleteCatalogSub(List<CatalogSubBean> catalogSubList);
    
    /**
     * 获取设备目录订阅列表
     * @param shareDevInfoBean 设备信息
     * @return 设备目录订阅列表
     */
    List<CatalogSubBean> getCatalogSubList(ShareDevInfoBean shareDevInfoBean);

    /**
     * Takes a list of beans, whereas deleteCatSubByExDomainCode takes a single domain code.
     */
    void deleteAllCatalogSubByExDomain(List<CatalogSubBean> catalogSubList);

    /**
     * 删除无效数据（非本次订阅）
     */
    void deleteInvalidCatalogData();

    void deleteCatSubByExDomainCode(String exDomainCode);

    List<CatalogSubBean> getCataloSubListByExdomainCode(String exDomainCode);

    void updateExpiresTime(String expiresTime);
}
