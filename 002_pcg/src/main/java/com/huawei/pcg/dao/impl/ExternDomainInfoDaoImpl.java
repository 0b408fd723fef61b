/*
 * Data access for external domain records. Each method forwards to ExternDomainInfoMapper, which
 * comes from @Autowired or from the setter. Lookups go by id, code, name or protocol type, and
 * status can be updated for one domain or through a call that takes only a status value.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.mapper.ExternDomainInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ExternDomainInfoDaoImpl implements ExternDomainInfoDao
{
    @Autowired
    private ExternDomainInfoMapper domainExternInfoMapper;
    
    /**
     * Lets the mapper be set directly instead of through field injection.
     */
    public void setDomainExternInfoMapper(ExternDomainInfoMapper domainExternInfoMapper)
    {
        this.domainExternInfoMapper=domainExternInfoMapper;
    }
    
    public ExternDomainInfo getDomainExternInfoById(int id)
    {
        return domainExternInfoMapper.getDomainExternInfoById(id);
    }
    
    public ExternDomainInfo getDomainExternInfoByCode(String domainCode)
    {
        // The null check does not change the result: a null from the mapper is returned as null,
        // and any other value is returned unchanged.
        ExternDomainInfo externDomainInfo=domainExternInfoMapper.getDomainExternInfoByCode(domainCode);
        if (null == externDomainInfo)
        {
            return null;
        }
        
        return externDomainInfo;
    }
    
    public void updateStatusByCode(ExternDomainInfo externDomainInfo)
    {
        domainExternInfoMapper.updateStatusByCode(externDomainInfo);
    }
    
    public List<ExternDomainInfo> getExternDomain()
    {
        return domainExternInfoMapper.getExternDomain();
    }
    
    @Override
    public void updateStatus(int status)
    {
        // Takes only the status value and no domain code, unlike updateStatusByCode, which passes
        // a whole ExternDomainInfo.
        domainExternInfoMapper.updateStatus(status);
        
    }
    
    @Override
    public int getExtDomainCountByName(String domainName)
    {
        
        // Returns the mapper's count for the given domain name.
        return domainExternInfoMapper.getExtDomainCountByName(domainName);
    }
    
    public int getExtDomainCountByProType(int protocolType)
    {
        return domainExternInfoMapper.getExtDomainCountByProType(protocolType);
    }

	public int getSwitchToTcpCode(String externDomainCode)
	{
		// Returns the mapper's int result for the given external domain code.
		return domainExternInfoMapper.getSwitchToTcpCode(externDomainCode);
	}
    
}
