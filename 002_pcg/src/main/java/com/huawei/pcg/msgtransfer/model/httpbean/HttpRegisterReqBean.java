/*
 * Carries the fields of a registration request: an external domain code, a user code in that
 * domain, and a message sequence kept as text. It has no logic beyond plain getters and setters.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.model.BaseBean;

public class HttpRegisterReqBean extends BaseBean
{
	private String exDomainCode;
	private String exdomainUserCode;
	private String msgSeq;
	
	public String getExDomainCode() {
		return exDomainCode;
	}
	public void setExDomainCode(String exDomainCode) {
		this.exDomainCode = exDomainCode;
	}
	
	public String getExdomainUserCode() {
		return exdomainUserCode;
	}
	public void setExdomainUserCode(String exdomainUserCode) {
		this.exdomainUserCode = exdomainUserCode;
	}
	public String getMsgSeq() {
		return msgSeq;
	}
	public void setMsgSeq(String msgSeq) {
		this.msgSeq = msgSeq;
	}
	
}
