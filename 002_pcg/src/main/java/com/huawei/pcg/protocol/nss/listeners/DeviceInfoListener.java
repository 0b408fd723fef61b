/*
 * Passes NSS device information queries to deviceInfoClientService.getDeviceInfo. The service
 * comes from the Spring web context, once per class load.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.catalog.DeviceInfoClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 设备信息查询监听器。<br>
 */
public class DeviceInfoListener implements NssMessageListener {

    private static DeviceInfoClientService deviceInfoClientService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceInfoClientService = (DeviceInfoClientService) wac.getBean("deviceInfoClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        deviceInfoClientService.getDeviceInfo(msg);
    }
}
