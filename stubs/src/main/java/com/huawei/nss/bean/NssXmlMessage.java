// Stand-in for the in-house NSS messaging library (com.huawei.nss), which can't be had.
package com.huawei.nss.bean;

import com.huawei.nss.Conf;

/**
 * An NSS message whose body is XML text.
 */
public class NssXmlMessage extends NssMessage
{
    private String xmlMsg;

    /**
     * @param xmlMsg the body; null or "" for none
     */
    public void setXmlMsg(String xmlMsg)
    {
        this.xmlMsg = xmlMsg;
    }

    @Override
    public String getMessage()
    {
        return xmlMsg;
    }

    @Override
    protected byte[] encodeBody()
    {
        return xmlMsg == null ? new byte[0] : xmlMsg.getBytes(Conf.getCharset());
    }

    @Override
    protected void decodeBody(byte[] body)
    {
        xmlMsg = new String(body, Conf.getCharset());
    }
}
