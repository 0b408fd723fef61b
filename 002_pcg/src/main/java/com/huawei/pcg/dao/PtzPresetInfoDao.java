/*
 * Declares storage for PTZ preset records (PtzPresetInfo): listing by device code, single add,
 * modify and delete, batch delete from a list, delete by external domain id, and removal of
 * invalid rows.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.dao.bean.PtzPresetInfo;

import java.util.List;

public interface PtzPresetInfoDao {

    List<PtzPresetInfo> getPresetInfo(String deviceCode);

    void addPresetInfo(PtzPresetInfo ptzPresetInfo);

    void delPresetInfo(PtzPresetInfo ptzPresetInfo);

    void delPresetInfoByExdomainId(int exdomainId);

    void deletePresetInfoByList(List<PtzPresetInfo> ptzPresetInfosList);

    void modPresetInfo(PtzPresetInfo ptzPresetInfo);

    void deleteInvalidData();
}
