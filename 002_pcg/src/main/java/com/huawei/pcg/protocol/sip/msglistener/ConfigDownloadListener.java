/*
 * Forwards configuration download requests from external domains to the config download service
 * and ignores responses. The service is fetched from the Spring web context when the class loads.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.device.ConfigDownloadServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：设备配置下载消息监听者
 */
public class ConfigDownloadListener implements MessageProcessor
{

    private static ConfigDownloadServerService configDownloadServerService;

    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        configDownloadServerService = (ConfigDownloadServerService) wac
                .getBean("configDownloadServerService");
    }

    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        // Responses fall through with no handling and no reply. The check reads the message
        // directly, so a null message fails here.
        if (!MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
        {
            //非响应消息表示接收到配置下载请求
            configDownloadServerService.configDownlodReq(sipMsgRspBean);
        }
    }

}
