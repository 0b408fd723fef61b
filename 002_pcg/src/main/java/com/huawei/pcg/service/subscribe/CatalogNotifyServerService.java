/*
 * Declares how a catalog notify request that arrives from an external domain is handled.
 */
package com.huawei.pcg.service.subscribe;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface CatalogNotifyServerService {
	
	/**
	 * 处理外域发送的目录通知请求
	 * @param sipMsgRspBean
	 */
	public void processCatalogNotifyRequest(SipMsgRspBean sipMsgRspBean);
	
	
}
