/*
 * Logs each NSS config-query message, including its base message, and then hands it to
 * logConfigService.queryConfig, which produces the answer.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.log.LogConfigService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 配置查询监听器。<br>
 */
public class ConfigQueryListener implements NssMessageListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static LogConfigService logConfigService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        logConfigService = (LogConfigService) wac.getBean("logConfigService");
    }

    /**
     * The log line labels the message a response, but it is the incoming message that goes to
     * queryConfig.
     */
    @Override
    public void messageProcess(NssCmd msg) {
        LOGGER.info("receive queryConfig info resp" + msg.getNssBaseMessage());
        logConfigService.queryConfig(msg);
    }
}
