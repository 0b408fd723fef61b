package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.msgtransfer.model.superbean.CatalogSuperBean;

/** 
 * @ClassName: CatalogReqBean 
 */
public class CatalogReqBean extends CatalogSuperBean
{
    /**
     * The external and local user and domain codes are added to the fields inherited from
     * CatalogSuperBean. Nothing links them, so each is set independently.
     */
    private String extCode;
    
    private String externUserCode;
    
    private String lodomainCode;
    
    private String localUserCode;
    
    /**
     * This only delegates to the superclass constructor. Every field declared here starts as null
     * until its setter is called.
     */
    public CatalogReqBean()
    {
        super();
    }

    /** 
     * @return extCode 
     */
    public String getExtCode()
    {
        return extCode;
    }

    /** 
     * @param extCode The extCode to set. 
     */
    public void setExtCode(String extCode)
    {
        this.extCode = extCode;
    }

    /** 
     * @return externUserCode 
     */
    public String getExternUserCode()
    {
        return externUserCode;
    }

    /** 
     * @param externUserCode The externUserCode to set. 
     */
    public void setExternUserCode(String externUserCode)
    {
        this.externUserCode = externUserCode;
    }

    /** 
     * @return lodomainCode 
     */
    public String getLodomainCode()
    {
        return lodomainCode;
    }

    /** 
     * @param lodomainCode The lodomainCode to set. 
     */
    public void setLodomainCode(String lodomainCode)
    {
        this.lodomainCode = lodomainCode;
    }

    /** 
     * @return localUserCode 
     */
    public String getLocalUserCode()
    {
        return localUserCode;
    }

    /** 
     * @param localUserCode The localUserCode to set. 
     */
    public void setLocalUserCode(String localUserCode)
    {
        this.localUserCode = localUserCode;
    }

    /**
     * resourceType is declared apart from the other fields but is an ordinary property like them,
     * and also starts null.
     */
    private String resourceType;
    
	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
    
}
