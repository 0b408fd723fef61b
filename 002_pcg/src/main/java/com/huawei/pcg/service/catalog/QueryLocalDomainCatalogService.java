package com.huawei.pcg.service.catalog;

import com.huawei.pcg.service.catalog.bean.CatalogListBean;

/**
 * 查询本系统分组目录列表
 *
 */
public interface QueryLocalDomainCatalogService {
    /**
     * Returns one CatalogListBean for the given device, parent and group codes.
     */
    CatalogListBean getCatalogBean(String deviceCode, String parentCode, String groupCode, boolean notifyCatalogFlag);
}
