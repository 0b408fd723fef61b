/*
 * Handles a domain information notify. It logs the transaction ID, has pcgRegisterService store
 * the notified data, and then acknowledges the sender with an NSS_DOMAIN_INFO_NOTIFY_RSP message.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.register.PcgRegisterService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class DomainInfoNotifyListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static PcgRegisterService pcgRegisterService;
    
    /**
     * The service is resolved once by bean name from the current Spring root web context and
     * shared by every instance of this listener.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
    }
    
    /**
     * The reply is sent only after the update returns, with an empty body and the value 0. If the
     * update throws, no reply is sent.
     */
    public void messageProcess(NssCmd cmd)
    {
        LOGGER.info("receive query smu info resp msg trans id" + cmd.getTransID());
        
        //更新本地记录
        pcgRegisterService.updateDomainNotifyInfo(cmd);
        
        //响应终端
        CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_DOMAIN_INFO_NOTIFY_RSP, "", 0);
    }
}
