/*
 * Computes a catalog item's parent code: the CivilCode text replaces parentId only under the
 * condition in the method's comment, and otherwise parentId comes back unchanged.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import org.dom4j.Element;

public class AlarmInOutDevCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        //ParentID与resourceCode一样且设备编码以CivilCode开头时，将CivilCode字段的值作为父节点
        String tempParentId = parentId;
        Element civilCodeElement = itemElement.element("CivilCode");        
        Element parentIdElement = itemElement.element("ParentID");
        // resourceCode and DevId must be non-null, because equals and startsWith are called on
        // them; a missing ParentID or CivilCode element only skips the replacement.
        if (null != parentIdElement
                && resourceCode.equals(parentIdElement.getText())
                && null != civilCodeElement
                && DevId.startsWith(civilCodeElement.getText()))
        {
            tempParentId = civilCodeElement.getText();
        }

        return tempParentId;
    }
  
}
