/*
 * Maps a two-character catalog type code to the AbstractCatalog that computes a catalog item's
 * parent code. The table is filled once in the static block and only read afterwards, so a code
 * always yields the same shared instance, and any unlisted code yields null. Codes "02" and "03"
 * get two separate instances of one class.
 */
package com.huawei.pcg.msgtransfer.t28181common.catalog;

import java.util.HashMap;
import java.util.Map;

/** 
 * 抽象映射管理类
 */
public final  class AbstractMappingManager
{
    private static Map<String, AbstractCatalog> mapping = new HashMap<String, AbstractCatalog>();
    
    static
    {
        mapping.put("00", new MainDevCatalog()); //主设备
        mapping.put("01", new CameraDevCatalog()); //摄像机
        mapping.put("02", new AlarmInOutDevCatalog()); //报警输出设备
        mapping.put("03", new AlarmInOutDevCatalog()); //报警输入设备
        mapping.put("95", new CivilCatalog()); //行政区域
        mapping.put("98", new PlatformCatalog());  //平台 
        mapping.put("97", new BusinessGroupCatalog());  //业务分组
        mapping.put("96", new VirtualCatalog());  //虚拟组织 
        mapping.put("99", new OrgCatalog());  //组织
        // 前端输出设备
        mapping.put("04", new AudioOutDevCatalog());
    }
    private AbstractMappingManager() {
        
    }
    public static AbstractCatalog getAbstractCatalogByCatalogType(String catalogType)
    {
         return mapping.get(catalogType);
    }
}
