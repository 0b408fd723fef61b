/*
 * Passes NSS device-list export requests to catalogShareService.exportDeviceList. That bean is
 * looked up once from the Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.catalog.CatalogShareService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DeviceExportListener implements NssMessageListener {
    private static CatalogShareService catalogShareService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogShareService = (CatalogShareService) wac.getBean("catalogShareService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        catalogShareService.exportDeviceList(msg);
    }
}
