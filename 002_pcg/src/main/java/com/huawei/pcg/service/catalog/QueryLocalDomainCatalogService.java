package com.huawei.pcg.service.catalog;

import com.huawei.pcg.service.catalog.bean.CatalogListBean;

/**
 * 查询本系统分组目录列表
 *
 */
public interface QueryLocalDomainCatalogService {
    /**
     * Returns one CatalogListBean for the given external domain, resource and local domain codes.
     */
    CatalogListBean getCatalogBean(String exdomainCode, String resourceCode, String localDomainCode, boolean isDb33);
}
