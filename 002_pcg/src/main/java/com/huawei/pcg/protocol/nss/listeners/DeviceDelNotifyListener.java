/*
 * Handles NSS notifications that a device has been deleted from the catalog by calling
 * deviceDelNofityServer.delDevice. The start and the elapsed milliseconds are logged at warn
 * level, tagged as a catalog sync event.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.device.DeviceDelNofityServer;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 删除设备目录监听器。<br>
 */
public class DeviceDelNotifyListener implements NssMessageListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static DeviceDelNofityServer deviceDelNofityServer;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceDelNofityServer = (DeviceDelNofityServer) wac.getBean("deviceDelNofityServer");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        long startTime = System.currentTimeMillis();
        LOGGER.warn("CatalogSync(delDevice)" + ", start.");
        deviceDelNofityServer.delDevice(msg);
        // Reached only when delDevice returns normally. For example, a start of 2000 and an end of
        // 2040 logs elapsed[40].
        LOGGER.warn("CatalogSync(delDevice)"
			+ ", elapsed[" + (System.currentTimeMillis() - startTime) + "]");
    }
}
