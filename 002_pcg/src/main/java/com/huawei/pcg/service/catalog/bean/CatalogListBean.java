/*
 * Holds one catalog list result as plain state: a list of catalog entries, one separate single
 * entry, a total count, a message sequence number, a resource code, an encoding type, an int
 * platform flag and domain protocol info. There is no logic, and each setter keeps the reference
 * it is given.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.dao.bean.DomainProtocolInfo;

import java.util.List;

/**
 * Catalog list
 *
 */
public class CatalogListBean {

    /**
     * Kept beside catalogList, but nothing here ties the two together, so callers decide which one
     * is filled.
     */
    private CatalogSingleBean catalogSingleBean;

    private List<CatalogSingleBean> catalogList;

    /**
     * sumNum is set on its own, and nothing here keeps it equal to the size of catalogList.
     */
    private int sumNum;

    private int msgSeq;

    private String resourceCode;

    private String encodeType;

    /**
     * isIvsPlat is an int, not a boolean; this class gives its values no meaning and it defaults
     * to 0.
     */
    private int isIvsPlat;

    private DomainProtocolInfo domainProtocolInfo;

    public List<CatalogSingleBean> getCatalogList() {
        return this.catalogList;
    }

    public void setCatalogList(List<CatalogSingleBean> catalogList) {
        this.catalogList = catalogList;
    }

    public int getSumNum() {
        return this.sumNum;
    }

    public void setSumNum(int sumNum) {
        this.sumNum = sumNum;
    }

    public int getMsgSeq() {
        return this.msgSeq;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getResourceCode() {
        return this.resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getEncodeType() {
        return this.encodeType;
    }

    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    public int getIsIvsPlat() {
        return this.isIvsPlat;
    }

    public void setIsIvsPlat(int isIvsPlat) {
        this.isIvsPlat = isIvsPlat;
    }

    public DomainProtocolInfo getDomainProtocolInfo() {
        return this.domainProtocolInfo;
    }

    public void setDomainProtocolInfo(DomainProtocolInfo domainProtocolInfo) {
        this.domainProtocolInfo = domainProtocolInfo;
    }

    public CatalogSingleBean getCatalogSingleBean() {
        return this.catalogSingleBean;
    }

    public void setCatalogSingleBean(CatalogSingleBean catalogSingleBean) {
        this.catalogSingleBean = catalogSingleBean;
    }

}
