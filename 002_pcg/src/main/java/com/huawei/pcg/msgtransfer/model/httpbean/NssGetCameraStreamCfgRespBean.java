/*
 * Carries the stream settings read from an SMU answer as plain text: bit rate, resolution, packet
 * protocol and transport protocol.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

/**
 * SMU answer to a camera stream configuration query (first StreamInfo of the camera).
 */
public class NssGetCameraStreamCfgRespBean extends BaseBean
{
    private String bitRate;

    private String resolution;

    private String pktProtocol;

    private String transProtocol;

    public String getBitRate()
    {
        return bitRate;
    }

    public void setBitRate(String bitRate)
    {
        this.bitRate = bitRate;
    }

    public String getResolution()
    {
        return resolution;
    }

    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }

    /**
     * pktProtocol and transProtocol have setters only in this class, so this type does not return
     * them.
     */
    public void setPktProtocol(String pktProtocol)
    {
        this.pktProtocol = pktProtocol;
    }

    public void setTransProtocol(String transProtocol)
    {
        this.transProtocol = transProtocol;
    }
}
