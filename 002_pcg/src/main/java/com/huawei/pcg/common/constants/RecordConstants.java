package com.huawei.pcg.common.constants;

/**
 * 录像常量类<br>
 * 
 */
public interface RecordConstants
{
    /** 从用户带上来的数据集中取出录像方式标识名 */
    String RECORD_QUERY_RECORD_METHOD = "RECORD_METHOD";
    
    /** PLAT */
    String RECORD_METHOD_PLAT = "PLAT";
    
    /** PLAT_num值 */
    String RECORD_METHOD_PLAT_NUM = "0";
    
    /** PU */
    String RECORD_METHOD_PU = "PU";
    
    /** PU_num值 */
    String RECORD_METHOD_PU_NUM = "1";
    
    /** 查询全部录像 */
    String RECORD_TYPE_ALL = "all";
    
    /** 计划录像 */
    String RECORD_TYPE_TIME = "time";
    
    /** 手动录像 */
    String RECORD_TYPE_MANUAL = "manual";
    
    /** 告警录像 */
    String RECORD_TYPE_ALARM = "alarm";
    
    /** 查询全部录像发给IVS（默认值） */
    String RECORD_TYPE_ALL_IVS = "111";
}
