/*
 * Declares the external-domain operations: NssCmd-driven handlers for domain protocol settings,
 * the local IP and external domain records (add, modify, delete, list, detail). It also declares
 * direct calls to change the local IP from a string, map a domain ID to its code and cache a
 * domain's info in memory.
 */
package com.huawei.pcg.service.edm;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.dao.bean.ExternDomainInfo;

public interface DomainService {
    
    public void configDomainProtocol(final NssCmd cmd);
    
    public void queryDomainProtocol(final NssCmd cmd);

    public void changeLocalIp(final NssCmd cmd);

    public void addDomainExternInfo(final NssCmd cmd);

    public void modDomainExternInfo(final NssCmd cmd);

    public void delDomainExternInfo(final NssCmd cmd);

    public void getDomainExternList(final NssCmd cmd);

    public void getExternDomainDetail(final NssCmd cmd);
    
    public void changeLocalIp(final String localIp);
    /**
     * 根据ID获取domainCode
     * @param domainId 外域ID
     * @return 外域编码
     */
    public String getExdomainCodeById(int domainId);
    
    /**
     * 添加外域信息到内存
     * @param bean 外域信息
     */
    public void addExdomainInfoToMem(ExternDomainInfo bean);
}
