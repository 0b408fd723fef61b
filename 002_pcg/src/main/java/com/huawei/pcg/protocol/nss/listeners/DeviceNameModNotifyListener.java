/*
 * Passes NSS notifications that a device's name has changed to
 * deviceNameModNotifyService.modDeviceName. The bean is resolved once, at class load, from the
 * Spring web context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.device.DeviceNameModNotifyService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * <p>
 * Description: 设备名称变更监听 <br>
 *
 */
public class DeviceNameModNotifyListener implements NssMessageListener {
    private static DeviceNameModNotifyService deviceNameModNotifyService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceNameModNotifyService = (DeviceNameModNotifyService) wac.getBean("deviceNameModNotifyService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        deviceNameModNotifyService.modDeviceName(msg);
    }
}
