/*
 * Hands each request for external domain nodes to exDomainNodeService.getExDomainNode. The bean is
 * fetched by name from the Spring root web context when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.ExDomainNodeService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class GetExdomainNodeListener implements NssMessageListener
{
    private static ExDomainNodeService exDomainNodeService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        exDomainNodeService = (ExDomainNodeService) wac.getBean("exDomainNodeService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // No error handling at this level, so service exceptions propagate to the caller.
        exDomainNodeService.getExDomainNode(msg);
    }
}
