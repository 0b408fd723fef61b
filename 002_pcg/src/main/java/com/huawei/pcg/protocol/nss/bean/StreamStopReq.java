/*
 * Reads a stream-stop request body of two 32-byte text fields, serviceID then strCode, using
 * Conf's charset decoder. encodeBody sends an empty body, because allocate(0) gives a zero-length
 * array.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.logger.MyLogger;

import java.nio.charset.CharacterCodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class StreamStopReq extends NssMessage {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private String serviceID; // 业务ID
    private String strCode; // 任务ID

    protected void decodeBody(byte[] body) {
        IoBuffer ioBuffer = IoBuffer.wrap(body);
        try {
            serviceID = ioBuffer.getString(32, Conf.getCharsetDecoder());
            strCode = ioBuffer.getString(32, Conf.getCharsetDecoder());
        } catch (CharacterCodingException e) {
            // If the first field fails to decode, neither field is set. If only the second fails,
            // serviceID keeps its decoded text and strCode stays as it was.
            LOGGER.error("serviceID or strCode decode error", e);
        }
    }

    protected byte[] encodeBody() {
        IoBuffer ioBuffer = IoBuffer.allocate(0);
        return ioBuffer.array();
    }

    @Override
    public String getMessage() {
        return null;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    public String getStrCode() {
        return strCode;
    }



    @Override
    public String toString() {
        return "StreamStopReq [serviceID=" + serviceID + ", strCode=" + strCode + "]";
    }

}
