/*
 * Hands each arm or disarm request to guardClientService.processSetguard. The bean is looked up
 * once, by name, from the Spring root web context when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.guard.GuardClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 布撤防消息监听类
 *
 */
public class GuardListener implements NssMessageListener
{
    private static GuardClientService guardClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        guardClientService = (GuardClientService) wac.getBean("guardClientService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // Failures are not caught here, so they propagate to the caller and no reply is sent from
        // this listener.
        guardClientService.processSetguard(msg);
    }
}
