/*
 * Handles broadcast notify messages from external domains: responses go to the broadcast client
 * service and requests to the broadcast server service. When either service throws EIVSException,
 * the listener builds a Broadcast error reply addressed to the source domain and sends it through
 * SipAdapter. Failures while building or sending that reply are logged and dropped. Exceptions
 * other than EIVSException are not caught here.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipBroadcastNotifyReqBean;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.media.BroadcastClientService;
import com.huawei.pcg.service.media.BroadcastServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description：广播监听者
 */
public class BroadcastListener implements MessageProcessor
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static BroadcastClientService broadcastClientService;

    private static BroadcastServerService broadcastServerService;

    private static CommonManager commonManager;

    /**
     * Looks up all three beans from the current Spring web context when the class loads, so that
     * context must already exist.
     */
    static
    {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        broadcastClientService = (BroadcastClientService) wac.getBean("broadcastClientService");
        broadcastServerService = (BroadcastServerService) wac.getBean("broadcastServerService");
        commonManager = (CommonManager) wac.getBean("commonManager");
    }

    /**
     * 消息处理
     * 
     * @param sipMsgRspBean
     *            sip消息
     */
    @Override
    public void messageProcess(final SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            // The direction check reads the message directly, so a null message fails here with an
            // exception that is not caught.
            if (MsgTransHandler.isResponseMsg(sipMsgRspBean.getSipContent(),
                    sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType()))
            {
                broadcastClientService.broadcastNotifyRsp(sipMsgRspBean);
            }
            else
            {
                broadcastServerService.broadcastNotifyReq(sipMsgRspBean);
            }
        }
        catch (EIVSException e)
        {
            LOGGER.error("messageProcess", "process device conntrol message fail", e);

            try
            {
                // The reply is routed by the source code of the incoming message. That code
                // selects the external domain record, whose protocol type then selects the
                // protocol record used to build the destination URL.
                DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
                ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean
                        .getSrcCode());
                DomainProtocolInfo domainProtocolInfo = domainInfoMemory
                        .getDomainProtocolInfo(externDomainInfo.getProtocolType());
                SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo,
                        domainProtocolInfo);
                // The original content is parsed again as a Broadcast request only to recover the
                // target device ID for the reply.
                Object object = MsgTransHandler.executeSipReqXmlToBean(
                        sipMsgRspBean.getSipContent(), sipMsgRspBean.getProtocolType() + "",
                        "Broadcast");

                SipBroadcastNotifyReqBean broadcastNotifyReq = (SipBroadcastNotifyReqBean) object;

                NssStreamSetupReqBean streamSetupRequestBean = new NssStreamSetupReqBean();
                streamSetupRequestBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
                // A null parse result still produces a reply, with an empty DeviceID.
                streamSetupRequestBean.setCameraCode(broadcastNotifyReq == null ? ""
                        : broadcastNotifyReq.getTargetId());
                // The error body is formatted for the external domain's protocol type and carries
                // the original message sequence.
                String reqData = MsgTransHandler.commonErrorResp(streamSetupRequestBean,
                        externDomainInfo.getProtocolType() + "",
                        "Broadcast");

                // The body is wrapped with the MANSCDP+xml content type before it is sent.
                SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData,
                        "application/MANSCDP+xml", true);
                SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
            }
            catch (Exception e2)
            {
                LOGGER.error("messageProcess", "send error response fail.", e2);
            }
        }
    }
}
