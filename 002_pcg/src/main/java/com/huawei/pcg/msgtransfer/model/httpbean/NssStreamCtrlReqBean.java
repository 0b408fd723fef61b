/*
 * Carries a stream control request for an existing session: a sequence, the external domain code,
 * service and session IDs, a control code, and a play position and rate. Each value is only stored
 * and returned, with no checks or conversions between fields.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

/**
 * 码流控制请求
 * 
 */
public class NssStreamCtrlReqBean extends BaseBean
{    
	/**
	 * Held as a String here, while the other request beans in this package hold their sequence
	 * numbers as int.
	 */
	private String msgSeq;
	
	private String externDoaminCode;
	
	private String serviceID;
	
	private String sessionId;
	
	private String controlCode;

	/**
	 * 播放位置
	 */
	private String playTime;
	
	/**
	 * 倍数
	 */
	private String playRate;
	
	/**
	 * 是否是IVS平台
	 */
	private int isIvsPlat;
	
	/**
	 * Held as a double next to the String playRate, and nothing here keeps the two in step, so
	 * setting one leaves the other as it was.
	 */
	private double sipScale;

	public String getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(String msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getExternDoaminCode() {
		return externDoaminCode;
	}

	public void setExternDoaminCode(String externDoaminCode) {
		this.externDoaminCode = externDoaminCode;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getControlCode() {
		return controlCode;
	}

	public void setControlCode(String controlCode) {
		this.controlCode = controlCode;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getPlayRate() {
		return playRate;
	}

	public void setPlayRate(String playRate) {
		this.playRate = playRate;
	}

	public int getIsIvsPlat() {
		return isIvsPlat;
	}

	public void setIsIvsPlat(int isIvsPlat) {
		this.isIvsPlat = isIvsPlat;
	}

	public double getSipScale() {
		return sipScale;
	}

	public void setSipScale(double sipScale) {
		this.sipScale = sipScale;
	}
	
}
