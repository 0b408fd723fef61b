/*
 * Declares the client side of catalog subscription: forwarding subscriptions from NSS to external
 * domains, listing them, sending one subscription and subscribing on its own after an external
 * domain registers.
 */
package com.huawei.pcg.service.subscribe;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.protocol.sip.callback.SipCatalogSubscribeCallback;

/**
 * CatalogSubscribeExecutors calls sendCatalogSubscribeToEx on a timer to resend stored local
 * subscriptions.
 */
public interface CatalogSubscribeClientService {
	
	/**
	 * 处理NSS向外域发送的目录订阅信息
	 * @param nssCmd
	 */
	public void sendCatalogSubToEx(NssCmd nssCmd);
	
	/**
	 * NSS向PCG获取订阅列表
	 * @param nssCmd
	 */
	public void queryCatalogSub(NssCmd nssCmd);
	
	
	/**
	 * 发送目录订阅请求
	 * @param catalogSubBean
	 * @throws EIVSException
	 */
	public SipCatalogSubscribeCallback sendCatalogSubscribeToEx(CatalogSubBean catalogSubBean) throws EIVSException;
	
	/**
	 * 外域注册后自动订阅自己已经存在的目录树
	 * @param exdomainCode
	 */
    public void autoSubscribeExdomain(String exdomainCode);
}
