/*
 * Applies changes to external domain information by handing each message to
 * domainService.modDomainExternInfo. The bean is taken by name from the Spring root web context
 * when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class ModifyExdomListener implements NssMessageListener
{
    private static DomainService domainService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // No exception is caught here, so service failures go back to the caller.
        domainService.modDomainExternInfo(msg);
    }
}
