/*
 * Handles each incoming NSS command by passing it unchanged to the catalog subscription service's
 * query method. The service bean is fetched once from the Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.subscribe.CatalogSubscribeClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 根据订阅ID查询对应订阅的listener
 * 
 */
public class QueryCatalogSubListener implements NssMessageListener
{
    /**
     * Shared by all instances and set only by the static block below.
     */
    private static CatalogSubscribeClientService catalogSubscribeClientService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogSubscribeClientService = (CatalogSubscribeClientService) wac.getBean("catalogSubscribeClientService");
    }
    
    @Override
    public void messageProcess(NssCmd msg){
    	catalogSubscribeClientService.queryCatalogSub(msg);
    }
}
