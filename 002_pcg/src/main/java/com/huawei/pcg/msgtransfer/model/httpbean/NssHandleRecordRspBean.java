package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

/**
 * Response to a manual record start/stop (DeviceControl/RecordCmd).
 */
public class NssHandleRecordRspBean extends SuperBean
{
    /**
     * 摄像头编号, written as DeviceID
     */
    private String cameraCode;

    /**
     * Code of the external domain that sent the request.
     */
    private String connCode;

    /**
     * 结果码, "0" is success
     */
    private String resultCode;

    public String getCameraCode()
    {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode)
    {
        this.cameraCode = cameraCode;
    }

    public void setConnCode(String connCode)
    {
        this.connCode = connCode;
    }

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }
}
