/*
 * Passes every device status push message to the status push service, which is taken from the
 * Spring web context when the class loads. Nothing is filtered or answered here.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.device.DevStatusPushService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：设备状态推送消息监听者
 */
public class DevStatusPushListener implements MessageProcessor
{

    private static DevStatusPushService devStatusPushService;


    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devStatusPushService = (DevStatusPushService)wac.getBean("devStatusPushService");
    }
    
    
    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        devStatusPushService.processDevStatusPushRequest(sipMsgRspBean);
          
    }
}
