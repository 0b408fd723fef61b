package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.CatalogSuperBean;

/**
 * Catalog notify exchanged with an external domain.
 */
public class NssCatalogNotifyReqBean extends CatalogSuperBean
{
    /**
     * 外域编码, the domain the notify goes to or comes from
     */
    private String exDomainCode;

    public String getExDomainCode()
    {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }
}
