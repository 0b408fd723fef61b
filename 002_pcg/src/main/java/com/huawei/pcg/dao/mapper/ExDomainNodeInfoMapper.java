/*
 * Declares MyBatis data-access calls for node records of external domains; each batch method
 * exposes its list to the statement as exDomainNodeList.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.dao.bean.ExDomainNodeInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ExDomainNodeInfoMapper {
	/**
	 * MyBatis returns null when no row matches and throws if more than one row comes back.
	 */
	public ExDomainNodeInfo getExDomainNodeInfoByNodeCode(String nodeCode);

	public List<ExDomainNodeInfo> getExDomainNodeInfo(String externDomainCode);

	public void addExDomainNodeInfo(@Param("exDomainNodeList")List<ExDomainNodeInfo> bean);

	public void delExDomainNodeInfoByList(@Param("exDomainNodeList")List<ExDomainNodeInfo> bean);
	
	public int getExistExDomainNodeCount(String exDomainCode);
	
	public void updataExDomainNodeList(@Param("exDomainNodeList")List<ExDomainNodeInfo> bean);
}
