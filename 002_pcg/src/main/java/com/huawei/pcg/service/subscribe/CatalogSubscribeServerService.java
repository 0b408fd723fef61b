/*
 * Declares how a catalog subscribe request that arrives from an external domain is handled.
 */
package com.huawei.pcg.service.subscribe;

import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface CatalogSubscribeServerService {
	
	/**
	 * 处理外域发送的目录订阅信息
	 * @param sipMsgRspBean
	 */
	public void processCatalogSubscribeRequest(SipMsgRspBean sipMsgRspBean);
}
