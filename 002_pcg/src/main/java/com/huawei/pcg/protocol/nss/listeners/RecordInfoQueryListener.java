/*
 * Forwards record list queries to the record query service. If that service throws EIVSException,
 * the listener answers itself with a record list response that has no body and carries the
 * exception's error number.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.record.RecordQueryClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 录像文件信息查询Listener
 */
public class RecordInfoQueryListener implements NssMessageListener
{
    private static RecordQueryClientService recordQueryClientService = null;
    
    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        recordQueryClientService = (RecordQueryClientService) wac.getBean("recordQueryClientService");
    }
    
    @Override
    public void messageProcess(NssCmd msg) {
        try {
        	recordQueryClientService.queryRecord(msg);
        } catch (EIVSException e) {
            // The error number must be a decimal string; otherwise parseInt throws
            // NumberFormatException out of this catch block and no reply is sent.
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_RECORD_LIST_RSP, 
            		null, Integer.parseInt(e.getErrorNo()));
        }
    }

    
}
