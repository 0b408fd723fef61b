/*
 * Binds an XML document whose root element is Content and which holds a list of catalog
 * subscription entries. JAXB reads and writes the fields directly, so the getter and setter below
 * are only for Java callers.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.dao.bean.CatalogSubBean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType ( XmlAccessType.FIELD )
@XmlRootElement ( name = "Content" )
public class NssCatalogSubsBean
{
    // Marshals as a CatalogSubscribeList wrapper with one CatalogSubscribeInfo child per
    // CatalogSubBean. A null list leaves the wrapper out, while an empty list writes an empty
    // wrapper.
    @XmlElementWrapper(name = "CatalogSubscribeList")
	@XmlElements(
			{ @XmlElement( name = "CatalogSubscribeInfo", type = CatalogSubBean.class) } )
    private List<CatalogSubBean> catalogSubscribeList;
	 /** 
     * @return catalogSubscribeList 
     */
    public List<CatalogSubBean> getCatalogSubscribeList()
    {
        return catalogSubscribeList;
    }

    /** 
     * @param catalogSubscribeList The catalogSubscribeList to set. 
     */
    public void setCatalogSubscribeList(List<CatalogSubBean> catalogSubscribeList)
    {
        this.catalogSubscribeList = catalogSubscribeList;
    }

}
