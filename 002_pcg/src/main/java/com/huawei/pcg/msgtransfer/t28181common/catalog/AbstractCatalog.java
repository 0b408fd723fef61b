package com.huawei.pcg.msgtransfer.t28181common.catalog;

import org.dom4j.Element;

/**
 * Each subclass derives the parent code for one catalog type code. AbstractMappingManager picks
 * the subclass by type code.
 */
public abstract class AbstractCatalog
{
    /**
     * 获取目录项的父节点编码
     * @param DevId 目录项设备编码
     * @param parentId 父节点编码
     * @param resourceCode 上报方资源编码
     * @param itemElement 目录item节点
     * @return 父节点编码
     */
    public abstract String getParentCode(String DevId, String parentId,String resourceCode, Element itemElement);
}
