/*
 * Passes alarm reset requests to the reset alarm service. When the service throws EIVSException,
 * the error is logged with its stack trace. An alarm output state response with no body and the
 * exception's error number is then sent back for the same command.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.alarm.ResetAlarmClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 告警复位listener
 * 
 */
public class ResetAlarmListener implements NssMessageListener
{
	/**
     * Logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static ResetAlarmClientService resetAlarmClientService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        resetAlarmClientService = (ResetAlarmClientService) wac.getBean("resetAlarmClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        try {
        	resetAlarmClientService.resetAlarm(msg);
        } catch (EIVSException e) {
        	LOGGER.error("reset alarm error", e);
        	// The reply type is the alarm output state response; a non-numeric error number makes
        	// parseInt throw before anything is sent.
        	CommonMethod.nssSendMsg(msg, NssMsgType.NSS_SET_ALARM_OUT_STATE_RSP, 
            		null, Integer.parseInt(e.getErrorNo()));
        }
    }
}
