/*
 * Data access for PTZ preset records. Each method forwards to PtzPresetInfoMapper: reads by camera
 * code, single add, change and delete, deletes by list or by external domain id, and a delete of
 * invalid data. No method adds batching or checks.
 */
package com.huawei.pcg.dao.impl;

import com.huawei.pcg.dao.PtzPresetInfoDao;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.dao.mapper.PtzPresetInfoMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * PtzPresetInf的Dao实现
 */
public class PtzPresetInfoDaoImpl implements PtzPresetInfoDao
{
    
    /**
     * Injected by Spring; every method below uses it.
     */
    @Autowired
    private PtzPresetInfoMapper ptzPresetInfoMapper;
    
    /**
     * 获取预置位列表
     */
    public List<PtzPresetInfo> getPresetInfo(String cameraCode)
    {
        // Passes the camera code unchanged and returns the mapper's list.
        return ptzPresetInfoMapper.getPresetInfo(cameraCode);
    }
    
    /**
     * 增加预置位
     */
    public void addPresetInfo(PtzPresetInfo ptzPresetInfo)
    {
        ptzPresetInfoMapper.addPresetInfo(ptzPresetInfo);
        
    }
    
    /**
     * 删除预置位
     */
    public void delPresetInfo(PtzPresetInfo ptzPresetInfo)
    {
        ptzPresetInfoMapper.delPresetInfo(ptzPresetInfo);
        
    }
    
    public void delPresetInfoByExdomainId(int exdomainId)
    {
        // Deletes by the numeric external domain id rather than by a preset object.
        ptzPresetInfoMapper.delPresetInfoByExdomainId(exdomainId);
    }
    
    /**
     * 根据列表删除预置位
     */
    public void deletePresetInfoByList(List<PtzPresetInfo> presetList)
    {
        // The whole list goes to the mapper in one call, with no batching.
        ptzPresetInfoMapper.deletePresetInfoByList(presetList);
        
    }
    
    /**
     * 修改预置位
     */
    public void modPresetInfo(PtzPresetInfo ptzPresetInfo)
    {
        ptzPresetInfoMapper.modPresetInfo(ptzPresetInfo);
        
    }
    
    
    /**
     *<p>Description: method for delete invalid ptz data </p>
     *	void
     */
    public void deleteInvalidData()
    {
        // Takes no arguments; the mapper decides which rows count as invalid.
        ptzPresetInfoMapper.deleteInvalidData();
        
    }
    
}
