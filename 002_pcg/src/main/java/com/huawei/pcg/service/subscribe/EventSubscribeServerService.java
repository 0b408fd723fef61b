/*
 * Declares how an alarm subscribe request that arrives from an external domain is handled.
 */
package com.huawei.pcg.service.subscribe;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface EventSubscribeServerService {
	
	/**
	 * 处理外域通过PCG向NSS发送告警订阅信息
	 * @param sipMsgRspBean
	 */
	public void processEventSubscribeRequest(SipMsgRspBean sipMsgRspBean);
}
