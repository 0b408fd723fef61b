package com.huawei.pcg.protocol.nss.element;

/**
 * One connected NSS network element (SMU, OMU or MU): its element type, the link id of its long
 * connection (starting with "SMU#", "OMU#" or "MU#") and the remote address.
 */
public class NetElement
{
    private int elementType;

    private String linkID;

    private String ip;

    private int port;

    public int getElementType()
    {
        return elementType;
    }

    public void setElementType(int elementType)
    {
        this.elementType = elementType;
    }

    public String getLinkID()
    {
        return linkID;
    }

    public void setLinkID(String linkID)
    {
        this.linkID = linkID;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setPort(int port)
    {
        this.port = port;
    }
}
