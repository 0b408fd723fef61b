/*
 * Module tags for log and alarm records. Each value is the constant's name without the MOD_
 * prefix, for instance MOD_RECORD_QUEST is "RECORD_QUEST".
 */
package com.huawei.pcg.common.constants;

/**
 * 类功能说明 日志和告警模块常量 
 */
public interface ModuleConstants 
{
	/**
     * 目录服务模块
     */
    String MOD_CATALOG = "CATALOG";

    /**
     * 预录相关
     */
    String MOD_PRECORD_INDEX = "PRECORD_INDEX";
    
    /**
     * 设备控制模块
     */
    String MOD_DEVICE_CTRL = "DEVICE_CTRL";
   
    /**
     * 告警通知模块
     */
    String MOD_ALARM = "ALARM";
    
    /**
     * 布防模块
     */
    String MOD_GUARD = "GUARD";
    
    /**
     *  远程启动模块
    */
    String MOD_TELE_BOOT = "TELE_BOOT";
    
    /**
     *  录像检索模块
    */
    String MOD_RECORD = "RECORD";
    
    /**
     *  录像检索模块
    */
    String MOD_RECORD_QUEST = "RECORD_QUEST";
    
    String MOD_EDM = "EDM";
    
    /**
     * 告警
    */
    String MOD_PROPERTIES_ALARM_MANAGER = "PROPERTIES_ALARM_MANAGER";
	
}
