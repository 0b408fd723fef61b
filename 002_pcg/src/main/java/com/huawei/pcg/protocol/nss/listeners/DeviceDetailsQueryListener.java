/*
 * Answers NSS device detail queries through catalogShareService.getDeviceDetailInfo. The listener
 * logs when each request arrives and how long it took.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.catalog.CatalogShareService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 设备详细信息查询监听类。<br>
 */
public class DeviceDetailsQueryListener implements NssMessageListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static CatalogShareService catalogShareService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogShareService = (CatalogShareService) wac.getBean("catalogShareService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        long startTime = System.currentTimeMillis();
        LOGGER.info("getDeviceDetailInfo, receive a nss req.");
        catalogShareService.getDeviceDetailInfo(msg);
        // The elapsed milliseconds are logged at warn level, but only when getDeviceDetailInfo
        // returns without throwing. For example, 100 to 160 gives elapsed[60].
        LOGGER.warn("getDeviceDetailInfo"
                + ", elapsed[" + (System.currentTimeMillis() - startTime) + "]");
    }
}
