/*
 * Returns the reported parentId unchanged, ignoring the device code, resource code and item
 * element.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import org.dom4j.Element;

public class MainDevCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        return parentId;
    }
}
