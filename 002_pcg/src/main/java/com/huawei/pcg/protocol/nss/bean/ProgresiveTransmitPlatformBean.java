/*
 * JAXB mapping for a ProgresiveTransmitPlatform XML element that holds one integer flag, read from
 * IsSupportTransmit. If that child is absent, the field stays at 0.
 */
package com.huawei.pcg.protocol.nss.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ProgresiveTransmitPlatform")
public class ProgresiveTransmitPlatformBean {
	/*
	# 是否支持传输
	*/
	@XmlElement(name = "IsSupportTransmit")
	private int isSupportTransmit;
	
	public int getIsSupportTransmit() {
		return this.isSupportTransmit;
	}
	
	public void setIsSupportTransmit(int isSupportTransmit) {
		this.isSupportTransmit = isSupportTransmit;
	}
}
