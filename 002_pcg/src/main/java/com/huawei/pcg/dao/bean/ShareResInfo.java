/*
 * Carries the fields of one shared-resource query or record. setShareQueryData sets the four
 * values a query needs in one call, and toString prints most fields for logging. The numeric and
 * boolean fields default to 0 or false when unset, and the String and list fields default to null.
 */
package com.huawei.pcg.dao.bean;

import java.util.List;

public class ShareResInfo {


	private long id;
	private long resID;
	private String resCode;
	private String resType;
	private List<String> devTypeList;
	private boolean exdomain;
	private String parentCode;
	private int direct;
	private String lodomainCode;
	private String exdomainCoded;

	/**
	 * Sets exdomainCoded, resCode (from the device ID), direct and resType, and leaves every other
	 * field unchanged.
	 */
	public void setShareQueryData(String exdomainCodeParam,
			String deviceIdParam, int directParam, String resTypeParam) {
		setExdomainCoded(exdomainCodeParam);
		setResCode(deviceIdParam);
		setDirect(directParam);
		setResType(resTypeParam);
	}

	@Override
	public String toString() {
		// Labels exdomainCoded as "exdomainCode" and exdomain as "isExdomain", and leaves out
		// resCode and devTypeList.
		return "ShareResInfo [direct=" + direct + ", exdomainCode="
				+ exdomainCoded + ", id=" + id + ", isExdomain=" + exdomain
				+ ", lodomainCode=" + lodomainCode + ", parentCode="
				+ parentCode + ", resID=" + resID + ", resType=" + resType
				+ "]";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getResID() {
		return resID;
	}

	public void setResID(long resID) {
		this.resID = resID;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public boolean isExdomain() {
		return exdomain;
	}

	public void setExdomain(boolean exdomain) {
		this.exdomain = exdomain;
	}
	
	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getLodomainCode() {
		return lodomainCode;
	}

	public void setLodomainCode(String lodomainCode) {
		this.lodomainCode = lodomainCode;
	}

	public String getExdomainCoded() {
		return exdomainCoded;
	}

	public void setExdomainCoded(String exdomainCoded) {
		this.exdomainCoded = exdomainCoded;
	}

    /**
     * @return the devTypeList
     */
    public List<String> getDevTypeList()
    {
        // Returns the stored list reference, which is null until setDevTypeList is called.
        return devTypeList;
    }

    /**
     * @param devTypeList the devTypeList to set
     */
    public void setDevTypeList(List<String> devTypeList)
    {
        this.devTypeList = devTypeList;
    }
	
}
