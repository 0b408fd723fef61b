/*
 * Routes device-information SIP messages: a request goes to the northbound service and a response
 * to the southbound one. Both service beans are static and are fetched by name from the current
 * Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.catalog.DeviceInfoClientService;
import com.huawei.pcg.service.catalog.DeviceInfoServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 设备信息接收监听处理
 */
public class DeviceInfoListener implements MessageProcessor
{

    /**
     * 设备信息服务（北向）
     */
    private static DeviceInfoServerService deviceInfoServerService;
    
    /**
     *设备信息服务（南向）
     */
    private static DeviceInfoClientService deviceInfoClientService;
    
    /**
     * 静态代码块初始化spring bean
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        deviceInfoServerService = (DeviceInfoServerService)wac.getBean("deviceInfoServerService");

        deviceInfoClientService = (DeviceInfoClientService)wac.getBean("deviceInfoClientService");
    }
    
    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        // Request or response is decided from the body, protocol type and message type together.
        // No exception is caught, so a service failure propagates to the caller.
        if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
        {
            //设备信息查询
            deviceInfoServerService.processExdomainDeviceInfoRequest(sipMsgRspBean);
        }
        else
        {
            //设备信息回应
            deviceInfoClientService.processExdomainDeviceInfoResponse(sipMsgRspBean);
        }
    }

}
