/*
 * Passes each NSS command to the domain service's external-domain detail lookup. The bean is
 * looked up under the same name as in the external domain list and protocol listeners.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * 获取指定外域信息
 *
 */
public class QueryExdomInfoListener implements NssMessageListener
{
    private static DomainService domainService = null;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // Nothing is caught here, so any exception from the service propagates to the NSS caller.
        domainService.getExternDomainDetail(msg);
    }
}
