/*
 * Hands each incoming NSS add-external-domain message to the domainService bean, which Spring
 * supplies.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 添加外部域监听器。<br>
 *
 */
public class AddExdomListener implements NssMessageListener {
    private static DomainService domainService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        domainService.addDomainExternInfo(msg);
    }
}
