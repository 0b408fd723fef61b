/*
 * Forwards preset modification requests to devCtrlClientService.modPresetToEx. If that throws
 * EIVSException, the client gets NSS_MOD_PRESET_RSP with the exception's error number as the
 * result.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.device.DevCtrlClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class ModPresetListener implements NssMessageListener
{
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
            devCtrlClientService.modPresetToEx(msg);
        } 
        catch (EIVSException e) 
        {
            // The error number is parsed as a decimal int. A non-numeric value throws
            // NumberFormatException, and then no response is sent.
            CommonMethod.nssReponseToClient(Integer.parseInt(e.getErrorNo()), msg,
                    NssMsgType.NSS_MOD_PRESET_RSP);
        }

    }

}
