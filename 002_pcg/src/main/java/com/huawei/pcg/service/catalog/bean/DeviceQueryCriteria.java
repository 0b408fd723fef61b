/*
 * Binds the Content XML body of a device list query to a device type and a PageInfo page. With
 * FIELD access, JAXB reads and writes the fields directly. isLegal runs the check down the chain:
 * it checks this object, then PageInfo, and PageInfo in turn checks each QueryField.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.common.logger.MyLogger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

/**
 * message body of query device list req
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Content")
public class DeviceQueryCriteria {
    
    /*
     * 系统日志记录器
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Maps the DevType child of Content.
     */
    @XmlElement(name = "DevType")
    private String devType;
    
    /**
     * Maps the nested PageInfo element, which carries the index range and the query fields.
     */
    @XmlElement(name = "PageInfo",type = PageInfo.class)
    private PageInfo pageInfo;

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
    
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Returns false at the first failed check, after logging it, and returns true only when both
     * checks pass. devType must be non-null and non-empty, then pageInfo must exist and pass its
     * own isLegal. For example, devType "" returns false before pageInfo is looked at.
     */
    public boolean isLegal() {
        if(StringUtils.isEmpty(devType)) {
            LOGGER.error("isLegal", "", "DeviceQueryCriteria devType is null or empty");
            
            return false;
        }
        
        if(pageInfo==null || !pageInfo.isLegal()) {
            LOGGER.error("isLegal", "", "DeviceQueryCriteria page is null or illegal");
            
            return false;
        }
        
        return true;
    }
}
