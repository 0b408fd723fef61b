package com.huawei.pcg.msgtransfer.model.superbean;

/**
 * Base of the catalog-family beans: message type and sequence plus the code of the resource the
 * query or response is about (the DeviceID of the message).
 */
public abstract class CatalogSuperBean extends SuperBean
{
    private String resourceCode;

    public String getResourceCode()
    {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode)
    {
        this.resourceCode = resourceCode;
    }
}
