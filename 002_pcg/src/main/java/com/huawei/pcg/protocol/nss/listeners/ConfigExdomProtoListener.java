/*
 * Passes NSS messages that configure an external domain's protocol to
 * domainService.configDomainProtocol. That bean is resolved once, at class load.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.DomainService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class ConfigExdomProtoListener implements NssMessageListener {

    private static DomainService domainService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        domainService = (DomainService) wac.getBean("domainService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        domainService.configDomainProtocol(msg);
    }
}
