/*
 * Passes NSS privilege-check requests for external-domain devices to the
 * exdomainDevPrivilegeCheckService bean, which is looked up once from the Spring web context when
 * the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.privilege.ExdomainDevPrivilegeCheckService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class CheckExdomainDevPrivilegeListener implements NssMessageListener {
    private static ExdomainDevPrivilegeCheckService checkExdomainDevPrivilegeService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        checkExdomainDevPrivilegeService = (ExdomainDevPrivilegeCheckService) wac.getBean(
                "exdomainDevPrivilegeCheckService");
    }

    @Override
    public void messageProcess(NssCmd nssCmd) {
        // When the service reference is null, the request is dropped without a reply or a log
        // entry.
        if (checkExdomainDevPrivilegeService == null) {
            return;
        }

        checkExdomainDevPrivilegeService.processPrivilegeCheckRequest(nssCmd);
    }
}
