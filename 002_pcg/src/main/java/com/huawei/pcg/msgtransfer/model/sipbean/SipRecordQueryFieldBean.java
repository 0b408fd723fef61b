/*
 * Describes one condition or the sort key of a record query. SipRecordQueryReqBean.buildNssXml
 * writes fieldName, fieldValue and queryMode into a QueryField element. For the order field it
 * writes only fieldName and orderMode.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

public class SipRecordQueryFieldBean extends BaseBean{
    private String fieldName;
    private String fieldValue;
    private String queryMode;
    private String orderMode;


    /**
     * Leaves all four fields null, for callers that fill them through setters.
     */
    public SipRecordQueryFieldBean() {
    }

    /**
     * Argument order is name, value, query mode, order mode. For an order-only entry, buildNssXml
     * never reads the value or the query mode.
     */
    public SipRecordQueryFieldBean(String fieldName, String fieldValue, String queryMode, String orderMode) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.queryMode = queryMode;
        this.orderMode = orderMode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    public String getOrderMode() {
        return orderMode;
    }

    public void setOrderMode(String orderMode) {
        this.orderMode = orderMode;
    }
}
