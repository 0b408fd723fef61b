/*
 * Handles requests to set a home position. It logs the message type in hex, then has
 * devCtrlClientService.parseHomePositionReq process the request. On EIVSException the client
 * receives an NSS_SET_GUARD_POSITION_RSP whose result is the exception's error number parsed as a
 * decimal int.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.device.DevCtrlClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class HomePositionListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static DevCtrlClientService devCtrlClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devCtrlClientService = (DevCtrlClientService) wac.getBean("devCtrlClientService");
    }

    public void messageProcess(NssCmd msg)
    {
        try
        {
            // The log call sits inside the try but before the service call, so it is written for
            // every received message.
            LOGGER.info("receive NssHomePosition req msg=" + msg.getMsgTypeHex());
            devCtrlClientService.parseHomePositionReq(msg);
        }
        catch (EIVSException e)
        {
            // If the error number is not numeric, parseInt throws NumberFormatException and no
            // response reaches the client.
            CommonMethod.nssReponseToClient(Integer.parseInt(e.getErrorNo()), msg,
                    NssMsgType.NSS_SET_GUARD_POSITION_RSP);            
        }
    }

}
