/*
 * Passes license status notifications to mediaClientService.processLicenseStatusNotify. An
 * EIVSException is logged with its stack trace and otherwise swallowed, so no reply or retry
 * follows a failure.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.media.MediaClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * License状态通知监听类
 *
 */
public class LicenseStatusNotifyListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static MediaClientService mediaClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        mediaClientService = (MediaClientService) wac.getBean("mediaClientService");
    }
    
    public void messageProcess(NssCmd msg)
    {
        // This log line comes before the try, so it is written even when processing later fails.
        LOGGER.info("receive licenseStatus notify message");
        
        try
        {
            mediaClientService.processLicenseStatusNotify(msg);
        }
        catch (EIVSException e)
        {
            LOGGER.error("licenseStatus notify message error", e);
        }
    }
}
