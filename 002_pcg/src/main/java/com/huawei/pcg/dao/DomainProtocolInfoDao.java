/*
 * Declares storage of each domain's cascade protocol setting as DomainProtocolInfo rows: lookup by
 * id or by local domain code, writing a setting, and listing all of them.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.dao.bean.DomainProtocolInfo;

import java.util.List;

public interface DomainProtocolInfoDao {

    DomainProtocolInfo getProtocolDomainInfo(int id);

    /**
     * 通过本域编码获取级联协议类型
     * @param connDomainCode, 本域编码
     */
    int getProtocolDomainByCode(String connDomainCode);

    /**
     * 配置级联协议
     * @param domainProtocolInfo, 协议配置
     */
    void cofigureProtocolDomain(DomainProtocolInfo domainProtocolInfo);
    
    /**
     * 获取域配置信息
     */
    List<DomainProtocolInfo> getDomainProtocolInfoList();

}
