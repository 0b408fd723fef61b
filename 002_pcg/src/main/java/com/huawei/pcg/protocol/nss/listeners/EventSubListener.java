/*
 * Hands each event subscription message to eventSubscribeClientService.processEventSub. The
 * service is resolved once by bean name from the Spring root web context in the static
 * initializer.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.subscribe.EventSubscribeClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class EventSubListener implements NssMessageListener
{
    private static EventSubscribeClientService eventSubscribeClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        eventSubscribeClientService = (EventSubscribeClientService) wac.getBean("eventSubscribeClientService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // Nothing is caught here, so failures propagate to the caller and no response is built at
        // this level.
        eventSubscribeClientService.processEventSub(msg);
    }

}
