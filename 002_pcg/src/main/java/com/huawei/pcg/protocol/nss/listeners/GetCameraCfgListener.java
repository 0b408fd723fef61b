/*
 * Passes each camera configuration request to getCameraCfgService.getCameraCfg. The bean is looked
 * up once, by name, from the Spring root web context when the class loads.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.service.device.GetCameraCfgService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 用于VOS平台获取摄像机配置信息消息的监听处理类
 *
 */
public class GetCameraCfgListener implements NssMessageListener
{
    private static GetCameraCfgService getCameraCfgService;
    
    static
    {
        
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        getCameraCfgService = (GetCameraCfgService) wac.getBean("getCameraCfgService");      
    }

    @Override
    public void messageProcess(NssCmd msg)
    {
        // No exception is caught here, so a failure in the service propagates to the caller
        // without a response from this listener.
        getCameraCfgService.getCameraCfg(msg);
    }
}
