package com.huawei.pcg.protocol.nss.bean;

/**
 * An (ip, port) pair of the binary NSS stream messages, 8 bytes on the wire: int ip, then int
 * port. The ip is the int form used by IpConversionUtil.
 */
public class AddrInfoBean
{
    private final int ip;

    private final int port;

    public AddrInfoBean(int ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    public int getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    @Override
    public String toString()
    {
        return "AddrInfoBean [ip=" + ip + ", port=" + port + "]";
    }
}
