/*
 * Implements the message-conversion interface for status push messages without converting
 * anything. Every conversion method and commonErrorResp return null, and isResponseMsg reports
 * false for any input, so such messages are always treated as requests.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.pcg.msgtransfer.MsgTransProcessor;

/**
 *  国标信令状态PUSH消息转换
 */
public class DevStatusPushTrans implements MsgTransProcessor
{
 
    @Override
    public String executeHttpToSipReq(Object object)
    {
        return null;
    }
 
    @Override
    public String executeHttpToSipResp(Object object)
    {
        return null;
    }
 
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        return null;
    }
 
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        return null;
    }
 
    @Override
    public boolean isResponseMsg(String srcData)
    {
        return false;
    }

    @Override
    public String commonErrorResp(Object object)
    {
        return null;
    }
 
}
