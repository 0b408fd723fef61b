package com.huawei.pcg.service.teleboot;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 远程重启请求处理接口
 *
 */
public interface TeleBootClientService
{
    /**
     * TELEBOOT请求.
     *
     * @param msg
     *            请求
     * @throws EIVSException
     *             the exception
     */
    void teleBootReq(NssCmd msg) throws EIVSException;
    
    /**
     * 远程重启设备响应.
     *
     * @param sipMsgRspBean
     *            响应
     * @throws EIVSException
     *             the exception
     */
    void teleBootRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException;
    
    /**
     * 向NSS回复远程重启结果.
     *
     * @param resultCode
     *            结果码
     * @param msg
     *            请求
     */
    void teleBootRsp(int resultCode, NssCmd msg);
    
}
