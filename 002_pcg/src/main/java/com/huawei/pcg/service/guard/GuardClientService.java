package com.huawei.pcg.service.guard;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * Guard命令客户端接口
 */
public interface GuardClientService
{
    /**
     * 处理布防
     * 
     * @param cmd cmd
     */
    void processSetguard(NssCmd cmd);
    
    /**
     * 处理回应
     * 
     * @param sipMsgRspBean sipMsgRspBean
     * @throws EIVSException 处理失败
     */
    void guardRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException;
}
