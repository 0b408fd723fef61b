package com.huawei.pcg.protocol.sip.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Query元素 <xs:complexType name="DoQuery"> <xs:sequence> <xs:element
 * name="Variable" type="com:cmd_Variable_type"/> <xs:element name="Privilege"
 * type="com:cmd_Privilege_type"/> <xs:element name="FileType"
 * type="com:cmd_FileType_type"/> <xs:element name="MaxFileNum" minOccurs="0"
 * type="com:cmd_MaxFileNum_type"/> <xs:element name="BeginTime" minOccurs="0"
 * type="ccom:cmd_BeginTime_type"/> <xs:element name="EndTime" minOccurs="0"
 * type="com:cmd_EndTime_type"/> </xs:sequence> </xs:complexType>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Query")
public class DoQuery {
	@XmlElement(name = "Variable")
	String variable;// Variable 变量(属性)

	@XmlElement(name = "Privilege")
	String privilege;// 输入参数 用于在出现跳转时判断是否允许跳转，同时也影响跳转前后两个会话的变量状况。跳转时子会话返回的结果为跳转前的会话权限。

	@XmlElement(name = "FileType")
	String fileType;

	@XmlElement(name = "MaxFileNum")
	String maxFileNum;

	@XmlElement(name = "BeginTime")
	String beginTime;

	@XmlElement(name = "EndTime")
	String endTime;

	@XmlElement(name = "MaxBitrate")
	String maxBitrate;

	/**
	 * Getter method
	 * @return the maxBitrate
	 */
	public String getMaxBitrate() {
		return maxBitrate;
	}

	/**
	 * @param maxBitrate
	 *            the maxBitrate to set
	 */
	public void setMaxBitrate(String maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	/**
	 * Getter method
	 * @return the fileType
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * Setter method
	 * @param fileType
	 *            the fileType to set
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Getter method
	 * @return the maxFileNum
	 */
	public String getMaxFileNum() {
		return maxFileNum;
	}

	/**
	 * Setter method
	 * @param maxFileNum
	 *            the maxFileNum to set
	 */
	public void setMaxFileNum(String maxFileNum) {
		this.maxFileNum = maxFileNum;
	}

	/**
	 * Getter method
	 * @return the beginTime
	 */
	public String getBeginTime() {
		return beginTime;
	}

	/**
	 * Setter method
	 * @param beginTime
	 *            the beginTime to set
	 */
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * Getter method
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * Setter method
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Getter method
	 * @return the variable
	 */
	public String getVariable() {
		return variable;
	}

	/**
	 * Setter method
	 * @param variable
	 *            the variable to set
	 */
	public void setVariable(String variable) {
		this.variable = variable;
	}

	/**
	 * Getter method
	 * @return the privilege
	 */
	public String getPrivilege() {
		return privilege;
	}

	/**
	 * Setter method
	 * @param privilege
	 *            the privilege to set
	 */
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public static interface VARIABLE {
		public static final String CATALOG = "Catalog";
		public static final String DEVICEINFO = "DeviceInfo";
		public static final String DEVICESTATUS = "DeviceStatus";
		public static final String BITRATE = "BitRate";
		public static final String BANDWIDTH = "BandWidth";
		public static final String FILELIST = "FileList";
	}
}
