/*
 * Decodes an incoming NSS request body laid out as a 32-byte service ID followed by two address
 * pairs, video first and then audio, each built from two 4-byte integers. Encoding yields an empty
 * byte array, and getMessage returns null.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.logger.MyLogger;

import java.nio.charset.CharacterCodingException;

import org.apache.mina.core.buffer.IoBuffer;

public class StreamConfirmReq extends NssMessage {

	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private String serviceID;
	
	// 源地址
	private AddrInfoBean  srcVideoIPPort;
	
	private AddrInfoBean  srcAudioIPPort;
	
	@Override
	public void decodeBody(byte[] byteArr) {
		IoBuffer buffer = IoBuffer.wrap(byteArr);
		try {
			this.serviceID = buffer.getString(32, Conf.getCharsetDecoder());
		}
		catch (CharacterCodingException e) {
			LOGGER.error("serviceID or strCode decode error", e);
			// On a decode failure the service ID becomes null and the position is forced to 32.
			// This way the four integers that follow are still read from their fixed offsets.
			this.serviceID = null;
			buffer.limit(byteArr.length);
			buffer.position(32);
		}
		// The body is read as 32 + 16 = 48 bytes in total, and a shorter body makes getInt throw.
		this.srcVideoIPPort=new AddrInfoBean(buffer.getInt(),buffer.getInt());
		this.srcAudioIPPort=new AddrInfoBean(buffer.getInt(),buffer.getInt());
	}

	@Override
	protected byte[] encodeBody() {
		IoBuffer buffer = IoBuffer.allocate(0);
		return buffer.array();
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

	/**
	 * @return the srcVideoIPPort
	 */
	public AddrInfoBean getSrcVideoIPPort() {
		return srcVideoIPPort;
	}

	/**
	 * @param srcVideoIPPort the srcVideoIPPort to set
	 */
	public void setSrcVideoIPPort(AddrInfoBean srcVideoIPPort) {
		this.srcVideoIPPort = srcVideoIPPort;
	}

	/**
	 * @return the srcAudioIPPort
	 */
	public AddrInfoBean getSrcAudioIPPort() {
		return srcAudioIPPort;
	}

	/**
	 * @param srcAudioIPPort the srcAudioIPPort to set
	 */
	public void setSrcAudioIPPort(AddrInfoBean srcAudioIPPort) {
		this.srcAudioIPPort = srcAudioIPPort;
	}

}
