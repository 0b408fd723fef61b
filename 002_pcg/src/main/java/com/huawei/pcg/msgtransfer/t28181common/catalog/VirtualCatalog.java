/*
 * Resolves a catalog item's parent code from its ParentID and BusinessGroupID child elements, both
 * read as trimmed text. When only one of them exists, that one is used; when both exist, ParentID
 * wins only if it passes the length and type check below, else BusinessGroupID is used. With
 * neither element, the parent is derived from DevId by getParentCodeByCivil.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import com.huawei.pcg.common.constants.CatalogConstants;

import org.dom4j.Element;

public class VirtualCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        // 虚拟组织，优先取ParentID字段的值否则取BusinessGroupId，
        // 如果ParentID字段和BusinessGroupId字段均没有则根据设备编码前8位计算父节点
        Element parentIdElement = itemElement.element("ParentID");
        Element businessIdElement = itemElement.element("BusinessGroupID");
        String parentCode;
        if (null == parentIdElement)
        {
            if(null == businessIdElement)
            {
                parentCode = getParentCodeByCivil(DevId);
            }
            else
            {
                parentCode = businessIdElement.getTextTrim();
            }
        }
        else
        {
            if (null == businessIdElement)
            {
                parentCode = parentIdElement.getTextTrim();
            }
            else
            {
                String parent = parentIdElement.getTextTrim();
                String businessId = businessIdElement.getTextTrim();

                //ParentID为20位且第11到13位为216时取ParentID，否则取BusinessGroupID
                if (CatalogConstants.GB28181_DEVICEID_LENGTH == parent.length()
                        && String.valueOf(CatalogConstants.DEVICE_TYPE_VIRTUAL_ORG).equals(parent.substring(10, 13)))
                {
                    parentCode = parent;
                }
                else
                {
                    parentCode = businessId;
                }
            }
        }

        return parentCode;
    }

    /**
     * Cuts DevId before the first "00" within its first eight characters: "3401020012..." has
     * prefix "34010200", "00" is found at index 6, and the result is "340102". Without "00" the
     * whole eight-character prefix is returned; DevId must have at least eight characters.
     */
    private static String getParentCodeByCivil(String DevId)
    {
        String civilCodePrefix = DevId.substring(0,8);
        String parentCode = civilCodePrefix;
        int index = civilCodePrefix.indexOf("00");
        if(-1 != index) {
            parentCode = DevId.substring(0, index);
        }

        return parentCode;
    }
}
