/*
 * Holds a device-deletion request parsed from a dom4j XML element. setDevDeviceData reads DevType
 * and then fills either a list of domain codes or a list of device entries. Each parse sets only
 * one of the two lists, and the other keeps its earlier value, which is null for a new bean. Any
 * other DevType, or a missing one, leaves both lists untouched.
 */
package com.huawei.pcg.service.device.bean;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class NssDelDeviceReqBean {

    private String devType;
    
    private List<String> domainCodeList;
    
    private List<ShareDevInfoBean> devList;
    
    public void setDevDeviceData(Element element) {
        
        String devTypeStr = element.elementTextTrim("DevType");
        this.setDevType(devTypeStr);
        
        // The match is exact and case-sensitive. A missing DevType element yields null and falls
        // through both branches.
        if("Domain".equals(devTypeStr)) {
            List<String> domainCodeList = new ArrayList<String>();
            this.setDomainCodeList(domainCodeList);
            // DomainList must be present: element returns null when it is absent, and the iterator
            // call on the next line would then throw NullPointerException.
            Element domainListElement = element.element("DomainList");
            // Every child of DomainList is read whatever its tag name, and each adds its trimmed
            // text as one domain code.
            Iterator<?> it = domainListElement.elementIterator();  
            while (it.hasNext()) {  
                Element elementTmp = (Element) it.next();
                domainCodeList.add(elementTmp.getTextTrim());
            } 
        } else if ("Device".equals(devTypeStr)) {
            Element devListElement = element.element("DevList");
            // Unlike the domain branch, only children named DevInfo are read here.
            Iterator<?> it = devListElement.elementIterator("DevInfo");  
            List<ShareDevInfoBean> devList = new ArrayList<ShareDevInfoBean>();
            while (it.hasNext()) {
                Element elementTmp = (Element) it.next();
                ShareDevInfoBean devInfo = new ShareDevInfoBean();
                devInfo.setOriginDevCode(elementTmp.elementTextTrim("DevCode"));
                // The domain code is read untrimmed, while DevCode on the line above is trimmed.
                devInfo.setOriginDomainCode(elementTmp.elementText("DevDomainCode"));
                devList.add(devInfo);
            }
            this.setDevList(devList);
        }
    }

    /**              
     * @return the devType              
     */
    public String getDevType() {
        return devType;
    }

    /**              
     * @param devType the devType to set              
     */
    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**              
     * @return the domainCodeList              
     */
    public List<String> getDomainCodeList() {
        return domainCodeList;
    }

    /**              
     * @param domainCodeList the domainCodeList to set              
     */
    public void setDomainCodeList(List<String> domainCodeList) {
        this.domainCodeList = domainCodeList;
    }

    /**              
     * @return the devList              
     */
    public List<ShareDevInfoBean> getDevList() {
        return devList;
    }

    /**              
     * @param devList the devList to set              
     */
    public void setDevList(List<ShareDevInfoBean> devList) {
        this.devList = devList;
    }
}
