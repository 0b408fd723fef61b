/*
 * Declares storage for external domain settings (DomainExternInfo) and for devices shared with
 * those domains (ShareDevInfoBean). It covers add, modify, delete and lookup by domain code,
 * PagerModel-driven lists each paired with a count that takes the same PagerModel, and batch
 * sharing of main and sub devices.
 */
package com.huawei.pcg.dao;

import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.List;

public interface DomainExternDao {

    int addDomainExternInfo(DomainExternInfo domainExternInfo);

    int getDomainExternCount();

    int modDomainExternInfo(DomainExternInfo domainExternInfo);

    /**
     * 删除域配置信息
     */
    int delDomainExtByCode(String exDomainCode);

    /**
     * 获取域配置信息
     */
    List<DomainExternInfo> getDomainExternList(PagerModel pm);

    int getDomainExternListCount(PagerModel pm);

    DomainExternInfo getDomainExtByCode(String exDomainCode);

    int shareResSubDev(List<ShareDevInfoBean> shareDevInfoList);

    int shareResMainDev(List<ShareDevInfoBean> shareDevInfoList);

    List<ShareDevInfoBean> shareResList(PagerModel pm);

    int getshareResListCount(PagerModel pm);

    List<ShareDevInfoBean> getExternShareResListByExdomainCode(String exDomainCode);

    /**
     * Takes plain String codes, not ShareDevInfoBean objects, despite its parameter name.
     */
    List<ShareDevInfoBean> getshareResByLocaldevcode(List<String> shareDevInfoList);
}
