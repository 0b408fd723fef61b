/*
 * Groups the nodes of one external domain for JAXB binding: a Content root holds the domain code
 * and an ExDomainNodeList wrapper. Each ExDomainNodeInfo child inside that wrapper unmarshals to
 * an ExDomainNodeInfo object.
 */
package com.huawei.pcg.dao.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/** 
 * 外域节点信息列表
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "Content")
public class ExDomainNodeInfoListBean
{
    @XmlElement(
            name = "ExDomainCode")
    private String exDomainCode;
    
    /**
     * The wrapper element encloses the entries, so the XML nests as ExDomainNodeList around
     * repeated ExDomainNodeInfo elements. The getter hands out this same list object, so changes a
     * caller makes to it show up in this bean.
     */
    @XmlElementWrapper(
            name = "ExDomainNodeList")
    @XmlElements(
            {@XmlElement(
                    name = "ExDomainNodeInfo",
                    type = ExDomainNodeInfo.class) })
    private List<ExDomainNodeInfo> exDomainNodeList;
    
    public String getExDomainCode()
    {
        return exDomainCode;
    }
    
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }
    
    public List<ExDomainNodeInfo> getExDomainNodeList()
    {
        return exDomainNodeList;
    }
    
    public void setExDomainNodeList(List<ExDomainNodeInfo> exDomainNodeList)
    {
        this.exDomainNodeList = exDomainNodeList;
    }
    
}
