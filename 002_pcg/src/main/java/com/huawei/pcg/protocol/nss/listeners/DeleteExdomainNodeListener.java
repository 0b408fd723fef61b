/*
 * Passes NSS messages that delete an external domain node to
 * exDomainNodeService.deleteExDomainNode. That bean is looked up once from the Spring web context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.edm.ExDomainNodeService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DeleteExdomainNodeListener implements NssMessageListener {

    private static ExDomainNodeService exDomainNodeService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();

        exDomainNodeService = (ExDomainNodeService) wac.getBean("exDomainNodeService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        exDomainNodeService.deleteExDomainNode(msg);
    }
}
