/*
 * Picks a catalog item's parent code: parentId when a CivilCode element exists with text other
 * than the literal "null", otherwise a prefix of DevId cut at the index CatalogUtil.getIndex finds
 * in its first eight characters, which needs DevId to have at least eight characters.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import com.huawei.pcg.service.catalog.util.CatalogUtil;

import org.dom4j.Element;

public class PlatformCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        //如果CivilCode数据存在，取parentId值作为父节点否则根据前8位计算父节点
        //处理CivilCode的值是null的场景
        String parentCode = null;
        Element civilCodeElement = itemElement.element("CivilCode");
        if (null != civilCodeElement && !"null".equals(civilCodeElement.getText()))
        {
            parentCode = parentId;
        }
        else
        {
            int index = CatalogUtil.getIndex(DevId.substring(0, 8));

            // When getIndex returns -1, parentCode stays null and null is returned.
            if (-1 != index)
            {
                parentCode = DevId.substring(0, index);
            }
        }

        return parentCode;
    }
}
