/*
 * Handles SIP SUBSCRIBE much like the NOTIFY path: sender domain lookup, a protocol type check,
 * command type and SN parsed from the body, and dispatch to the MessageProcessor mapped under
 * "Subscribe" plus the command type. Every failure is answered with a 400. Unlike NOTIFY there is
 * no DB33 branch. The request is stored in RequestManager's subscribe queue keyed by its Call-ID,
 * and that Call-ID is also the bean's session id instead of a generated UUID.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.SipQueueType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageParser;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.sys.xmlparser.SipMapperManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

public class SubscribeListener implements SipListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private SipMapperManager sipMapperManager = SipMapperManager.getInstance();

    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    /**
     * Every return before dispatch has already sent a 400; a request that is dispatched gets no
     * response from this method.
     */
    public void messageProcess(SipEvent subscribeEvent, SipServletRequest req) {

        String fromCode = subscribeEvent.getSrcCode();

        ExternDomainInfo domainInfo = null;

        try {

            domainInfo = domainInfoMemory.getExdomainInfo(fromCode);
        } catch (EIVSException e) {
            sendBadRequestRspMsg(req);

            LOGGER.error("subscribeProcess", e.getErrorContent(), e);
            return;
        }
        LOGGER.info("subscribeProcess", "receive a message from domainCode[" + fromCode
                                                               + "] content[" + subscribeEvent.getContent() + "]");
        int protocolType = domainInfo.getProtocolType();
        String cmdType = "";

        int sn = 0;
        String sipContent = subscribeEvent.getContent();

        // Only protocol types 1 through 6 pass; any other value gets a 400.
        if (protocolType < 1 || protocolType > 6) {
            sendBadRequestRspMsg(req);
            LOGGER.error("subscribeProcess", "receive unexpected domain's message.", "");
            return;
        }
        // Every protocol type reads CmdType and SN the same way, so a body that lacks a numeric SN
        // is refused here.
        cmdType = MessageParser.getCmdType(sipContent);
        try {
            sn = MessageParser.getSn(sipContent);
        } catch (NumberFormatException e) {
            sendBadRequestRspMsg(req);
            LOGGER.error("subscribeProcess", "receive invalid SN.", "");
            return;
        }
        // The prefix builds the mapper key; for example, "Catalog" becomes "SubscribeCatalog".
        cmdType = "Subscribe" + cmdType;

        //获取具体CMD类型类
        MessageProcessor listener = sipMapperManager.getMessageListenerObject(cmdType);

        if (null == listener) {
            sendBadRequestRspMsg(req);

            LOGGER.error("unhandled message. cmdType:" + cmdType);
            return;
        }

        //告警订阅除外，使会话永不过期
        if (!cmdType.equals("SubscribeAlarm")) {
            req.getApplicationSession().setExpires(0);
        }
        // The request is keyed by Call-ID in the SIP_SUBSCRIBE queue, so a repeat SUBSCRIBE with
        // the same Call-ID lands on the same key.
        RequestManager.getInstance().putRequestByType(req.getCallId(), req, SipQueueType.SIP_SUBSCRIBE,
                "Subscribe");
        SipMsgRspBean sipSubscribeBean = new SipMsgRspBean();

        sipSubscribeBean.setMsgType(cmdType);
        sipSubscribeBean.setMsgSeq(sn);
        sipSubscribeBean.setProtocolType(protocolType + "");
        sipSubscribeBean.setSrcCode(fromCode);
        sipSubscribeBean.setSipContent(sipContent);
        sipSubscribeBean.setSessionId(req.getCallId());
        // Passes the request's Expires value on to the processor along with the parsed fields.
        sipSubscribeBean.setExpires(req.getExpires());
        listener.messageProcess(sipSubscribeBean);
        return;
    }

    /**
     * Sends a bare 400 response. A send failure is only logged, so the caller returns normally
     * either way.
     */
    private void sendBadRequestRspMsg(SipServletRequest req) {
        try {
            req.createResponse(400).send();
        } catch (IOException e) {
            LOGGER.error("sendBadRequestRspMsg", "response send 400 message error", e);
        }
    }
}
