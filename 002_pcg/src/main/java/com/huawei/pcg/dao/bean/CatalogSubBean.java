/*
 * Holds one catalog subscription row, bound by JAXB to the CatalogSubscribeInfo element, and
 * writes itself into a dom4j element for outgoing catalog XML. With FIELD access, fields without
 * @XmlElement, such as exDomainCode and sessionId, are still bound under their own field names.
 * buildNssXml does not read locDevCode. It derives the code it sends from deviceID, exDomainCode
 * and externDomainId.
 */
package com.huawei.pcg.dao.bean;

import com.huawei.pcg.common.util.ShareDevUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.dom4j.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CatalogSubscribeInfo")
public class CatalogSubBean extends SuperBean {

    /**
     * 记录ID
     */
    private int id;

    /**
     * 外域表主键ID
     */
    private int externDomainId;

    /**
     * 外域编码
     */
    private String exDomainCode;

    /**
     * 本域对端设备编码
     */
    private String deviceID;

    /**
     * 本域对端设备编码
     */
    @XmlElement(name = "LocalDevCode")
    private String locDevCode;

    /**
     * 订阅开始时间
     */
    @XmlElement(name = "StartTime")
    private String startTime;

    /**
     * 订阅结束时间
     */
    @XmlElement(name = "EndTime")
    private String endTime;

    /**
     * 设备方向
     */
    @XmlElement(name = "Direct")
    private int direct;

    /**
     * 是否取消订阅
     */
    @XmlElement(name = "IsCancel")
    private String isCancel;

    /**
     * 本域域编码
     */
    private String connDomainCode;
    
    /**
     * 过期时间
     */
    private String expiresTime;
    
    /**
     * 会话ID
     */
    private String sessionId;
    
    /**
     * 最后更新时间
     */
    private long lastUpdateTime = System.currentTimeMillis();
    
    /**
     * 构建目录信息
     * @param infoElement 目录节点
     */
    public void buildNssXml(Element infoElement) {
        // If deviceID equals exDomainCode, that ID is sent unchanged; otherwise
        // ShareDevUtil.bulidLocalDevCode combines deviceID with the numeric externDomainId.
        // exDomainCode must be set before this call, because equals is invoked on it and a null
        // value throws NullPointerException.
        String localDevCode = getExDomainCode().equals(getDeviceID()) ? getDeviceID()
                : ShareDevUtil.bulidLocalDevCode(getDeviceID(), getExternDomainId());

        // Children are appended in call order, so the output reads LocalDevCode, Direct,
        // StartTime, EndTime; isCancel is not written here.
        infoElement.addElement("LocalDevCode").addText(localDevCode);
        // Concatenating with an empty string turns the int into decimal text, for example 1
        // becomes "1".
        infoElement.addElement("Direct").addText(this.getDirect() + "");
        // Both times pass through StringUtil.processNullStrToEmpty before addText, unlike
        // LocalDevCode and Direct, which are added directly.
        infoElement.addElement("StartTime").addText(StringUtil.processNullStrToEmpty(this.getStartTime()));
        infoElement.addElement("EndTime").addText(StringUtil.processNullStrToEmpty(this.getEndTime()));
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getExternDomainId() {
		return externDomainId;
	}

	public void setExternDomainId(int externDomainId) {
		this.externDomainId = externDomainId;
	}

	public String getExDomainCode() {
		return exDomainCode;
	}

	public void setExDomainCode(String exDomainCode) {
		this.exDomainCode = exDomainCode;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getLocDevCode() {
		return locDevCode;
	}

	public void setLocDevCode(String locDevCode) {
		this.locDevCode = locDevCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getIsCancel() {
		return isCancel;
	}

	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}

	public String getConnDomainCode() {
		return connDomainCode;
	}

	public void setConnDomainCode(String connDomainCode) {
		this.connDomainCode = connDomainCode;
	}

	public String getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(String expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Unless set, this is the bean's creation time in epoch milliseconds, taken by the field
	 * initialiser.
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
