package com.huawei.pcg.dao.memory;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * domain info
 */
public class DomainInfoMemory
{
    /**
     * extern domain map, (Key:extern domain code / value:extern domain info)
     */
    private static Map<String, ExternDomainInfo> externDomainByCodeMapper = new ConcurrentHashMap<String, ExternDomainInfo>();
    
    /**
     * online extern domain map,(Key:extern domainid / value:extern domain info)
     */
    private static Map<Integer, ExternDomainInfo> externDomainByIdMapper = new ConcurrentHashMap<Integer, ExternDomainInfo>();
    
    /**
     * domainexternid relation map (Key:domainexternid / value:domainexterninfo)
     */
    private static Map<Integer, DomainExternInfo> domainExternInfoMapper =  new ConcurrentHashMap<Integer, DomainExternInfo>();
    
    /**
     * local domain protocol map (Key:portocoltype / value:localdomainprotocolinfo)
     */
    private static Map<Integer, DomainProtocolInfo> localDomainMapper = new ConcurrentHashMap<Integer, DomainProtocolInfo>();
    
    /**
     * instance
     */
    private static DomainInfoMemory instance = null;
    
    /**
     * get instance
     * 
     * @return return instance
     */
    public static DomainInfoMemory getInstance()
    {
        // Every call takes the class lock, so concurrent first calls still create only one
        // instance.
        synchronized (DomainInfoMemory.class)
        {
            if (null == instance)
            {
                instance = new DomainInfoMemory();
            }
            return instance;
        }
    }
    
    /**
     * configure information about external regions by the domain code
     * 
     * @param exdomainCode domain code
     * @return domain details
     * @throws EIVSException
     */
    public ExternDomainInfo getExdomainInfo(String exdomainCode)
        throws EIVSException
    {
        // ConcurrentHashMap rejects null keys, so a null code throws NullPointerException instead
        // of the "not exist" EIVSException.
        ExternDomainInfo externDomainInfo = externDomainByCodeMapper.get(exdomainCode);
        if (null == externDomainInfo)
        {
            throw new EIVSException("279139011", " exdomain[" + exdomainCode + "] is not exist! ");
        }
        return externDomainInfo;
    }
    
    /**
     * obtain details of external domain by ID
     * 
     * @param exdomainId
     * @return the object of external domain info
     * @throws EIVSException if not exist
     */
    public ExternDomainInfo getExdomainInfoById(int exdomainId)
        throws EIVSException
    {
        // Unlike getExdomainCodeById, a missing id is reported by exception, never by a null
        // return.
        ExternDomainInfo externDomainInfo = externDomainByIdMapper.get(exdomainId);
        if (null == externDomainInfo)
        {
            throw new EIVSException("112045", " exdomain id[" + exdomainId + "] is not exist! ");
        }
        return externDomainInfo;
    }
    
    /**
     * add external region information
     * 
     * @param externDomainInfo info
     */
    public void putExdomainInfo(ExternDomainInfo externDomainInfo)
    {
        // Both maps hold the same object, so a change made through one lookup is seen through the
        // other. Code and id must be removed together, which removeExdomainInfo does.
        externDomainByCodeMapper.put(externDomainInfo.getConnDomainCode(), externDomainInfo);
        externDomainByIdMapper.put(externDomainInfo.getId(), externDomainInfo);
    }
    
    /**
     * updateExdomainInfo
     * 
     * @param domainExternInfo info
     */
    public void updateExdomainInfo(DomainExternInfo domainExternInfo)
    {
        // Only codes already held are updated; an unknown code is ignored and nothing is added.
        ExternDomainInfo externDomainInfo = externDomainByCodeMapper.get(domainExternInfo.getExDomainCode());
        if (null != externDomainInfo)
        {
            // setData changes the shared object in place, so the code map needs no new put.
            externDomainInfo.setData(domainExternInfo);
            // The id is read after setData, so the id map gets an entry under the id the object
            // now carries.
            externDomainByIdMapper.put(externDomainInfo.getId(), externDomainInfo);
        }
        
    }
    
    /**
     * removeExdomainInfo
     * 
     * @param exdomainCode exdomain code
     */
    public void removeExdomainInfo(String exdomainCode)
    {
        // The object removed by code is what supplies the id, so both maps drop it together; an
        // unknown code changes nothing.
        ExternDomainInfo externDomainInfo = externDomainByCodeMapper.remove(exdomainCode);
        if (null != externDomainInfo)
        {
            externDomainByIdMapper.remove(externDomainInfo.getId());
        }
    }
    
    /**
     * by protoclType to obtain the local domain config info
     * 
     * @param protocolType protoclType
     * @return the local domain config info
     * @throws EIVSException
     */
    public DomainProtocolInfo getDomainProtocolInfo(int protocolType)
        throws EIVSException
    {
        DomainProtocolInfo domainProtocolInfo = localDomainMapper.get(protocolType);
        if (null == domainProtocolInfo)
        {
            throw new EIVSException("279139009", "local domain protocol[" + protocolType + "] is not exist!");
        }
        
        return domainProtocolInfo;
    }
    
    /**
     * add localdomain to memory
     * 
     * @param domainProtocolInfo
     */
    public void putDomainProtocolInfo(DomainProtocolInfo domainProtocolInfo)
    {
        // One entry per protocol type; a later put for the same type replaces the earlier one.
        localDomainMapper.put(domainProtocolInfo.getPotocolType(), domainProtocolInfo);
    }
    
    /**
     * remove localdomain for memory
     * 
     * @param protocolType
     */
    public void removeDomainProtocolInfo(int protocolType)
    {
        localDomainMapper.remove(protocolType);
    }
    
    /**
     * obtain online externdomaincode list
     * 
     * @return online externdomaincode list
     */
    public List<String> getOnlineExternDomain()
    {
        // Returns a copy, so later puts or removes do not change the caller's list. It holds every
        // code in the code map.
        List<String> externDomainList = new ArrayList<String>();
        Set<String> keySet = externDomainByCodeMapper.keySet();
        externDomainList.addAll(keySet);
        return externDomainList;
    }
    
    /**
     * add domain external info into map
     * 
     * @param id map id
     * @param info domain external info
     */
    public void putDomainExternInfo(Integer id, DomainExternInfo info)
    {
        // This map is separate from the two extern domain maps and is not kept in step by
        // putExdomainInfo or removeExdomainInfo.
        domainExternInfoMapper.put(id, info);
    }
    
    /**
     * get domain external info from map
     * 
     * @param id map id
     * @return domain external info
     */
    private DomainExternInfo getDomainExternInfo(Integer id)
    {
        return domainExternInfoMapper.get(id);
    }
    
    /**
     * remove domain external info for map
     * 
     * @param id map id
     */
    public void removeDomainExternInfo(Integer id)
    {
        domainExternInfoMapper.remove(id);
    }
    
    /**
     * getExdomainCodeById
     * 
     * @param id
     * @return
     */
    public String getExdomainCodeById(int id)
    {
        // Returns null for an unknown id, unlike getExdomainInfoById, which throws.
        String exdomainCode = null;
        DomainExternInfo domainExternInfo = getDomainExternInfo(id);
        if (null != domainExternInfo)
        {
            exdomainCode = domainExternInfo.getExDomainCode();
        }
        return exdomainCode;
    }
}
