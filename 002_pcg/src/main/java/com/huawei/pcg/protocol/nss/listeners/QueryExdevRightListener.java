/*
 * Hands each NSS command to the catalog share service's query for external-domain device rights.
 * This listener sends no reply itself and catches nothing.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.catalog.CatalogShareService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * 下级域目录共享信息查询
 *
 */
public class QueryExdevRightListener implements NssMessageListener
{
    private static CatalogShareService catalogShareService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        // The bean name must exist in the Spring configuration; otherwise getBean throws inside
        // the static block and the class cannot be loaded.
        catalogShareService = (CatalogShareService) wac.getBean("catalogShareService");
    }
    
    @Override
    public void messageProcess(NssCmd msg) {
        catalogShareService.queryExdomainDevRight(msg);
    }
}
