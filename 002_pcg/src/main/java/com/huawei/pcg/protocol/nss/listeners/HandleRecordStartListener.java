/*
 * Starts recording on request by calling handleRecordClientService.startRecord. When that throws
 * EIVSException, the listener replies with NSS_START_RECORD_RSP, no body, and the error number
 * parsed to an int as the result, so the requester learns of the failure.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.record.HandleRecordClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 录像开始消息监听类
 *
 */
public class HandleRecordStartListener implements NssMessageListener
{
    private static HandleRecordClientService handleRecordClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        handleRecordClientService = (HandleRecordClientService) wac.getBean("handleRecordClientService");
    }
    
    public void messageProcess(NssCmd msg)
    {
        try
        {   
            handleRecordClientService.startRecord(msg);
        }
        catch (EIVSException e)
        {
            // nssSendMsg is used rather than nssReponseToClient, with the body and the result code
            // passed explicitly. A non-numeric error number makes parseInt throw before anything
            // is sent.
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_START_RECORD_RSP,
                    null,
                    Integer.parseInt(e.getErrorNo()));
        }
    }

}
