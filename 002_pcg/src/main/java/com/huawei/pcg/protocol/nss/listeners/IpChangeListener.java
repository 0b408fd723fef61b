/*
 * Applies a local IP change notified over NSS. It logs receipt and then calls
 * domainService.changeLocalIp with the message, using the bean fetched once from the Spring root
 * web context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class IpChangeListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static DomainService domainService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }
    
    public void messageProcess(NssCmd msg)
    {
        LOGGER.info("receive ip change info resp");
        
        // Exceptions from the service are not caught here, so they go back to the caller and no
        // reply is produced by this listener.
        domainService.changeLocalIp(msg);
    }

}
