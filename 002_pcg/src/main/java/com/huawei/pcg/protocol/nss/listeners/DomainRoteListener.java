/*
 * Forwards each domain route response message to pcgRegisterService.getDomainRoteResp, using the
 * bean fetched by name from the Spring root web context when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.register.PcgRegisterService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DomainRoteListener implements NssMessageListener
{
    private static PcgRegisterService pcgRegisterService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // Nothing is caught here, so anything the service throws propagates to the caller of
        // messageProcess.
        pcgRegisterService.getDomainRoteResp(msg);
    }
    
}
