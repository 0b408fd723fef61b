/*
 * Declares how an event message that arrives from an external domain is handled.
 */
package com.huawei.pcg.service.subscribe;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface EventNotifyServerService {
	
	/**
	 * 处理外域通过PCG向NSS发送的事件信息
	 * @param sipMsgRspBean
	 */
	public void processEventNotifyRequest(SipMsgRspBean sipMsgRspBean);
}
