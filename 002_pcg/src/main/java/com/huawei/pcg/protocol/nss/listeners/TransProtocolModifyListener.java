/*
 * Passes each device transport protocol update command straight to the transport protocol service,
 * which is looked up in the Spring web context once when the class loads. No reply or error
 * handling is done here.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.device.DevTransProtocolService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 *
 * 设备传输协议更新Listener
 */
public class TransProtocolModifyListener implements NssMessageListener {
    
    private static DevTransProtocolService devTransProtocolService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devTransProtocolService = (DevTransProtocolService) wac.getBean("devTransProtocolService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        // Exceptions thrown by the service are not caught and reach the caller.
        devTransProtocolService.modifyTransProtocol(msg);
    }
}
