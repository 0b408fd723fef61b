/*
 * Delegates each request for an organisation's online device count to the matching catalog service
 * bean. The bean is looked up from the Spring web context in a static block when the class first
 * loads, and the listener adds no logic of its own.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.catalog.QueryGroupOnlineDevNumService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * 查询组织的在线设备数
 *
 */
public class QueryGroupOnlineDevNumListener implements NssMessageListener {
	/**
	 * Static, so every instance of this listener uses the same service reference.
	 */
	private static QueryGroupOnlineDevNumService queryGroupOnlineDevNumService = null;
    
    static{
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        queryGroupOnlineDevNumService = (QueryGroupOnlineDevNumService) wac.getBean("queryGroupOnlineDevNumService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
    	queryGroupOnlineDevNumService.queryGroupOnlineDevNum(msg);
    }
}
