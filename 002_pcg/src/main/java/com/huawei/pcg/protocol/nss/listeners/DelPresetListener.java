/*
 * Forwards an NSS delete-preset request to the device control service for the external domain. If
 * that service throws an EIVSException, the listener answers the same message with
 * NSS_DEL_PRESET_RSP, carrying the exception's error number.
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

/**
 * 删除预置位监听类。<br>
 */
public class DelPresetListener implements NssMessageListener {

    private static DevCtrlClientService devCtrlClientService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devCtrlClientService = (DevCtrlClientService) wac.getBean("devCtrlClientService");
    }

    @Override
    public void messageProcess(NssCmd msg) {
        try {
            devCtrlClientService.delPresetToEx(msg);
        } catch (EIVSException e) {
            // The string error number is parsed to an int, and a non-numeric value would throw out
            // of this handler.
            CommonMethod.nssReponseToClient(Integer.parseInt(e.getErrorNo()), msg, NssMsgType.NSS_DEL_PRESET_RSP);
        }
    }
}
