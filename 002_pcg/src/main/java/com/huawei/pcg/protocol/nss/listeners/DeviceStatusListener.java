/*
 * Passes each incoming device status request to the Spring bean deviceStatusClientService, which
 * is fetched once by name when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.catalog.DeviceStatusClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 获取设备的具体状态
 *
 */
public class DeviceStatusListener implements NssMessageListener
{
    private static DeviceStatusClientService deviceStatusClientService;
    
    /**
     * The Spring root web context must already be running when this class is first used, because
     * the bean is read from it here and never looked up again.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceStatusClientService = (DeviceStatusClientService) wac.getBean("deviceStatusClientService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        deviceStatusClientService.getDeviceStatus(msg);
    }
    
}
