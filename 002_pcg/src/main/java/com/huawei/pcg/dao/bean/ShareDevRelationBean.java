/*
 * Holds one relation between a device shared with an external domain and the device and domain it
 * came from, and is serializable. copyShareDevInfo fills it from a ShareDevInfoBean, and
 * getShareResRelationRspElement writes the device ID and origin codes into a dom4j XML response.
 * The accessors store and return values as given, with no checks.
 */
package com.huawei.pcg.dao.bean;

import com.huawei.pcg.common.util.StringUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class ShareDevRelationBean implements Serializable
{
    
    /**
     * Fixed serialization version id for this bean.
     */
    private static final long serialVersionUID = 1L;
    
    private Integer id;
    
    /**
     * Filled from ShareDevInfoBean.getMainDevCode() in copyShareDevInfo; it is not written to the
     * XML response.
     */
    private String originMainDevCode;
    
    private String originDevCode;
    
    private String originDomainCode;
    
    private String deviceID;
    
    private String exDomainCode;
    
    private String deviceType;
    
    /**
     * @return the id
     */
    public Integer getId()
    {
        return id;
    }
    
    /**
     * @param id
     *            the id to set
     */
    public void setId(Integer id)
    {
        this.id = id;
    }
    
    /**
     * @return the originMainDevCode
     */
    public String getOriginMainDevCode()
    {
        return originMainDevCode;
    }
    
    /**
     * @param originMainDevCode
     *            the originMainDevCode to set
     */
    public void setOriginMainDevCode(String originMainDevCode)
    {
        this.originMainDevCode = originMainDevCode;
    }
    
    /**
     * @return the originDevCode
     */
    public String getOriginDevCode()
    {
        return originDevCode;
    }
    
    /**
     * @param originDevCode
     *            the originDevCode to set
     */
    public void setOriginDevCode(String originDevCode)
    {
        this.originDevCode = originDevCode;
    }
    
    /**
     * @return the originDomainCode
     */
    public String getOriginDomainCode()
    {
        return originDomainCode;
    }
    
    /**
     * @param originDomainCode
     *            the originDomainCode to set
     */
    public void setOriginDomainCode(String originDomainCode)
    {
        this.originDomainCode = originDomainCode;
    }
    
    /**
     * @return the deviceID
     */
    public String getDeviceID()
    {
        return deviceID;
    }
    
    /**
     * @param deviceID
     *            the deviceID to set
     */
    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }
    
    /**
     * @return the exDomainCode
     */
    public String getExDomainCode()
    {
        return exDomainCode;
    }
    
    /**
     * @param exDomainCode
     *            the exDomainCode to set
     */
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }
    
    /**
     * @return the deviceType
     */
    public String getDeviceType()
    {
        return deviceType;
    }
    
    /**
     * @param deviceType
     *            the deviceType to set
     */
    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }
    
    /**
     * @return the deleteOrCancelShareTime
     */
    public String getDeleteOrCancelShareTime()
    {
        return deleteOrCancelShareTime;
    }
    
    /**
     * @param deleteOrCancelShareTime
     *            the deleteOrCancelShareTime to set
     */
    public void setDeleteOrCancelShareTime(String deleteOrCancelShareTime)
    {
        this.deleteOrCancelShareTime = deleteOrCancelShareTime;
    }
    
    /**
     * Declared below its accessors. copyShareDevInfo does not set it and the XML builder does not
     * write it, so it only changes through its setter.
     */
    private String deleteOrCancelShareTime;
    
    
    /**
     * Returns nothing: it appends one ShareDevRelationInfo child to the given list element and
     * fills DeviceID, OriginDevCode and OriginDomainCode from this bean. A null devRelationList
     * throws NullPointerException.
     */
    public void getShareResRelationRspElement(Element devRelationList) {
        Element shareDevRelationE=devRelationList.addElement("ShareDevRelationInfo");
        // DeviceID text passes through StringUtil.processNullStrToEmpty, while the two origin
        // elements below are guarded with isNotEmpty checks.
        shareDevRelationE.addElement("DeviceID").addText(StringUtil.processNullStrToEmpty(this.getDeviceID()));
        // Both origin elements are created before their values are checked. They always appear in
        // the output, and only their text is conditional; for example, an empty origin domain code
        // gives an OriginDomainCode element with no text.
        Element originDevCodeE=shareDevRelationE.addElement("OriginDevCode");
        Element originDomainCodeE=shareDevRelationE.addElement("OriginDomainCode");
        if(StringUtils.isNotEmpty(this.getOriginDevCode())) {
            originDevCodeE.addText(this.getOriginDevCode());
        }
        if(StringUtils.isNotEmpty(this.getOriginDomainCode())) {
            originDomainCodeE.addText(this.getOriginDomainCode());
        }
        
    }
    
    /**
     * Copies six fields from shareDevInfo and leaves id and deleteOrCancelShareTime unchanged. A
     * null argument throws NullPointerException.
     */
    public void copyShareDevInfo(ShareDevInfoBean shareDevInfo) {
        this.setOriginMainDevCode(shareDevInfo.getMainDevCode());
        this.setOriginDevCode(shareDevInfo.getOriginDevCode());
        this.setOriginDomainCode(shareDevInfo.getOriginDomainCode());
        this.setDeviceID(shareDevInfo.getDeviceID());
        this.setExDomainCode(shareDevInfo.getExDomainCode());
        this.setDeviceType(shareDevInfo.getDeviceType());
    }
}
