/*
 * Changes the log level on request. It logs the received NSS base message and then passes the
 * whole command to logConfigService.editLogLevel, the bean fetched once from the Spring root web
 * context.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.log.LogConfigService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class LogLevelListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static LogConfigService logConfigService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        logConfigService = (LogConfigService) wac.getBean("logConfigService");
    }
    

    @Override
    public void messageProcess(NssCmd msg)
    {
        // The base message is joined by string concatenation, so its toString form is what appears
        // in the log.
        LOGGER.info("receive setLogLevel info resp" + msg.getNssBaseMessage());
        
        //更新日志级别
        logConfigService.editLogLevel(msg);
    }

}
