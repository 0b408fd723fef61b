/*
 * Computes a catalog item's parent code: when the item has a CivilCode element, its ParentID text
 * equals resourceCode and DevId starts with the CivilCode text, that CivilCode text becomes the
 * parent; otherwise parentId is returned unchanged.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import org.dom4j.Element;

public class AudioOutDevCatalog extends AbstractCatalog {

    @Override
    public String getParentCode(String DevId, String parentId, String resourceCode, Element itemElement) {
        String tempParentId = parentId;
        Element civilCodeElement = itemElement.element("CivilCode");

        // civilCode字段不存在的情况不处理
        if (null == civilCodeElement) {
            return tempParentId;
        }

        Element parentIdElement = itemElement.element("ParentID");
        if (null != parentIdElement
                && resourceCode.equals(parentIdElement.getText())
                && DevId.startsWith(civilCodeElement.getText())) {
            tempParentId = civilCodeElement.getText();
        }
        return tempParentId;
    }
}
