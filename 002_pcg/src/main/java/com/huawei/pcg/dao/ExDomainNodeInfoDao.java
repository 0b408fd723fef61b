/*
 * Declares storage for the nodes of an external domain (ExDomainNodeInfo): lookup by node code,
 * listing and counting by domain code, and batch add, delete and update from lists.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.dao.bean.ExDomainNodeInfo;

import java.util.List;

public interface ExDomainNodeInfoDao {

    ExDomainNodeInfo getExDomainNodeInfoByNodeCode(String exDomainNodeCode);

    List<ExDomainNodeInfo> getExDomainNodeInfo(String exDomainCode);

    void addExDomainNodeInfo(List<ExDomainNodeInfo> exDomainNodeInfoList);

    void delExDomainNodeInfoByList(List<ExDomainNodeInfo> delExDomainNodeInfoList);

    int getExistExDomainNodeCount(String exDomainCode);
    
    void updataExDomainNodeList(List<ExDomainNodeInfo> updateNodeList);
}
