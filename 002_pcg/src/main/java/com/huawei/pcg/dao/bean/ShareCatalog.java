/*
 * JAXB root element "Content" for a shared-catalog result. It carries paging info, a device type,
 * external domain info, and two device lists: devices added to the share and devices removed from
 * it. Binding is by field, so XML names come from the annotations and not from the accessor names.
 * Each list sits inside its own wrapper element (AddShareDevList, DelShareDevList) and holds
 * repeated ShareDevInfo children mapped to ShareDevInfoBean. A newly constructed instance starts
 * with both lists empty rather than null, but the setters store whatever they are given, including
 * null.
 */
package com.huawei.pcg.dao.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 共享目录查询结果VO
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class ShareCatalog {

    /**
     * pageInfo
     */
    @XmlElement(name = "PageInfo")
    private ShareCatalogPageInfo pageInfo;

    /**
     * devType
     */
    @XmlElement(name = "DevType")
    private String devType;
    
    /**
     * exDomainCode
     */
    @XmlElement(name = "ExDomainInfo")
    private ExDomainInfo exDomainCode;

    /**
     * 新增共享设备列表
     */
    @XmlElementWrapper(name = "AddShareDevList")
    @XmlElements({@XmlElement(name = "ShareDevInfo", type = ShareDevInfoBean.class)})
    private List<ShareDevInfoBean> addShareDevList = new ArrayList<ShareDevInfoBean>();

    /**
     * 删除共享设备列表
     */
    @XmlElementWrapper(name = "DelShareDevList")
    @XmlElements({@XmlElement(name = "ShareDevInfo", type = ShareDevInfoBean.class)})
    private List<ShareDevInfoBean> delShareDevList = new ArrayList<ShareDevInfoBean>();

    
    /**
     * 删除列表
     * @return
     */
    public List<ShareDevInfoBean> getDelShareDevList() {
        // Returns the held list itself, so adding or removing items through the result changes
        // this object's content.
        return delShareDevList;
    }

    /**
     * 设置设备删除列表
     * @param delShareDevList
     */
    public void setDelShareDevList(List<ShareDevInfoBean> delShareDevList) {
        // Replaces the list reference outright; a null argument makes later getters return null
        // instead of an empty list.
        this.delShareDevList = delShareDevList;
    }

    /**
     * 设备增加列表
     * @return
     */
    public List<ShareDevInfoBean> getAddShareDevList() {
        // Like the delete list, this returns the live list, so changes made by the caller are seen
        // by marshalling.
        return addShareDevList;
    }

    /**
     * 设置设备增加列表
     * @param addShareDevList
     */
    public void setAddShareDevList(List<ShareDevInfoBean> addShareDevList) {
        this.addShareDevList = addShareDevList;
    }

    /**
     * 
     * @param exDomainCode 设置外域信息
     */
    public void setExDomainCode(ExDomainInfo exDomainCode) {
        // Despite the name, this stores a whole ExDomainInfo object, which is bound to the
        // ExDomainInfo element and not to a plain code string.
        this.exDomainCode = exDomainCode;
    }
    
    /**
     * 
     * @return 返回外域信息
     */
    public ExDomainInfo getExDomainCode() {
        return exDomainCode;
    }

    /**
     * 
     * @return 返回页面信息数据
     */
    public ShareCatalogPageInfo getPageInfo() {
        // Null unless a PageInfo element was unmarshalled or the setter was called.
        return pageInfo;
    }

    /**
     * 
     * @param pageInfo 设置页面信息
     */
    public void setPageInfo(ShareCatalogPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * 设备类型
     * @return
     */
    public String getDevType() {
        return devType;
    }

    /**
     * 设置设备类型
     * @param devType
     */
    public void setDevType(String devType) {
        this.devType = devType;
    }

}
