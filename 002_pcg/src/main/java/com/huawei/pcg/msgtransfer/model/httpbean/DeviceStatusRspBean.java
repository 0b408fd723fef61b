/*
 * Holds the answer to a device status query: result code, online state, working state and duty
 * state for the resource named by the inherited resource code. All fields are stored whatever
 * resourceType is. Whether dutyStatus is used depends on resourceType being "02", as the field
 * comment says.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.CatalogSuperBean;

/**
 * Device status query response
 */
public class DeviceStatusRspBean extends CatalogSuperBean
{
    /**
     * Resource type of the queried device; "02" (alarm input) adds the duty status to the reply.
     */
    private String resourceType;

    /**
     * 结果码, "0" is success
     */
    private String resultCode;

    /**
     * 在线状态
     */
    private String online;

    /**
     * 工作状态
     */
    private String status;

    /**
     * 布防状态
     */
    private String dutyStatus;

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getResultCode()
    {
        return resultCode;
    }

    /**
     * Stored as text. Nothing here checks it against "0" or derives it from the other fields.
     */
    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public String getOnline()
    {
        return online;
    }

    public void setOnline(String online)
    {
        this.online = online;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDutyStatus()
    {
        return dutyStatus;
    }

    /**
     * Can be set for any resource type; this bean does not clear it when resourceType is not "02".
     */
    public void setDutyStatus(String dutyStatus)
    {
        this.dutyStatus = dutyStatus;
    }

    @Override
    public String toString()
    {
        // Passes this instance to the inherited toString(Object) to build the text.
        return super.toString(this);
    }
}
