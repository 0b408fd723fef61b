/*
 * Holds the fields of a guard request: message type, an integer sequence, a separate SIP sequence,
 * the external domain code, an alarm source code with its type, an integer guard flag and a
 * numeric domain id. It has no logic, so callers must fill every field they rely on.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

public class NssGuardReqBean extends BaseBean {

	private String msgType;

	private int msgSeq;

	private String exDomainCode;

	private String alarmInCode;
	
	private int sipMsgSeq;

	private String alarmInType;

	private int isGuard;

	/**
	 * Stored apart from exDomainCode. Nothing in this class derives one from the other, so callers
	 * must set both.
	 */
	private int exdomainId;

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(int msgSeq) {
		this.msgSeq = msgSeq;
	}

	public String getExDomainCode() {
		return exDomainCode;
	}

	public void setExDomainCode(String exDomainCode) {
		this.exDomainCode = exDomainCode;
	}

	public String getAlarmInCode() {
		return alarmInCode;
	}

	public void setAlarmInCode(String alarmInCode) {
		this.alarmInCode = alarmInCode;
	}

	public int getSipMsgSeq() {
		return sipMsgSeq;
	}

	public void setSipMsgSeq(int sipMsgSeq) {
		this.sipMsgSeq = sipMsgSeq;
	}

	public String getAlarmInType() {
		return alarmInType;
	}

	public void setAlarmInType(String alarmInType) {
		this.alarmInType = alarmInType;
	}

	public int getIsGuard() {
		return isGuard;
	}

	public void setIsGuard(int isGuard) {
		this.isGuard = isGuard;
	}

	public int getExdomainId() {
		return exdomainId;
	}

	public void setExdomainId(int exdomainId) {
		this.exdomainId = exdomainId;
	}
}
