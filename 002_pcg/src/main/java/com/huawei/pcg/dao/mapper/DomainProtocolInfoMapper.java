/*
 * Declares MyBatis data-access calls for protocol domain settings; each method takes at most one
 * argument, so none needs a @Param name.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.dao.bean.DomainProtocolInfo;

import java.util.List;

/**
 * @ClassName: DomainProtocolInfoMapper
 * Server Domain Info
 */
public interface DomainProtocolInfoMapper {

	public DomainProtocolInfo getProtocolDomainInfo(int id);

	public int getProtocolDomainByCode(String code);
	
	public void cofigureProtocolDomain(DomainProtocolInfo bean);

	public List<DomainProtocolInfo> getDomainProtocolInfoList();
	
}
