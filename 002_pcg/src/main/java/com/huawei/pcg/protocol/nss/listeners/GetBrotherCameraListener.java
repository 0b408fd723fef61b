/*
 * Answers requests for the brother cameras and groups of a shared device by calling
 * catalogShareService.getShareDevBrotherAndGroup. A database failure, reported by Spring as
 * DataAccessException, is logged and answered with an NSS_GET_GROUP_LIST_BY_DEV_RSP. That response
 * carries no body and the value 1, so the requester still gets a reply.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.service.catalog.CatalogShareService;

import org.springframework.dao.DataAccessException;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class GetBrotherCameraListener implements NssMessageListener
{
    private static CatalogShareService catalogShareService;
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogShareService = (CatalogShareService) wac.getBean("catalogShareService");
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // Only DataAccessException is caught. Other runtime exceptions from the service reach the
        // caller, and no reply is sent here.
        try
        {
            catalogShareService.getShareDevBrotherAndGroup(msg);
        }
        catch (DataAccessException e)
        {
            LOGGER.error("get share dev brother camera and group faild");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_GROUP_LIST_BY_DEV_RSP,
                    null,
                    1);
        }
    }
}
