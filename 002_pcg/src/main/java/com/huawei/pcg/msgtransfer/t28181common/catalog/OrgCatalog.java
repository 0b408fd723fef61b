/*
 * Picks a catalog item's parent code: the item's own ParentID text when usable, otherwise
 * parentId, except that resourceCode is used when DevId is shorter than
 * CatalogConstants.GB28181_DEVICEID_LENGTH.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import com.huawei.pcg.common.constants.CatalogConstants;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class OrgCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        //先判断目录item节点是否存在ParentID子节点，如果存在则用该子节点值作为父节点
        if(itemElement.element("ParentID")!=null){
            String parent = itemElement.element("ParentID").getText();
            // Blank text or the literal string "null" counts as absent, so the fallback below
            // applies.
            if(StringUtils.isNotBlank(parent)&&!"null".equals(parent)){
                return parent;
            }
        }
        String orgParentCode = parentId;
        if(DevId.length()<CatalogConstants.GB28181_DEVICEID_LENGTH)
        {
            orgParentCode = resourceCode;
        }
        return orgParentCode;
    }
}
