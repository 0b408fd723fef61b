/*
 * Receives device query messages from the NSS layer and hands each one to the Spring bean named
 * deviceQueryService, which does the processing. The bean is fetched by name once, in a static
 * initializer, when the class is first loaded.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.catalog.DeviceQueryService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DeviceQueryListener implements NssMessageListener
{
    private static DeviceQueryService deviceQueryService;
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Runs once when the class is initialized, so the Spring root web context must already be
     * started at that point.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceQueryService = (DeviceQueryService) wac.getBean("deviceQueryService");
    }

    @Override
    public void messageProcess(NssCmd nssCmd)
    {
        // With no service reference the message is dropped without a log line or a reply.
        if(null == deviceQueryService)
        {
            return;
        }
        LOGGER.info("messageProcess", "received msg");
        deviceQueryService.processQueryDeviceRequest(nssCmd);
    }
    
}
