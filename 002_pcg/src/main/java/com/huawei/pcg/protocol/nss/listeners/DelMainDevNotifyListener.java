/*
 * Passes NSS notifications that remove a main-device cascade relation to
 * catalogNotifyClientService.deleteMainDev. The bean is resolved once, at class load, from the
 * Spring web context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * CatalogNotifyClientService 删除级联关系监听器。<br>
 */
public class DelMainDevNotifyListener implements NssMessageListener {
    private static CatalogNotifyClientService catalogNotifyClientService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogNotifyClientService =
                (CatalogNotifyClientService) wac.getBean("catalogNotifyClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        catalogNotifyClientService.deleteMainDev(msg);
    }
}
