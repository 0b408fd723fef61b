/*
 * Describes one share change for an external domain: the domain code, a share type and the devices
 * it covers. The two constants give the share type values that the field comment names.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog information<br>
 * 
 */
public class CatalogShareBean {

    /**
     * shareType is meant to hold CATALOG_ADD or CATALOG_DEL, but setShareType does not check it
     * against them.
     */
    public static final String CATALOG_ADD = "ADD";

    public static final String CATALOG_DEL = "DEL";

    /**
     * external domain number
     */
    private String exDomainCode;

    /**
     * ADD:add Device|DEL:delete Device
     */
    private String shareType;

    /**
     * shared Device List
     */
    private List<ShareDevInfoBean> shareDevList = new ArrayList<ShareDevInfoBean>();

    public String getExDomainCode() {
        return this.exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getShareType() {
        return this.shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * Returns the stored list itself, so callers can add devices in place. It starts empty and is
     * null only after setShareDevList(null).
     */
    public List<ShareDevInfoBean> getShareDevList() {
        return this.shareDevList;
    }

    public void setShareDevList(List<ShareDevInfoBean> shareDevList) {
        this.shareDevList = shareDevList;
    }

}
