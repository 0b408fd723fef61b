/*
 * Removes catalog share mappings after sharing is withdrawn, in two independent steps. Both steps
 * run when both inputs are given. A non-empty external domain code removes every mapping for that
 * domain through CatalogShareHelper. Then each deleted device that has a local device code is
 * looked up in the share table by that origin code and this node's long-connect SMU domain code,
 * and the mappings for the records found are deleted.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.catalog.util.CatalogShareHelper;
import com.huawei.pcg.service.register.PcgRegisterService;

import java.util.List;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DelCatalogShareMapperTask implements Runnable {
    private final static MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Both beans are looked up once at class load, so the Spring web context must exist first.
     */
    private static PcgRegisterService pcgRegisterService;
    private static ShareResInfoDao shareResInfoDao;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
        shareResInfoDao = (ShareResInfoDao) wac.getBean("shareResInfoDao");
    }

    private List<ShareDevInfoBean> delShareDevList;
    private String exDomainCode;

    public DelCatalogShareMapperTask(List<ShareDevInfoBean> delShareDevList, String exDomainCode) {
        this.delShareDevList = delShareDevList;
        this.exDomainCode = exDomainCode;
    }

    /**
     * 删除所有的，cameradata关联的内容
     */
    @Override
    public void run() {
        LOGGER.info("DelCatalogShareMapperTask start");
        if (!StringUtil.isNullorEmpty(exDomainCode)) { //删除该域所有的camera 信息
            CatalogShareHelper.getInstance().delMapperByExdomainCode(exDomainCode);
        }
        //根据device code删除
        if (ListUtils.isListNotEmpty(delShareDevList)) {
            LOGGER.info("DelCatalogShareMapperTask, delShareDevList size:" + delShareDevList.size());
            for (ShareDevInfoBean shareDevInfoBean : delShareDevList) {
                // Devices without a local code are skipped because the lookup is keyed by it. Each
                // remaining device costs one DAO query and one mapping delete.
                if (!StringUtil.isNullorEmpty(shareDevInfoBean.getLocalDevCode())) {
                    List<ShareDevInfoBean> shareList = shareResInfoDao.getShareInfoByOrginDevCode(shareDevInfoBean.getLocalDevCode(), pcgRegisterService.getLongConnectSmuDomainCode());
                    CatalogShareHelper.getInstance().delMapperByShareList(shareList);
                }
            }
        }
    }
}
