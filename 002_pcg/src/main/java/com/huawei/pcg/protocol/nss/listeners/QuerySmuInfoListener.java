/*
 * Receives the response to a query for SMU information, logs its transaction ID, and passes it to
 * the register service. The service bean is resolved from the Spring web context at class load.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.register.PcgRegisterService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 视频业务WEB服务器注册向导（查询SMU信息）响应消息
 */
public class QuerySmuInfoListener implements NssMessageListener
{
    /**
     *  Logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static PcgRegisterService pcgRegisterService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
    }
    
    @Override
    public void messageProcess(NssCmd cmd)
    {
        // The transaction ID is appended with no separator, so it follows the text directly in the
        // log line.
        LOGGER.info("receive query smu info resp msg trans id" + cmd.getTransID());
        pcgRegisterService.querySmuInfoNssResp(cmd);
    }

}
