/*
 * Decodes an incoming NSS request body made of two fixed 32-byte text fields, a service ID
 * followed by a code string. Encoding produces an empty body, and getMessage returns null.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.logger.MyLogger;

import java.nio.charset.CharacterCodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class IframeReqBean extends NssMessage {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private String serviceID = "";
    
    private String strCode;
    
    @Override
    protected void decodeBody(byte[] byteArr) {
        IoBuffer buffer = IoBuffer.wrap(byteArr);
        try {
            // Each getString call consumes exactly 32 bytes, so the code string starts at offset
            // 32. If decoding fails, the error is logged and both fields keep their earlier
            // values; serviceID starts out empty.
            this.serviceID = buffer.getString(32, Conf.getCharsetDecoder());
            this.strCode = buffer.getString(32, Conf.getCharsetDecoder());
        }
        catch (CharacterCodingException e) {
            LOGGER.error("serviceID or strCode decode error", e);
        }
    }
    
    @Override
    protected byte[] encodeBody() {
        return new byte[0];
    }

    @Override
    public String getMessage() {
        return null;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getStrCode() {
        return strCode;
    }

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }


}
