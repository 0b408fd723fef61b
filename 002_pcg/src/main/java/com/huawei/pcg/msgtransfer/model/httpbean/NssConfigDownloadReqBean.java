/*
 * Holds the fields of a configuration download request: message type, an integer sequence number,
 * external domain, device and connection codes, a shared device record, a config type and a name.
 * It performs no parsing or encoding itself; callers fill and read it through the accessors.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.model.BaseBean;

public class NssConfigDownloadReqBean extends BaseBean {
	
	private static final MyLogger LOGGER = MyLogger.getLogger();
	private String msgType;

	private int msgSeq;

	private String exDomainCode;

	private String deviceCode;

	private String connCode;

	/**
	 * The setter stores the caller's ShareDevInfoBean object itself and the getter hands back that
	 * same object, so later changes to it by either side show through.
	 */
	private ShareDevInfoBean deviceInfo;
	private String configType;
	
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getConfigType()
	{
		return configType;
	}

	public void setConfigType(String configType)
	{
		this.configType = configType;
	}

	/**
	 * Static, so it returns the one logger the whole class shares, not one per request.
	 */
	public static MyLogger getLOGGER()
	{
		return LOGGER;
	}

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

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getConnCode() {
		return connCode;
	}

	public void setConnCode(String connCode) {
		this.connCode = connCode;
	}

	public ShareDevInfoBean getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(ShareDevInfoBean deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

}
