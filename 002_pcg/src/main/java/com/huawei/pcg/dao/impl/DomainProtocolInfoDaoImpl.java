/*
 * Data access for domain protocol settings. Each method forwards to DomainProtocolInfoMapper,
 * which comes from @Autowired or from the explicit setter, and adds no checks of its own.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.mapper.DomainProtocolInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DomainProtocolInfoDaoImpl implements DomainProtocolInfoDao
{
    @Autowired
    private DomainProtocolInfoMapper protocoldomainInfoMapper;
    
    /**
     * Lets the mapper be set directly instead of through field injection.
     */
    public void setProtocoldomainInfoMapper(DomainProtocolInfoMapper protocoldomainInfoMapper)
    {
        this.protocoldomainInfoMapper=protocoldomainInfoMapper;
    }
    
    public DomainProtocolInfo getProtocolDomainInfo(int potocolType)
    {
        // Passes the protocol type unchanged and returns whatever the mapper returns.
        return protocoldomainInfoMapper.getProtocolDomainInfo(potocolType);
    }
    
    public int getProtocolDomainByCode(String connDomainCode)
    {
        // Returns the mapper's int result for the given connected domain code.
        return protocoldomainInfoMapper.getProtocolDomainByCode(connDomainCode);
    }
    
    public void cofigureProtocolDomain(DomainProtocolInfo domainProtocolInfo)
    {
        // Passes the whole info object to the mapper and returns nothing.
        protocoldomainInfoMapper.cofigureProtocolDomain(domainProtocolInfo);
    }
    
    public List<DomainProtocolInfo> getDomainProtocolInfoList()
    {
        return protocoldomainInfoMapper.getDomainProtocolInfoList();
    }
}
