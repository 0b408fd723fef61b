package com.huawei.pcg.service.subscribe;

import com.huawei.nss.bean.NssCmd;

/**
 * Client side of alarm subscription: forwards subscriptions and answers NSS subscription queries.
 */
public interface EventSubscribeClientService {
	
	/**
	 * 告警订阅发送到外域
	 * @param nssCmd
	 */
	public void processEventSub(NssCmd nssCmd);
	
	/**
	 * PCG向NSS获取订阅列表
	 * @param nssCmd
	 */
	public void queryEventSub(NssCmd nssCmd);
	
	/**
	 * 唤醒线程
	 */
	public void notifyAweakThread();
}
