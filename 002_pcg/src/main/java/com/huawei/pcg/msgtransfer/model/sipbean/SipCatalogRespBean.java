/*
 * Holds one catalog response: the catalog entries in catalogList, plus the counts, result code and
 * domain identifiers that travel with them. All members are plain getters and setters with no
 * logic between them, on top of CatalogSuperBean.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.msgtransfer.model.superbean.CatalogSuperBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;

import java.util.LinkedList;
import java.util.List;

public class SipCatalogRespBean extends CatalogSuperBean{
    private String domainExtCode;
    /**
     * Starts as an empty LinkedList, so callers can add entries before any setter runs.
     * setCatalogList swaps in a different instance, so anyone still holding the old list no longer
     * sees this bean's entries.
     */
    private List<CatalogSingleBean> catalogList = new LinkedList<CatalogSingleBean>();
    /**
     * 结果
     */
    private String resultCode;
    /**
     * currNum and sumNum are primitive ints and read 0 until set.
     */
    private int currNum;
    private int sumNum;
    private int externDomainId;
    private String camNum;


    public String getDomainExtCode() {
        return domainExtCode;
    }

    public void setDomainExtCode(String domainExtCode) {
        this.domainExtCode = domainExtCode;
    }

    public List<CatalogSingleBean> getCatalogList() {
        // Returns the stored list itself, so a caller's changes to it change this bean.
        return catalogList;
    }

    public void setCatalogList(List<CatalogSingleBean> catalogList) {
        this.catalogList = catalogList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public int getCurrNum() {
        return currNum;
    }

    public void setCurrNum(int currNum) {
        this.currNum = currNum;
    }

    public int getSumNum() {
        return sumNum;
    }

    public void setSumNum(int sumNum) {
        this.sumNum = sumNum;
    }

    public int getExternDomainId() {
        return externDomainId;
    }

    public void setExternDomainId(int externDomainId) {
        this.externDomainId = externDomainId;
    }

    public String getCamNum() {
        return camNum;
    }

    public void setCamNum(String camNum) {
        this.camNum = camNum;
    }



}
