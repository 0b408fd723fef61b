/*
 * Declares MyBatis data-access calls for external domain records and shared device entries. Each
 * paged read and its count take the same PagerModel, so both statements get the same filter
 * values.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DomainExternInfoMapper {

    public int addDomainExternInfo(DomainExternInfo bean);

    public int getDomainExternCount();

    public int modDomainExternInfo(DomainExternInfo bean);

    public int delDomainExtByCode(String domainCode);
    
    public List<DomainExternInfo> getDomainExternList(PagerModel pagerModel);
    
    public int getDomainExternListCount(PagerModel pagerModel);
	
	public DomainExternInfo getDomainExtByCode(String domainCode);
	
	/**
	 * Both share methods expose the list as shareList. An int return gives the affected row count
	 * when the statement is an insert or update.
	 */
	public int shareResSubDev(@Param("shareList")List<ShareDevInfoBean> shareInfos);

	public int shareResMainDev(@Param("shareList")List<ShareDevInfoBean> shareInfos);
	
	public List<ShareDevInfoBean> shareResList(PagerModel bean);
	
	public int getshareResListCount(PagerModel pagerModel);

	public List<ShareDevInfoBean> getExternShareResListByExdomainCode(String shareExDomainCode);

	public List<ShareDevInfoBean> getshareResByLocaldevcode(List<String> localcodes);
}
