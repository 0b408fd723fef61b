/*
 * Receives SIP messages of type "Alarm" from external domains. Responses go to the alarm service's
 * response handler and requests to its request handler; anything else is only logged.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.alarm.AlarmServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：告警消息监听者
 */
public class AlarmListener implements MessageProcessor
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static AlarmServerService alarmServerService;
    
    /**
     * Runs once when the class loads and needs the Spring web application context to exist by
     * then. Without it the bean lookup fails and the class cannot initialise.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        alarmServerService = (AlarmServerService)wac.getBean("alarmServerService");
    }
    
    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        // A null message or any type other than "Alarm" is only logged. MsgTransHandler decides
        // from the content, protocol type and message type whether the message is a response.
        if(null != sipMsgRspBean && "Alarm".equals(sipMsgRspBean.getMsgType()))
        {
            if(MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
            {
                // 接收到级联告警响应
                LOGGER.info("messageProcess", "Alarm response message from extern domain.");
                alarmServerService.processExdomainAlarmResponse(sipMsgRspBean);
            }
            else
            {
                // 接收到级联告警请求
                LOGGER.info("messageProcess", "Alarm request message from extern domain.");
                alarmServerService.processExdomainAlarmRequest(sipMsgRspBean);
            }
        }
        else
        {
            LOGGER.info("messageProcess", "Alarm message content is illegal.");
        }
       
    }

}
