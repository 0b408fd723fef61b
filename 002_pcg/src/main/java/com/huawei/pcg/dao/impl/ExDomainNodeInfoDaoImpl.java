/*
 * Data access for node records that belong to external domains. Each method forwards its argument
 * to ExDomainNodeInfoMapper in one call, with no batching or checks, and list methods hand over
 * the whole list at once.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.dao.ExDomainNodeInfoDao;
import com.huawei.pcg.dao.bean.ExDomainNodeInfo;
import com.huawei.pcg.dao.mapper.ExDomainNodeInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ExDomainNodeInfoDaoImpl implements ExDomainNodeInfoDao
{
    @Autowired
    private ExDomainNodeInfoMapper exDomainNodeInfoMapper;
    
    public ExDomainNodeInfo getExDomainNodeInfoByNodeCode(String nodeCode)
    {
        // Looks up one record by node code and returns the mapper's result as is.
        return exDomainNodeInfoMapper.getExDomainNodeInfoByNodeCode(nodeCode);
    }
    
    public List<ExDomainNodeInfo> getExDomainNodeInfo(String exDomainCode)
    {
        return exDomainNodeInfoMapper.getExDomainNodeInfo(exDomainCode);
    }
    
    public void addExDomainNodeInfo(List<ExDomainNodeInfo> exDomainNodeList)
    {
        // Adds the whole list in one mapper call.
        exDomainNodeInfoMapper.addExDomainNodeInfo(exDomainNodeList);
    }
    
    public void delExDomainNodeInfoByList(List<ExDomainNodeInfo> exDomainNodeList)
    {
        exDomainNodeInfoMapper.delExDomainNodeInfoByList(exDomainNodeList);
    }
    
    public int getExistExDomainNodeCount(String exDomainCode)
    {
        // Returns the mapper's count for one external domain code.
        return exDomainNodeInfoMapper.getExistExDomainNodeCount(exDomainCode);
    }
    
    public void updataExDomainNodeList(List<ExDomainNodeInfo> exDomainNodeList)
    {
        // Updates the whole list in one mapper call.
        exDomainNodeInfoMapper.updataExDomainNodeList(exDomainNodeList);
    }
}
