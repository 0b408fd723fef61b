/*
 * Handles internal NSS requests to sync the device catalog from an external domain. Each request
 * goes to catalogClientService.queryDeviceCatalogFromExdomain. If that call throws an
 * EIVSException, the listener logs it and replies with NSS_GET_EXDOMAIN_TREE_RSP, giving no body
 * and the exception's error number. The elapsed time is logged at warn level either way.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.catalog.CatalogClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 内部同步目录监听器。<br>
 */
public class CatalogSyncListener implements NssMessageListener {
    private static CatalogClientService catalogClientService;
    private static final MyLogger LOGGER = MyLogger.getLogger();

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogClientService = (CatalogClientService) wac.getBean("catalogClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        long startTime = System.currentTimeMillis();
        LOGGER.info("CatalogSync, receive a queryDeviceCatalogFromExdomain req.");
        try {
            // The second argument is fixed at true for every request arriving through this
            // listener.
            catalogClientService.queryDeviceCatalogFromExdomain(msg, true);
        } catch (EIVSException e) {
            LOGGER.error("processRequest", String.valueOf(279139001),
					"excuteCatalogQuery error", e);
            // The reply body is null, so the requester receives only the numeric error code; a
            // non-numeric error number would throw here instead.
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_EXDOMAIN_TREE_RSP, null, Integer.parseInt(e.getErrorNo()));
        }
        // This runs after both the success path and the handled EIVSException path. For example, a
        // start of 5000 and an end of 5320 logs elapsed[320].
        LOGGER.warn("CatalogSync"
                + ", queryDeviceCatalogFromExdomain" + ", elapsed[" + (System.currentTimeMillis() - startTime)  + "]");
    }
}
