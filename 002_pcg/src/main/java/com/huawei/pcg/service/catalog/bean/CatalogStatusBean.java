/*
 * Groups shared devices into three lists by the change they need: turn on, turn off, or update.
 * Each list starts empty, and the getters return the stored lists so callers can fill them in
 * place.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog status information
 * 
 */
public class CatalogStatusBean {

    /**
     * Device that need to turn on
     */
    private List<ShareDevInfoBean> updateOnList = new ArrayList<ShareDevInfoBean>();

    /**
     * Device that need to turn off
     */
    private List<ShareDevInfoBean> updateOffList = new ArrayList<ShareDevInfoBean>();

    /**
     * Device that need to be updated
     */
    private List<ShareDevInfoBean> updateGisList = new ArrayList<ShareDevInfoBean>();

    /**
     * Returns the live list rather than a copy. It is null only if a setter was given null.
     */
    public List<ShareDevInfoBean> getUpdateOnList() {
        return this.updateOnList;
    }

    public void setUpdateOnList(List<ShareDevInfoBean> updateOnList) {
        this.updateOnList = updateOnList;
    }

    public List<ShareDevInfoBean> getUpdateOffList() {
        return this.updateOffList;
    }

    public void setUpdateOffList(List<ShareDevInfoBean> updateOffList) {
        this.updateOffList = updateOffList;
    }

    public List<ShareDevInfoBean> getUpdateGisList() {
        return this.updateGisList;
    }

    public void setUpdateGisList(List<ShareDevInfoBean> updateGisList) {
        this.updateGisList = updateGisList;
    }

}
