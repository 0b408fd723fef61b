/*
 * Paging block of a shared-catalog result, bound by field to the RealNum, FromIndex and ToIndex
 * elements. Only getters exist, so values arrive through JAXB field access; a constructed instance
 * reads 0 for all three.
 */
package com.huawei.pcg.dao.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ShareCatalogPageInfo
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PageInfo")
public class ShareCatalogPageInfo {

    /**
     * 真实数量
     */
    @XmlElement(name = "RealNum")
    private int realNum;

    /**
     * 开始索引
     */
    @XmlElement(name = "FromIndex")
    private int fromIndex;

    /**
     * 结束索引
     */
    @XmlElement(name = "ToIndex")
    private int toIndex;

    /**
     * 获取真实数量
     * @return
     */
    public int getRealNum() {
        // RealNum is read as a separate value and is not derived from the from and to indexes.
        return realNum;
    }

    /**
     * 获取开始索引
     * @return
     */
    public int getFromIndex() {
        return fromIndex;
    }

    /**
     * 获取结束索引
     * @return
     */
    public int getToIndex() {
        return toIndex;
    }
}
