package com.huawei.pcg.service.guard;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

/**
 * Guard命令服务端接口
 */
public interface GuardServerService {

    /**
     * 处理布防请求
     * @param sipMsgRspBean sipMsgRspBean
     * @throws EIVSException 处理失败
     */
    void guardReq(SipMsgRspBean sipMsgRspBean) throws EIVSException;

}
