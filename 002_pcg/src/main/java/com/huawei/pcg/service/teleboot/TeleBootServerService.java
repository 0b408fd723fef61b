package com.huawei.pcg.service.teleboot;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * 远程重启请求处理接口
 *
 */
public interface TeleBootServerService
{
    /**
     * Teleboot请求业务处理.
     *
     * @param sipMsgRspBean
     *            请求
     * @throws EIVSException
     *             the exception
     */
    void teleBootReq(SipMsgRspBean sipMsgRspBean) throws EIVSException;
}
