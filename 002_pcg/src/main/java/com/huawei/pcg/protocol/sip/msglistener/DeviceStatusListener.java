/*
 * Routes device-status SIP messages: requests go to the northbound service and responses to the
 * southbound one, and the start and end of each are logged with the elapsed time. The two service
 * beans are static, shared by all instances and loaded by name from the Spring web context when
 * the class is first used.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.catalog.DeviceStatusClientService;
import com.huawei.pcg.service.catalog.DeviceStatusServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 设备状态消息处理
 */
public class DeviceStatusListener implements MessageProcessor
{

    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 设备状态服务（北向）
     */
    private static DeviceStatusServerService deviceStatusServerService;
    
    /**
     * 设备状态服务（南向）
     */
    private static DeviceStatusClientService deviceStatusClientService;
    
    /**
     * 静态初始化 spring bean
     */
    static
    {
        // A web application context must be current at class-load time; otherwise initialisation
        // of the class fails.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceStatusServerService = (DeviceStatusServerService)wac.getBean("deviceStatusServerService");

        deviceStatusClientService = (DeviceStatusClientService)wac.getBean("deviceStatusClientService"); 
    }
    
    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        // The start time is taken before classification, so the logged elapsed time covers the
        // request/response check as well as the service call.
        long time = System.currentTimeMillis();       
        if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
        {
            LOGGER.info("messageProcess", "handle ExdomainDeviceStatus request start", "");
            deviceStatusServerService.processExdomainDeviceStatusRequest(sipMsgRspBean);
            // The end log line is written only if the service call returns normally; an exception
            // skips it and propagates.
            LOGGER.info("messageProcess", "handle ExdomainDeviceStatus request end", "elapsed time: "+ (System.currentTimeMillis() - time));
        }
        else
        {           
            LOGGER.info("messageProcess", "handle ExdomainDeviceStatus response start", "");
            deviceStatusClientService.processExdomainDeviceStatusResponse(sipMsgRspBean);
            LOGGER.info("messageProcess", "handle ExdomainDeviceStatus response end", "elapsed time: "+ (System.currentTimeMillis() - time));
        }
    }

}
