/*
 * Forwards each device online status query to exdomainRecordFeatureService.getDevOnlineStatus.
 * That is the same bean name GetCloneOrigDevInfoListener uses, looked up once from the Spring root
 * web context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.media.ExdomainRecordFeatureService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class GetDevOnlineStatusListener implements NssMessageListener
{
    private static ExdomainRecordFeatureService exdomainRecordFeatureService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        exdomainRecordFeatureService = (ExdomainRecordFeatureService) wac.getBean("exdomainRecordFeatureService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // Nothing is caught, so an exception from the service reaches the caller and no reply is
        // sent from here.
        exdomainRecordFeatureService.getDevOnlineStatus(msg);
    }
}
