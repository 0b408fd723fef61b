/*
 * Declares the handler for catalog query requests that external domains send as SIP messages.
 */
package com.huawei.pcg.service.catalog;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface CatalogServerService
{
    /**
     * 处理外域查询目录请求
     *
     * @param sipMsgRspBean
     *            SIP消息
     */
    void processExdomainCatalogRequest(SipMsgRspBean sipMsgRspBean);
}
