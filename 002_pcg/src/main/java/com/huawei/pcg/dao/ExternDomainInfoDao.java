/*
 * Declares reads and status writes for external domain records (ExternDomainInfo): lookup by id or
 * code, listing all, status changes for one domain or for all, counts by protocol type or name,
 * and a per-domain TCP switch flag.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.dao.bean.ExternDomainInfo;

import java.util.List;

public interface ExternDomainInfoDao {

    ExternDomainInfo getDomainExternInfoById(int id);

    ExternDomainInfo getDomainExternInfoByCode(String exDomainCode);

    /**
     * 修改域配置状态信息（在启停级联服务时使用）
     */
    void updateStatusByCode(ExternDomainInfo externDomainInfo);

    /**
     * 获取外域信息
     * @return, 返回外域信息列表
     */
    List<ExternDomainInfo> getExternDomain();

    /**
     * Takes a bare status value and no domain key, unlike updateStatusByCode.
     */
    void updateStatus(int defaultLoggedOutStatus);

    int getExtDomainCountByProType(int protocolType);

    int getExtDomainCountByName(String domainName);

    /**
     * 根据平台编号获取该平台是否支持转换为TCP方式传流的标识
     * @param exDomainCode 平台编号
     * @return 是否支持转换为TCP方式传流的标识
     */
    int getSwitchToTcpCode(String exDomainCode);

}
