/*
 * Turns a record query received over SIP into the XML request body sent onward. buildBasicFileds
 * takes CmdType and SN from the incoming root and sets a default page range. The caller then
 * supplies domainCode, the query fields and an optional order field, and buildNssXml serializes
 * them into a Content document. buildBasicFileds has to run first; otherwise fromIndex and toIndex
 * are still 0 when the page range is written.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.model.BaseBean;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SipRecordQueryReqBean extends BaseBean{
    /**
     * 请求命令
     */
    private String cmdType;
    /**
     * 命令序号
     */
    private int sn;
    /**
     * 起始索引
     */
    private int fromIndex;
    /**
     * 结束索引
     */
    private int toIndex;

    private List<SipRecordQueryFieldBean> fieldList;
    private SipRecordQueryFieldBean orderField;
    /**
     * 外域编码
     */
    private String domainExtCode;
    /**
     * 域号
     */
    private String domainCode;
    /**
     * 模糊查询标志
     */
    private int indistinctQuery;

    /**
     * 从SIP消息中读取CmdType和SN，并设置默认分页范围
     * @param sipRoot SIP消息根节点
     */
    public void buildBasicFileds(Element sipRoot){
        // CmdType is copied as trimmed text. SN must be present and parse as an int; otherwise
        // parseInt throws and the page defaults below are never set.
        this.setCmdType(sipRoot.elementTextTrim("CmdType"));
        this.setSn(Integer.parseInt(sipRoot.elementTextTrim("SN")));
        this.setFromIndex(1);
        // 64*1024 = 65536, so the default window covers items 1 through 65536.
        this.setToIndex(64*1024);
    }

    public String buildNssXml(){
        Document document = DocumentHelper.createDocument();
        Element rootEl = document.addElement("Content");
        // LoginID is always the fixed text PCG, whatever the bean holds.
        rootEl.addElement("LoginInfo").addElement("LoginID").setText("PCG");
        rootEl.addElement("DomainCode").setText(this.getDomainCode());

        Element pageInfoEl = rootEl.addElement("PageInfo");
        pageInfoEl.addElement("FromIndex").setText(this.getFromIndex()+"");
        pageInfoEl.addElement("ToIndex").setText(this.getToIndex()+"");
        // QueryCond sits inside PageInfo, not directly under Content.
        Element queryCondEl = pageInfoEl.addElement("QueryCond");
        // fieldList must be set before this call: a null list throws NullPointerException, while
        // an empty list leaves QueryCond with no children. Each field's orderMode is ignored here.
        for(SipRecordQueryFieldBean queryField : this.getFieldList()){
            Element queryFieldEl = queryCondEl.addElement("QueryField");
            queryFieldEl.addElement("Field").setText(queryField.getFieldName());
            queryFieldEl.addElement("Value").setText(queryField.getFieldValue());
            queryFieldEl.addElement("QueryType").setText(queryField.getQueryMode());
        }
        SipRecordQueryFieldBean queryOrderField = this.getOrderField();
        // OrderCond is written only when an order field is set, again inside PageInfo, and it uses
        // only that field's name and order mode.
        if(null != queryOrderField){
            Element orderCondEl = pageInfoEl.addElement("OrderCond");
            orderCondEl.addElement("OrderField").setText(queryOrderField.getFieldName());
            orderCondEl.addElement("Order").setText(queryOrderField.getOrderMode());
        }
        return document.asXML();
    }

    /**
     * 请求命令
     */
    public String getCmdType() {
        return cmdType;
    }
    /**
     * 请求命令
     */
    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }
    /**
     * 命令序号
     */
    public int getSn() {
        return sn;
    }
    /**
     * 命令序号
     */
    public void setSn(int sn) {
        this.sn = sn;
    }
    /**
     * 起始索引
     */
    public int getFromIndex() {
        return fromIndex;
    }
    /**
     * 起始索引
     */
    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }
    /**
     * 结束索引
     */
    public int getToIndex() {
        return toIndex;
    }
    /**
     * 结束索引
     */
    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    /**
     * Returns the stored list itself, so buildNssXml sees any change the caller makes to it
     * afterward.
     */
    public List<SipRecordQueryFieldBean> getFieldList() {
        return fieldList;
    }

    public void setFieldList(
            List<SipRecordQueryFieldBean> fieldList) {
        this.fieldList = fieldList;
    }

    public SipRecordQueryFieldBean getOrderField() {
        return orderField;
    }

    public void setOrderField(SipRecordQueryFieldBean orderField) {
        this.orderField = orderField;
    }


    public String getDomainExtCode() {
        return domainExtCode;
    }

    public void setDomainExtCode(String domainExtCode) {
        this.domainExtCode = domainExtCode;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public int getIndistinctQuery() {
        return indistinctQuery;
    }

    public void setIndistinctQuery(int indistinctQuery) {
        this.indistinctQuery = indistinctQuery;
    }

}
