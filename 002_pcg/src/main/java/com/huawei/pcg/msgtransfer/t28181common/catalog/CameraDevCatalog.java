/*
 * Returns the item's CivilCode text as its parent when the rule in the method's comment holds, and
 * parentId unchanged otherwise.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import org.dom4j.Element;

public class CameraDevCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        //ParentID与resourceCode一样且设备编码以CivilCode开头时，将CivilCode字段的值作为父节点
        String tempParentId = parentId;
        Element civilCodeElement = itemElement.element("CivilCode");        
        Element parentIdElement = itemElement.element("ParentID");
        // For example, resourceCode "A", ParentID text "A", DevId "34010200001" and CivilCode
        // "340102" give "340102"; if ParentID were "B", parentId would be returned.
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
