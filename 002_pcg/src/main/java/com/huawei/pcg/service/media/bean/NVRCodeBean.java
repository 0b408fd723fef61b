package com.huawei.pcg.service.media.bean;

/**
 * Cache entry of NVRCodeManager: the NVR that holds a camera's recordings for a time span.
 */
public class NVRCodeBean
{
    private String nvrCode;

    private String cameraCode;

    /**
     * Start of the span, in ms.
     */
    private long startTime;

    /**
     * End of the span, in ms.
     */
    private long endTime;

    /**
     * Time the entry was cached, in ms.
     */
    private long saveTime;

    public String getNvrCode()
    {
        return nvrCode;
    }

    public void setNvrCode(String nvrCode)
    {
        this.nvrCode = nvrCode;
    }

    public String getCameraCode()
    {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode)
    {
        this.cameraCode = cameraCode;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getSaveTime()
    {
        return saveTime;
    }

    public void setSaveTime(long saveTime)
    {
        this.saveTime = saveTime;
    }

    @Override
    public String toString()
    {
        return "NVRCodeBean [nvrCode=" + nvrCode + ", cameraCode=" + cameraCode + ", startTime=" + startTime
                + ", endTime=" + endTime + ", saveTime=" + saveTime + "]";
    }
}
