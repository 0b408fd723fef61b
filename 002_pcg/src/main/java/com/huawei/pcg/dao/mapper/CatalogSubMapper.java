/*
 * Declares MyBatis data-access calls for catalog subscription records, each bound to the mapped
 * statement of the same method name. List arguments reach their statements under @Param names. The
 * paged read takes a PagerModel, while its count takes only a domain code.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CatalogSubMapper {

    public void catalogSub(@Param("catalogSubList") List<CatalogSubBean> catalogSubList);

    public void deleteRepeatSubCatalog(CatalogSubBean bean);

    public List<CatalogSubBean> getCatalogSubList(PagerModel pagerModel);

    public int getCatalogSubListCount(@Param("domainCode")String domainCode);

    public List<CatalogSubBean> getAllSubList();

    /**
     * The statement sees this list as catalogDelSubList, not catalogSubList as in the other batch
     * methods.
     */
    public void deleteCatalogSub(@Param("catalogDelSubList") List<CatalogSubBean> catalogSubList);

	public List<CatalogSubBean>getCatalogSubExternDomains(ShareDevInfoBean shareInfoBean);

	public void deleteAllCatalogSubByExDomain(@Param("catalogSubList") List<CatalogSubBean> allDomains);
	
	public void deleteInvalidCatalogData();

	public void deleteCatSubByExDomainCode(String exDomainCode);

	public List<CatalogSubBean> getCataloSubListByExdomainCode(String exdomainCode);
	
	public void updateExpiresTime(String exdomainCode);
}
