/*
 * Holds a remote recording request, mostly filled by parseNssXml from an NSS XML message. That
 * method reads a CameraCode element of the form code#domainId and splits it into the camera code
 * and the numeric domain id. For message type 1285 it also reads RecordTime, and for every type it
 * reads the optional UserID, UserDomain and RecordMethod elements. The parsed values are assigned
 * only after parsing finishes. The fields externDomainCode, msgSeq, sipMsgSeq and recordType are
 * not touched by the parser and are set by callers.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.model.BaseBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * NSS 远程录像请求消息
 *
 */
public class NssHandleRecordReqBean extends BaseBean {
	private static final MyLogger LOGGER = MyLogger.getLogger();
	
	private String externDomainCode;

	private String cameraCode;

	private String msgSeq;

	private int sipMsgSeq;

	private String recordType;

	private int exdomainId;
	
	private String recordMethod;
	
	private String userDomain;
	
	private String userId;
	
	private String recordTime;

	public String getExternDomainCode() {
		return externDomainCode;
	}

	public void setExternDomainCode(String externDomainCode) {
		this.externDomainCode = externDomainCode;
	}

	public String getCameraCode() {
		return cameraCode;
	}

	public void setCameraCode(String cameraCode) {
		this.cameraCode = cameraCode;
	}

	public String getMsgSeq() {
		return msgSeq;
	}

	public void setMsgSeq(String msgSeq) {
		this.msgSeq = msgSeq;
	}

	public int getSipMsgSeq() {
		return sipMsgSeq;
	}

	public void setSipMsgSeq(int sipMsgSeq) {
		this.sipMsgSeq = sipMsgSeq;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	@Override
	public String toString() {
		return super.toString(this);
	}

	public int getExdomainId() {
		return exdomainId;
	}

	public void setExdomainId(int exdomainId) {
		this.exdomainId = exdomainId;
	}

	public String getRecordMethod() {
		return recordMethod;
	}

	public void setRecordMethod(String recordMethod) {
		this.recordMethod = recordMethod;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	/**
	 * 解析XML字符串
	 * 
	 * @param xmlMsg
	 * @param nssMsgType 
	 * @throws EIVSException
	 */
	public void parseNssXml(String xmlMsg, short nssMsgType) throws EIVSException {
		// Optional elements that are absent leave these defaults, so a missing UserID stores an
		// empty user id and a missing RecordTime stores an empty time.
		String cameraCode = "";
		int domainId = 0;
		String userId = "";
		String userDomain = "";
		String recordMethod="";
		String recordTime="";
		try {
			Document doc = SecurityDocumentHelper.parseText(xmlMsg);
			Element content = doc.getRootElement();
			cameraCode = content.element("CameraCode").getTextTrim();
			// "CAM1#3" gives camera code "CAM1" and domain id 3. A value without '#' throws
			// ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException. A
			// missing CameraCode element throws NullPointerException. None of these is caught
			// here.
			String[] code = cameraCode.split("#");
			cameraCode = code[0];
			domainId = Integer.parseInt(code[1].trim());
			// Only message type 1285 reads RecordTime. For other types the record time stays empty
			// even when the element is present.
			if(1285 == nssMsgType) {
				Element recordTimeNode =content.element("RecordTime"); 
				if(null!=recordTimeNode){
					recordTime = recordTimeNode.getTextTrim();
				}
			 }
			Element userIdNode = content.element("UserID");
			if(null!=userIdNode){
				userId = userIdNode.getTextTrim();
			}
			Element userDomainNode = content.element("UserDomain");
			if(null!=userDomainNode){
				userDomain = userDomainNode.getTextTrim();
			}
			Element recordMethodNode = content.element("RecordMethod");
			if(null!=recordMethodNode){
				recordMethod = recordMethodNode.getTextTrim();
			}
		} catch (DocumentException e) {
			// Only XML parse failures are logged and wrapped as EIVSException with code 279139001.
			// The message includes the full input text.
			LOGGER.error("processRequest", String.valueOf(279139001),
					"xml parse error,xml =" + xmlMsg, e);
			throw new EIVSException("279139001", "xml parse error,xml =" + xmlMsg, e);
		}
		// The setters run only after the whole try block succeeds, so any exception leaves the
		// bean's earlier values unchanged.
		setCameraCode(cameraCode);
		setExdomainId(domainId);
		setRecordMethod(recordMethod);
		setUserId(userId);
		setUserDomain(userDomain);
		setRecordTime(recordTime);
	}

}
