/*
 * Declares MyBatis data-access calls for external domain records, which are read, updated or
 * removed by domain code or by id.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.dao.bean.ExternDomainInfo;

import java.util.List;

/**
 * @ClassName: ExternDomainInfoMapper
 * External Domain Info
 */
public interface ExternDomainInfoMapper {

	public int updateExDomainStatus(ExternDomainInfo domain);

	public ExternDomainInfo getDomainExternInfoByCode(String domainCode);

	/**
	 * Takes the id as a String, whereas getDomainExternInfoById takes an int.
	 */
	public void removeDomainExternInfoById(String id);
	
	public ExternDomainInfo getDomainExternInfoById(int id);
	
	public void updateStatusByCode(ExternDomainInfo bean);

	public List<ExternDomainInfo> getExternDomain();

	public void updateStatus(int id);

    int getExtDomainCountByProType(int protocolType);

	int getExtDomainCountByName(String name);
	
	int getSwitchToTcpCode(String domainCode);
}
