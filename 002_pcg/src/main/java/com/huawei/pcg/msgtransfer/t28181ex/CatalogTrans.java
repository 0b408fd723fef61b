/*
 * Overrides only the catalog query response of the shared CatalogTrans, passing the whole XML
 * build to CatalogRspXmlUtil.createCatalogHttpToSipResp with the CatalogListBean, the local net
 * element IP and the fixed argument 4.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.util.CatalogRspXmlUtil;

/**
 * 目录查询应答转换类.
 */
public class CatalogTrans extends com.huawei.pcg.msgtransfer.t28181common.CatalogTrans {
    @Override
    public String executeHttpToSipResp(Object object) {
        CatalogListBean gCatalogListBean = (CatalogListBean) object;
        String xmlCatalogList = CatalogRspXmlUtil.createCatalogHttpToSipResp(gCatalogListBean, getLocalNetElementIP(),
                4);

        return xmlCatalogList;
    }
}
