/*
 * Derives the parent purely from the item's own code: its first eight characters, cut at the
 * position CatalogUtil.getIndex reports unless it reports -1.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import com.huawei.pcg.service.catalog.util.CatalogUtil;

import org.dom4j.Element;

public class BusinessGroupCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId,String resourceCode, Element itemElement)
    {
        // DevId needs at least eight characters, or substring throws.
        String parentCode = DevId.substring(0,8);

        int index = CatalogUtil.getIndex(parentCode);

        if (-1 != index)
        {
            parentCode = DevId.substring(0,index);
        }

        return parentCode;
    }
}
