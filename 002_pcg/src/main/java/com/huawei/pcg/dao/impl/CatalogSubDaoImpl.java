package com.huawei.pcg.dao.impl;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.mapper.CatalogSubMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each method hands its argument straight to CatalogSubMapper without checks or batching. The
 * mapper is set only by field injection, since there is no setter.
 */
public class CatalogSubDaoImpl implements CatalogSubDao
{
    @Autowired
    private CatalogSubMapper catalogSubMapper;
    
    /**
     * 
     *<p>Description: method for subscribe </p>
     *	void
     * @param catalogSubList 
     */
    public void catalogSub(List<CatalogSubBean> catalogSubList)
    {
        catalogSubMapper.catalogSub(catalogSubList);
    }
    
    public void deleteRepeatSubCatalog(CatalogSubBean catalogSubBean)
    {
        catalogSubMapper.deleteRepeatSubCatalog(catalogSubBean);
    }
    
    public List<CatalogSubBean> getCatalogSubList(PagerModel pagerModel)
    {
        return catalogSubMapper.getCatalogSubList(pagerModel);
    }
    
    
    /**
     * 获取需要订阅的本域内数据的总数
     * @param domainCode
     */
    public int getCatalogSubListCount(String domainCode) 
    {
    	return catalogSubMapper.getCatalogSubListCount(domainCode);
    }
    
    /**
     * 获取所有订阅列表
     */
    public List<CatalogSubBean> getAllSubList()
    {
        return catalogSubMapper.getAllSubList();
    }
    
    /**
     * 
     *<p>Description: method for delete the subscribe</p>
     *	void
     */
    public void deleteCatalogSub(List<CatalogSubBean> catalogSubList)
    {
        catalogSubMapper.deleteCatalogSub(catalogSubList);
    }
    
    /**
     *<p>Description: 重载getCatalogSubList,查询指定条件的目录列表</p>
     */
    public List<CatalogSubBean> getCatalogSubList(ShareDevInfoBean shareDevInfoBean)
    {
        return catalogSubMapper.getCatalogSubExternDomains(shareDevInfoBean);
    }
    
    /**
     * 
     *<p>Description: method for delete all the subscribe</p>
     *	void
     */
    public void deleteAllCatalogSubByExDomain(List<CatalogSubBean> catalogSubList)
    {
        catalogSubMapper.deleteAllCatalogSubByExDomain(catalogSubList);
    }
    
    /**
     * 
     *<p>Description: method for delete invalid catalog data</p>
     *	void
     */
    public void deleteInvalidCatalogData()
    {
        catalogSubMapper.deleteInvalidCatalogData();
    }

    /**
     *<p>Description: method for delete the datas about a exdomain while the exdomain is deleted.</p>
     *	void
     * @param exDomainCode
     */
    public void deleteCatSubByExDomainCode(String exDomainCode)
    {
        catalogSubMapper.deleteCatSubByExDomainCode(exDomainCode);
    }
    
    /**
     *<p>Description: method for get the catalog subscribe list of a exdomain</p>
     */
    public List<CatalogSubBean> getCataloSubListByExdomainCode(String exDomainCode)
    {
        return catalogSubMapper.getCataloSubListByExdomainCode(exDomainCode);
    }

	/**
	 * expiresTime is passed to the mapper as a string, with no parsing or format check here.
	 */
	public void updateExpiresTime(String expiresTime)
	{
		catalogSubMapper.updateExpiresTime(expiresTime);		
	}
}
