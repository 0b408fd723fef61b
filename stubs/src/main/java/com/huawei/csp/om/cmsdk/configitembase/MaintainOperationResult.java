// Stand-in for the in-house CSP CM SDK, which can't be had: the result of one maintenance command.
package com.huawei.csp.om.cmsdk.configitembase;

import net.sf.json.JSONObject;

/**
 * Result of a maintenance command: 0 means success, any other value is an error code.
 */
public class MaintainOperationResult
{
    private final String taskId;

    private int result;

    private String strDesc;

    private String strDesc_zh;

    private JSONObject returnData;

    public MaintainOperationResult(String taskId)
    {
        this.taskId = taskId;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public String getStrDesc()
    {
        return strDesc;
    }

    public void setStrDesc(String strDesc)
    {
        this.strDesc = strDesc;
    }

    public String getStrDesc_zh()
    {
        return strDesc_zh;
    }

    public void setStrDesc_zh(String strDesc_zh)
    {
        this.strDesc_zh = strDesc_zh;
    }

    public JSONObject getReturnData()
    {
        return returnData;
    }

    public void setReturnData(JSONObject returnData)
    {
        this.returnData = returnData;
    }

    @Override
    public String toString()
    {
        return "task " + taskId + " result=" + result + " strDesc=" + strDesc + " strDesc_zh=" + strDesc_zh
                + " returnData=" + returnData;
    }
}
