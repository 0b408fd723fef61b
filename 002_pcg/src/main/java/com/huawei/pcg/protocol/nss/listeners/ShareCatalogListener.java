/*
 * Handles requests to share a device catalog with an external domain. It logs the start and calls
 * the catalog share service. If that service throws EIVSException, it answers with a share catalog
 * response carrying the error number, then logs the elapsed time.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.catalog.CatalogShareService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class ShareCatalogListener implements NssMessageListener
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
    public void messageProcess(NssCmd msg){
    	long start = System.currentTimeMillis();
    	LOGGER.info("messageProcess", "handle shareDeviceCatalogToExdomain request start", "");
        try {
        	catalogShareService.shareDeviceCatalogToExdomain(msg);
        } catch (EIVSException e) {
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_SHARE_CATALOG_RSP, 
            		null, Integer.parseInt(e.getErrorNo()));
        }
        // Logged after both success and a caught EIVSException; an unchecked exception from the
        // service or from parseInt skips it. For example, a start of 5000 and an end of 5040 gives
        // elapsed[40].
        LOGGER.warn("shareDeviceCatalogToExdomain, elapsed["+(System.currentTimeMillis() - start)+"]");
    }
    
}
