/*
 * Times and logs each shared catalog list query while the catalog share service does the work. The
 * request header is logged at info level before the call, and the elapsed milliseconds at warn
 * level after it.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.catalog.CatalogShareService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class QueryShareCatalogListListener implements NssMessageListener
{
    /**
     *  Logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static CatalogShareService catalogShareService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogShareService = (CatalogShareService) wac.getBean("catalogShareService");
    }
    
    @Override
    public void messageProcess(NssCmd msg) {
    	// Holds the wall-clock start time; for example, a start of 1000 and an end of 1250 logs
    	// elapsed[250]. The elapsed line is written only if getShareResList returns normally.
    	long start = System.currentTimeMillis();
    	LOGGER.info("shareResList, receive query ShareCatalog info:" + msg.getNssBaseMessage().getNssHeader());
    	catalogShareService.getShareResList(msg);
    	LOGGER.warn("shareResList, elapsed["+(System.currentTimeMillis() - start)+"]");
    }
}
