/*
 * Starts the RTSP client and then, once a minute, reloads the configuration and refreshes the
 * registration of every connected domain. Until RtspClientManager.init reports success, each pass
 * tries the init again before it sleeps. The RegisterClientService bean is fetched from the
 * current Spring web context when the class is initialized, so the class must be loaded after that
 * context has started. The loop ends only when the thread is interrupted during its sleep.
 */
package com.huawei.pcg.service.edm.thread;

import com.huawei.ivs.rtsp.client.RtspClientManager;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**    
 *         <p> 外域注册过期时间刷新线程，每分钟重新加载配置并刷新注册
 */
public class ExdomainRegisterExpiriesThread implements Runnable
{
   
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Static, so the bean is resolved once for the class and shared by every instance.
     */
    private static RegisterClientService registerClientService;
    
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        registerClientService = (RegisterClientService) wac
                .getBean("registerClientService");
    }
    
    @Override
    public void run()
    {
        // Stays false while init fails, so a failed init is retried on the next one-minute pass
        // and not repeated once it has succeeded.
        boolean isInitSuccess = false;
        
        LOGGER.info("ExdomainRegisterExpiriesThread", "reregister thread start......");
        
        while (true)
        {
            try
            {
                if(!isInitSuccess)
                {
                    isInitSuccess = this.initRtspClient();
                }
                
                // The sleep comes before the reload, so the first refresh happens one minute after
                // the thread starts.
                TimeUnit.MINUTES.sleep(1);
                
                Pcg.loadProp();
                /*
                 * 刷新所有连接DOMAIN的注册过期时间，应在Pcg.loadProp()之后执行
                 */
                registerClientService.refreshRegister();
            }
            catch (InterruptedException e)
            {
                // An interrupt is logged, the interrupt status is restored and the thread ends.
                LOGGER.error("ExdomainRegisterExpiriesThread",
                        "thread occur error!", e);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
    
    /**
     * <p>初始化rtsp客户端</p>
     */
    private boolean initRtspClient()
    {
        boolean init = false;
        
        // init's return value is added to zero; 0 means success and any other value means failure.
        int result = 0;
        /* Rtsp客户端初始化 */
        result += RtspClientManager
                .init(Pcg.getLogFtpPath());
        
        if (0 == result)
        {
            init = true;
            
            LOGGER.info("rtsp client init success...");
        }
        else
        {
            LOGGER.error("rtsp client init fail!!!");
        }
        
        return init;
    }
}
