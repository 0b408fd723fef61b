/*
 * Dispatches device-control SIP messages to the matching northbound or southbound service bean. An
 * incoming request is classified by the first keyword found in its body, some requests have their
 * message type rewritten before hand-off, and a body with no known keyword is treated as a PTZ
 * request. A response is matched back to its original request type through the sequence number
 * kept by DeviceControlManager; when no type is stored, it goes to the PTZ response handler. The
 * service beans are static, shared by all instances and fetched once from the Spring web context
 * when the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.DeviceControlManager;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.alarm.ResetAlarmClientService;
import com.huawei.pcg.service.alarm.ResetAlarmServerService;
import com.huawei.pcg.service.device.DevCtrlClientService;
import com.huawei.pcg.service.device.DevCtrlServerService;
import com.huawei.pcg.service.guard.GuardClientService;
import com.huawei.pcg.service.guard.GuardServerService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.record.HandleRecordClientService;
import com.huawei.pcg.service.record.HandleRecordServerService;
import com.huawei.pcg.service.teleboot.TeleBootClientService;
import com.huawei.pcg.service.teleboot.TeleBootServerService;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 设备控制消息处理
 */
public class DeviceControlListener implements MessageProcessor
{

    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 设备控制服务（北向）
     */
    private static DevCtrlServerService devCtrlServerService;

    /**
     * 设备控制服务（南向）
     */
    private static DevCtrlClientService devCtrlClientService;

    /**
     * 布防、撤防 （北向）
     */
    private static GuardServerService guardServerService;

    /**
     * 布防、撤防 （南向）
     */
    private static GuardClientService guardClientService;
    
    /**
     * 远程开机（北向）
     */
    private static TeleBootServerService teleBootServerService;
    
    /**
     * 远程开机（南向）
     */
    private static TeleBootClientService teleBootClientService;
    
    /**
     * 远程录像（南向）
     */
    private static HandleRecordClientService handleRecordClientService;
    
    /**
     * 远程录像（北向）
     */
    private static HandleRecordServerService handleRecordServerService;
    
    /**
     * 告警复位（南向）
     */
    private static ResetAlarmClientService resetAlarmClientService;

    /**
     * 告警复位（北向）
     */
    private static ResetAlarmServerService resetAlarmServerService;
    
    /**
     * media 服务
     */
    private static MediaServerService mediaServerService;
    
    /**
     * 请求管理
     */
    private DeviceControlManager deviceControlManager = DeviceControlManager.getInstance();
    
    /**
     * 静态代码块：初始化spring bean
     */
    static
    {
        // Runs once, when the class is first loaded, so a Spring web application context must
        // already be current. Without one, the lookups below cannot resolve and the class fails to
        // initialise. Each bean is fetched by name and cast, so a bean registered under one of
        // these names with a different type also breaks loading.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        devCtrlServerService = (DevCtrlServerService)wac.getBean("devCtrlServerService");

        devCtrlClientService = (DevCtrlClientService)wac.getBean("devCtrlClientService");

        guardServerService = (GuardServerService)wac.getBean("guardServerService");
        
        guardClientService = (GuardClientService)wac.getBean("guardClientService");
        
        teleBootServerService = (TeleBootServerService)wac.getBean("teleBootServerService");

        teleBootClientService = (TeleBootClientService)wac.getBean("teleBootClientService");
        
        handleRecordClientService = (HandleRecordClientService)wac.getBean("handleRecordClientService");

        handleRecordServerService = (HandleRecordServerService)wac.getBean("handleRecordServerService");
        
        resetAlarmClientService = (ResetAlarmClientService)wac.getBean("resetAlarmClientService");

        resetAlarmServerService = (ResetAlarmServerService)wac.getBean("resetAlarmServerService");

        mediaServerService = (MediaServerService)wac.getBean("mediaServerService");
    }

    /**
     * Requests and responses take separate branches. Only the request branch inspects the body,
     * and only the response branch consults DeviceControlManager.
     */
    @Override
    public void messageProcess(SipMsgRspBean sipMsgRspBean)
    {
        // Only EIVSException is caught here; any other exception leaves the method after the
        // finally block has run.
        try
        {
            // 判断是否为请求消息
            if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(),
                    sipMsgRspBean.getProtocolType(),
                    sipMsgRspBean.getMsgType()))
            {
                // Keywords are tested in this order and the first match wins, so a body containing
                // both RecordCmd and GuardCmd is routed as a record command. Matching is a plain
                // substring test on the whole body, not an XML parse.
                if (sipMsgRspBean.getSipContent().contains("RecordCmd"))
                {
                    // 远程录相  
                    sipMsgRspBean.setMsgType(String.valueOf(NssMsgType.NSS_START_RECORD_REQ));
                    // This branch and the AlarmCmd branch both overwrite the incoming message type
                    // before hand-off, so the service receives an NSS request type rather than the
                    // type the message arrived with.
                    handleRecordServerService.processHandleRecordReq(sipMsgRspBean);
                }
                else if (sipMsgRspBean.getSipContent().contains("GuardCmd"))
                {
                    // 布防、撤防
                    guardServerService.guardReq(sipMsgRspBean);
                }
                else if (sipMsgRspBean.getSipContent().contains("TeleBoot"))
                {
                    // 远程开机
                    teleBootServerService.teleBootReq(sipMsgRspBean);
                }
                else if (sipMsgRspBean.getSipContent().contains("AlarmCmd"))
                {
                    // 远程告警复位
                    sipMsgRspBean.setMsgType(String.valueOf(NssMsgType.NSS_SET_ALARM_OUT_STATE_REQ));
                    resetAlarmServerService.processExternResetAlarmRequest(sipMsgRspBean);
                }
                else if (sipMsgRspBean.getSipContent().contains("DragZoom"))
                {
                    // 拉框放大
                    devCtrlServerService.parseDragZoomReq(sipMsgRspBean);
                }
                else if (sipMsgRspBean.getSipContent().contains("IFameCmd"))
                {
                    // I帧请求
                    mediaServerService.getIframeReq(sipMsgRspBean);
                }
                else if  (sipMsgRspBean.getSipContent().contains("HomePosition"))
                {
                    // 看守位设置
                    devCtrlServerService.setHomePositionReq(sipMsgRspBean);
                }                
                else
                { 
                    // PTZ 请求
                    LOGGER.info("cominto ptzCtrlReq");
                    // Any request body that matches none of the keywords above, including an empty
                    // one, is treated as PTZ control.
                    devCtrlServerService.ptzCtrlReq(sipMsgRspBean);
                    LOGGER.info("outptz");
                }
            }
            else
            {
                // The stored request type is looked up by sequence number. A null or empty result
                // means no tracked request matches, and the reply is treated as PTZ. A type that
                // is found but matches none of the four cases below is not dispatched at all.
                String msgType = deviceControlManager.getMsgType(sipMsgRspBean.getMsgSeq());
                // 存在对应的请求消息类型
                if (!StringUtils.isEmpty(msgType))
                {
                    // Start-record and stop-record replies share one handler, and the stored type
                    // replaces the bean's own type before that handler is called. The guard case
                    // further down matches by prefix, so any stored type beginning with the digits
                    // of NSS_SET_GUARD_REQ is routed to the guard handler.
                    if (String.valueOf(NssMsgType.NSS_START_RECORD_REQ).equals(msgType)
                            || String.valueOf(NssMsgType.NSS_STOP_RECORD_REQ).equals(msgType))
                    {
                        // 远程录相 响应
                        sipMsgRspBean.setMsgType(msgType);
                        handleRecordClientService.processHandleRecordRsp(sipMsgRspBean);
                    }
                    else if (String.valueOf(NssMsgType.NSS_SET_ALARM_OUT_STATE_REQ).equals(msgType))
                    {
                        // 远程告警复位 响应
                        sipMsgRspBean.setMsgType(msgType);
                        resetAlarmClientService.processResetAlarmResponse(sipMsgRspBean);
                    }
                    else if (msgType.startsWith(String.valueOf(NssMsgType.NSS_SET_GUARD_REQ)))
                    {
                        // 布防、撤防 响应
                        guardClientService.guardRsp(sipMsgRspBean);
                    }
                    else if (String.valueOf(NssMsgType.NSS_DEVICE_REBOOT_REQ).equals(msgType))
                    {
                        // 远程开机 响应
                        teleBootClientService.teleBootRsp(sipMsgRspBean);
                    }
                }
                else
                {
                    // PTZ 响应
                    devCtrlClientService.ptzCtrlRsp(sipMsgRspBean);
                }
            }
        }
        catch (EIVSException e)
        {
            // A service failure is logged with its cause, and the session is answered with status
            // 400.
            LOGGER.error("messageProcess",
                    "process device conntrol message fail",
                    e);
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
        }
        finally
        {
            SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(),
                    null,
                    "application/MANSCDP+xml",
                    null);
        }
    }
}
