package com.huawei.pcg.service.subscribe.bean;

/**
 * The SMU notification that a main device was deleted: its code and domain code.
 */
public class NssDelMainInfo
{
    private String devCode;

    private String domainCode;

    public String getDevCode()
    {
        return devCode;
    }

    public void setDevCode(String devCode)
    {
        this.devCode = devCode;
    }

    public String getDomainCode()
    {
        return domainCode;
    }

    public void setDomainCode(String domainCode)
    {
        this.domainCode = domainCode;
    }
}
