/*
 * Logs each pan-tilt-zoom control message type and forwards the command through
 * devCtrlClientService.sendPtzCtrlToEx. If forwarding throws EIVSException, the client receives
 * NSS_PTZ_CONTROL_RSP with the error number as the result. Other exceptions reach the caller
 * unanswered.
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

/**
 * 云镜调节消息监听类
 *
 */
public class PTZCtrlListener implements NssMessageListener
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private static DevCtrlClientService devCtrlClientService;
    
    static
    {   
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devCtrlClientService = (DevCtrlClientService) wac.getBean("devCtrlClientService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // The log line comes before forwarding, so every received command is recorded even when
        // the control request then fails.
        LOGGER.info("receive PTZCtrlListener notify msg=" + msg.getMsgType());
        try {
            devCtrlClientService.sendPtzCtrlToEx(msg);
        } catch (EIVSException e) {
            // A non-numeric error number makes Integer.parseInt throw NumberFormatException, and
            // the client then gets no PTZ response.
            CommonMethod.nssReponseToClient(Integer.parseInt(e.getErrorNo()), msg,
                    NssMsgType.NSS_PTZ_CONTROL_RSP);
        }

    }

}
