/*
 * Forwards each NSS command asking for the visible external domain list to the domain service,
 * which receives the whole command; the listener sends no reply of its own.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 查询可见外域列表listener
 * 
 */
public class QueryExdomListListener implements NssMessageListener
{
    private static DomainService domainService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        // Class loading fails with an unchecked error if no bean has this name or if the bean is
        // not a DomainService.
        domainService = (DomainService) wac.getBean("domainService");
    }
    
    @Override
    public void messageProcess(NssCmd msg){
    	domainService.getDomainExternList(msg);
    }
}
