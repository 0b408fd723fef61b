/*
 * Holds one domain's protocol setting: a row id, a protocol type number and the connecting domain
 * code, with plain accessors and a toString that prints all three.
 */
package com.huawei.pcg.dao.bean;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DomainProtocolInfo implements Serializable {

    /**
     * Fixed at 1L, so serialization compatibility is decided by this value rather than one
     * computed from the class members.
     */
    private static final long serialVersionUID = 1L;

    private int id;

    private int potocolType;

    private String connDomainCode;

    /**
     * Fields appear in append order, potocolType, connDomainCode, then id, after the class name
     * and hash prefix of ToStringBuilder's default style.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("potocolType", potocolType).append("connDomainCode", connDomainCode)
                .append("id", id).toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPotocolType() {
        return potocolType;
    }

    public void setPotocolType(int potocolType) {
        this.potocolType = potocolType;
    }

    public String getConnDomainCode() {
        return connDomainCode;
    }

    public void setConnDomainCode(String connDomainCode) {
        this.connDomainCode = connDomainCode;
    }

}
