/*
 * Shared contract that lets device beans of different kinds receive main and parent device codes
 * and be copied uniformly.
 */
package com.huawei.pcg.msgtransfer.model.commonbean;

/** 
 * 功能描述 封装设备抽象信息主要解决下发和上报对象关系的不一致
 *  
 */
public abstract class AbstractDevice {
    public abstract void injectMainDevCode(String maniDevCode);
    
    public abstract void injectParentCode(String maniDevCode);
    
    public abstract String fetchParentCode();

    public abstract AbstractDevice cloneBean() throws CloneNotSupportedException;
}
