/*
 * Builds an outgoing NSS message body of 36 bytes: the service ID in a 32-byte zero-padded field,
 * followed by a 4-byte integer address. Incoming bodies are ignored, and getMessage returns null.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

public class NotifyFileDownloadEndReq extends NssMessage{
    private static final int SIZE = 36;
    // 服务id
    private String serviceID = "";
    // 目的地址
    private int pureTransMuIP;
    @Override
    protected void decodeBody(byte[] byteArr) {

    }

    @Override
    protected byte[] encodeBody() {
        IoBuffer buffer = IoBuffer.allocate(SIZE);
        byte[] byteArr = new byte[32];
        Arrays.fill(byteArr, (byte) 0);
        byte[] strValue = serviceID.getBytes(Conf.getCharset());
        // A service ID longer than 32 encoded bytes is cut to 32. A shorter one leaves trailing
        // zeros; for example, a 10-byte ID fills bytes 0 to 9 and leaves bytes 10 to 31 as zero.
        int len = strValue.length > 32 ? 32 : strValue.length;
        System.arraycopy(strValue, 0, byteArr, 0, len);
        buffer.put(byteArr);
        buffer.putInt(pureTransMuIP);
        return buffer.array();
    }

    @Override
    public String getMessage() {
        return null;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceID() {
        return this.serviceID;
    }

    public int getPureTransMuIP() {
        return pureTransMuIP;
    }

    public void setPureTransMuIP(int pureTransMuIP) {
        this.pureTransMuIP = pureTransMuIP;
    }


}
