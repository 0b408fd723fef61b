/*
 * Turns a catalog query result bean into the SIP response XML by handing it to the catalog XML
 * builder, with null and 2 as the extra arguments.
 */
package com.huawei.pcg.msgtransfer.t669;

import com.huawei.pcg.service.catalog.bean.CatalogListBean;
import com.huawei.pcg.service.catalog.util.CatalogRspXmlUtil;

public class CatalogTrans extends com.huawei.pcg.msgtransfer.t28181common.CatalogTrans {

    @Override
    public String executeHttpToSipResp(Object objBean) {
        /** 目录查询响应 */
        CatalogListBean httpCatalogListBean = (CatalogListBean) objBean;
        return CatalogRspXmlUtil.createCatalogHttpToSipResp(httpCatalogListBean, null, 2);
    }

}
