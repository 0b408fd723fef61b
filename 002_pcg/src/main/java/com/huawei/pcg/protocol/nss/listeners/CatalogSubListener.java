/*
 * Handles NSS requests to subscribe to an external domain's catalog by passing them to
 * catalogSubscribeClientService, and logs how long each request took.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.subscribe.CatalogSubscribeClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 订阅外域目录监听器。<br>
 */
public class CatalogSubListener implements NssMessageListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static CatalogSubscribeClientService catalogSubscribeClientService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogSubscribeClientService =
                (CatalogSubscribeClientService) wac.getBean("catalogSubscribeClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        // The elapsed time is the wall-clock difference in milliseconds. For example, a start of
        // 1000 and an end of 1180 is logged as elapsed[180].
        long startTime = System.currentTimeMillis();
        LOGGER.info("CatalogSubscribe, receive a nss req.");
        catalogSubscribeClientService.sendCatalogSubToEx(msg);
        // This line is reached only when sendCatalogSubToEx returns normally; if it throws,
        // nothing about the elapsed time is logged.
        LOGGER.warn("CatalogSubscribe"
                + ", elapsed[" + (System.currentTimeMillis() - startTime) + "]");
    }
}
