/*
 * Declares MyBatis data-access calls for preset records, which are read by device code and removed
 * singly, by list or by external domain id.
 */
package com.huawei.pcg.dao.mapper;

import com.huawei.pcg.dao.bean.PtzPresetInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PtzPresetInfoMapper {

	public List<PtzPresetInfo> getPresetInfo(String devCode);

	public void addPresetInfo(PtzPresetInfo bean);

    public void delPresetInfo(PtzPresetInfo bean);
    
    /**
     * The statement reads this argument as id, not exdomainId.
     */
    public void delPresetInfoByExdomainId(@Param("id") int exdomainId);
    
    public void deletePresetInfoByList(@Param("presetList") List<PtzPresetInfo> presetList);
    
    public void modPresetInfo(PtzPresetInfo bean);

	public void deleteInvalidData();
}
