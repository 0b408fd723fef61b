/*
 * Finds a civil code's parent by dropping its last two characters, so "340102" gives "3401"; a
 * two-character code's parent is resourceCode.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import org.dom4j.Element;

public class CivilCatalog extends AbstractCatalog
{
    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement)
    {
        return 2 == DevId.length() ? resourceCode : DevId.substring(0,DevId.length()-2);
    }
}
