/*
 * Per-domain worker thread that sends queued catalog notify requests to one extern domain in
 * arrival order. When a request is flagged for logout, it tears the domain down after sending that
 * request. run blocks on the queue, sends each request and waits until checkNotifyAll reports
 * false. For a logout request it then removes keepalive and subscription state, logs the domain
 * out, ends its own loop and stops the domain's CatalogStatusUpdateTask.
 */
package com.huawei.pcg.service.catalog.task;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogNotifyReqBean;
import com.huawei.pcg.service.catalog.manager.CatalogStatusManager;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class CatalogNotifyTask extends Thread
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static CatalogNotifyClientService catalogNotifyClientService;

    private static RegisterClientService registerClientService;

    /**
     * Created with the default capacity, so offer returns false only once Integer.MAX_VALUE
     * requests are waiting.
     */
    private BlockingQueue<SipCatalogNotifyReqBean> notifyList = new LinkedBlockingQueue<SipCatalogNotifyReqBean>();

    private String exdomainCode;

    private boolean start = true;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogNotifyClientService = (CatalogNotifyClientService)wac.getBean("catalogNotifyClientService");
        registerClientService = (RegisterClientService)wac.getBean("registerClientService");
    }

    public CatalogNotifyTask(String exdomainCode)
    {
        this.exdomainCode = exdomainCode;
    }

    public void addNotifyReq(SipCatalogNotifyReqBean sipCatalogNotifyReqBean)
    {
        if (!notifyList.offer(sipCatalogNotifyReqBean))
        {
            LOGGER.error("offer sipCatalogNotifyReqBean error");
        }
    }

    @Override
    public void run()
    {
        while (start)
        {
            try
            {
                SipCatalogNotifyReqBean bean = notifyList.take();
                try
                {
                    catalogNotifyClientService.catalogNotifyToExdomain(bean);
                }
                catch (EIVSException e)
                {
                    if (!bean.isNeedLogout())
                    {
                        // Without the logout flag the exception goes to the outer catch, which
                        // logs it and skips both the wait loop and the logout step for this
                        // request.
                        throw e;
                    }
                    // The logout below still runs after a failed send.
                    LOGGER.error("catalogNotifyToExdomain failed", e);
                }
                // Checks every 3 ms while checkNotifyAll returns true for this domain, before
                // moving on to the next request or to logout.
                while (catalogNotifyClientService.checkNotifyAll(exdomainCode))
                {
                    TimeUnit.MILLISECONDS.sleep(3);
                }
                
                if (bean.isNeedLogout())
                {
                    LOGGER.info("begin execute logout,remove alive and subscribe..." + exdomainCode);
                    //清除上下限保活心跳
                    ExternDomainServerManager.getInstance().removeExDomainAliveBean(exdomainCode);
                    //清除订阅
                    CatalogSubscribeExecutors.getInstance().removeSubscribeByExdomainCode(exdomainCode);
                    

                    //清除外域信息和注册线程终止
                    registerClientService.executeLogOut(exdomainCode);
                    
                    // Clearing start ends this loop once the current iteration finishes, so any
                    // requests still in the queue are not sent.
                    start = false;
                    CatalogStatusManager.getInstance().getExistThread(exdomainCode).stopThread();
                }
                
            }
            catch (EIVSException e)
            {
                LOGGER.error("catalogNotifyToExdomain failed", e);
            }
            catch (InterruptedException e)
            {
                // An interrupt while blocked or sleeping is logged, and the loop carries on while
                // start is true.
                LOGGER.error("catalogNotifyToExdomain failed", e);
            }

        }
    }

}
