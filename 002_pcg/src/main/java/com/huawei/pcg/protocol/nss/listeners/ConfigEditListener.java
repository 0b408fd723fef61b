/*
 * Logs each NSS config-edit message in full and then passes it to logConfigService.editConfig to
 * apply.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.log.LogConfigService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 配置编辑监听器。<br>
 */
public class ConfigEditListener implements NssMessageListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static LogConfigService logConfigService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        logConfigService = (LogConfigService) wac.getBean("logConfigService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        // The whole base message is concatenated into an info log entry, so every field it carries
        // appears in the log.
        LOGGER.info("receive setConfig info resp" + msg.getNssBaseMessage());
        logConfigService.editConfig(msg);
    }
}
