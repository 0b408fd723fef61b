/*
 * Routes each external-domain protocol query to the domain service's queryDomainProtocol, passing
 * the command as received. The service is fetched from the Spring web context once per class load.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 查询外域协议信息请求的listener
 * 
 */
public class QueryExdomProtoListener implements NssMessageListener
{
    private static DomainService domainService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }

    @Override
    public void messageProcess(NssCmd msg){
    	// Nothing is caught, so exceptions from the service reach the listener's caller.
    	domainService.queryDomainProtocol(msg);
    }
}
