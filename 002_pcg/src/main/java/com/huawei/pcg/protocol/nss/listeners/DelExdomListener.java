/*
 * Handles NSS requests to delete an external domain by calling domainService.delDomainExternInfo.
 * The listener logs at info level when a request arrives and how long the deletion took.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 删除外部域监听器。<br>
 */
public class DelExdomListener implements NssMessageListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static DomainService domainService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        long startTime = System.currentTimeMillis();
        LOGGER.info("DelDomainExternInfo, receive a nss req.");
        domainService.delDomainExternInfo(msg);
        // Skipped when delDomainExternInfo throws, so a logged arrival with no matching elapsed
        // line means the deletion failed.
        LOGGER.info("DelDomainExternInfo, elapsed[" + (System.currentTimeMillis() - startTime) + "]");
    }
}
