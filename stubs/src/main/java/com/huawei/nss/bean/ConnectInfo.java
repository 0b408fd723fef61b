// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.bean;

/**
 * Where a link dials. The local IP is only a hint and is not used for binding.
 */
public class ConnectInfo
{
    private String remoteIp;

    private int remotePort;

    private String localIp;

    public String getRemoteIp()
    {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp)
    {
        this.remoteIp = remoteIp;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public void setRemotePort(int remotePort)
    {
        this.remotePort = remotePort;
    }

    public void setLocalIp(String localIp)
    {
        this.localIp = localIp;
    }
}
