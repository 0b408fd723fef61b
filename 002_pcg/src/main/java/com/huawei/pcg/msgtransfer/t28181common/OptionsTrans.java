/*
 * Maps every outgoing options request to the fixed body "Keepalive", ignoring the bean.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.msgtransfer.MsgTransSuperClass;

/**
 * 
 * options Transportation
 *
 */
public class OptionsTrans extends MsgTransSuperClass
{
    @Override
    public String executeHttpToSipReq(Object httpBean)
    {
        return "Keepalive";
    }
}
