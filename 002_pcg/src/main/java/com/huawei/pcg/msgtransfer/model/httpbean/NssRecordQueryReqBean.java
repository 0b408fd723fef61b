/*
 * Holds the parameters of a record-list query for one camera in an external domain, plus a
 * business map and a SIP message sequence number that callers set separately. setRecordQueryData
 * fills most fields in one call: it stores the camera and domain codes, fixes the message type to
 * the record-list request constant, and copies the paging window out of a PagerModel.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.model.BaseBean;

import java.util.List;
import java.util.Map;

public class NssRecordQueryReqBean extends BaseBean{
	 private Map<String, List<String>> businessMap;
	 private int sipMsgSeq;
	 private String cameraCode;
	 private String externDoaminId;
	 private String msgType;
	 private int toIndex;
	 private int fromIndex;
	 private PagerModel pagerModel;
	 
	 /**
	  * The PagerModel must not be null, because its indexes are read directly. fromIndex and
	  * toIndex are copied as ints at call time, so later changes to the same PagerModel show
	  * through getPagerModel but not in these two fields.
	  */
	 public void setRecordQueryData(String camCode,String extDomainId,PagerModel pm)
	 {
		 setCameraCode(camCode);
		 setExternDoaminId(extDomainId);
		 setMsgType(String.valueOf(NssMsgType.NSS_GET_RECORD_LIST_REQ));
		 setFromIndex(pm.getFromIndex());
		 setToIndex(pm.getToIndex());
		 setPagerModel(pm);
	 }

	public Map<String, List<String>> getBusinessMap() {
		return businessMap;
	}

	public void setBusinessMap(Map<String, List<String>> businessMap) {
		this.businessMap = businessMap;
	}

	public int getSipMsgSeq() {
		return sipMsgSeq;
	}

	public void setSipMsgSeq(int sipMsgSeq) {
		this.sipMsgSeq = sipMsgSeq;
	}

	public String getCameraCode() {
		return cameraCode;
	}

	public void setCameraCode(String cameraCode) {
		this.cameraCode = cameraCode;
	}

	public String getExternDoaminId() {
		return externDoaminId;
	}

	public void setExternDoaminId(String externDoaminId) {
		this.externDoaminId = externDoaminId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}


	public int getToIndex() {
		return toIndex;
	}


	public void setToIndex(int toIndex) {
		this.toIndex = toIndex;
	}


	public int getFromIndex() {
		return fromIndex;
	}


	public void setFromIndex(int fromIndex) {
		this.fromIndex = fromIndex;
	}

	public PagerModel getPagerModel()
	{
		return pagerModel;
	}

	public void setPagerModel(PagerModel pagerModel)
	{
		this.pagerModel = pagerModel;
	}
	 
}
