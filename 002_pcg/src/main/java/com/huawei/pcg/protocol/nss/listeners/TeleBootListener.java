/*
 * Forwards device reboot requests to the reboot service. On EIVSException it logs the error and
 * answers with a device reboot response that has no body and carries a fixed error code.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.teleboot.TeleBootClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Device Reboot Listener
 */
public class TeleBootListener implements NssMessageListener
{
	/**
     * Logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static TeleBootClientService teleBootClientService = null;
	    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        teleBootClientService = (TeleBootClientService) wac.getBean("teleBootClientService");
    }
	
	@Override
    public void messageProcess(NssCmd msg) {
        try {
            teleBootClientService.teleBootReq(msg);
        } catch (EIVSException e) {
            LOGGER.error("reboot device error", e);
            // The code is a constant parsed from text rather than the exception's error number, so
            // every caught failure gets the same code whatever the service reported.
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_DEVICE_REBOOT_RSP, null, Integer.parseInt("279144001"));
        }
    }
}
