/*
 * Handles an incoming SIP NOTIFY. It looks up the sender's external domain, takes a command type
 * and sequence number from the body, and dispatches a SipMsgRspBean to the MessageProcessor that
 * SipMapperManager maps to "Notify" plus that command type. Each failure along the way is answered
 * with a 400 through sendBadRequestRspMsg and ends processing: an unknown domain, a protocol type
 * outside 1 to 6, an unreadable SN or no mapped processor. On success no response is sent here;
 * the request is kept in RequestManager under a new UUID, which the bean carries as its session
 * id.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageParser;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.sys.xmlparser.SipMapperManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;

public class NotifyListener implements SipListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private SipMapperManager sipMapperManager = SipMapperManager.getInstance();

    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    /**
     * The steps depend on each other in order: the domain gives the protocol type, the protocol
     * type picks the parse branch, and the parsed command type picks the processor. Every early
     * return has already sent its 400.
     */
    public void messageProcess(SipEvent notifyEvent, SipServletRequest req) {

        String fromCode = notifyEvent.getSrcCode();
        ExternDomainInfo notifyDomainInfo = null;

        try {

            notifyDomainInfo = domainInfoMemory.getExdomainInfo(fromCode);
        } catch (EIVSException e) {
            sendBadRequestRspMsg(req);

            LOGGER.error("notifyProcess", e.getErrorContent(), e);
            return;
        }
        LOGGER.info("notifyProcess", "receive a message from domainCode[" + fromCode
                                                               + "] content[" + notifyEvent.getContent() + "]");
        int notifyProtocolType = notifyDomainInfo.getProtocolType();
        String notifyCmdType = "";

        int notifySn = 0;
        String sipContent = notifyEvent.getContent();

        // Only protocol types 1 through 6 pass; for example, 0 or 7 is answered with a 400 and
        // never parsed.
        if (notifyProtocolType < 1 || notifyProtocolType > 6) {
            sendBadRequestRspMsg(req);
            LOGGER.error("notifyProcess", "receive unexpected domain's message.", "");
            return;
        }
        // For the DB33 protocol type the command is the text between <Variable> and </Variable>,
        // and the body is not read for an SN.
        if (notifyProtocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33) {
            notifyCmdType = StringUtil.substringBetween(sipContent, "<Variable>", "</Variable>");
            // SN固定默认值1
            notifySn = 1;
        } else {
            notifyCmdType = MessageParser.getCmdType(sipContent);
            // A non-numeric SN surfaces as a NumberFormatException and is answered with a 400
            // instead of being dispatched.
            try {
                notifySn = MessageParser.getSn(sipContent);
            } catch (NumberFormatException e) {
                sendBadRequestRspMsg(req);
                LOGGER.error("notifyProcess", "receive invalid SN.", "");
                return;
            }
        }
        // The prefix forms the mapper key; for example, a body command of "Alarm" becomes
        // "NotifyAlarm".
        notifyCmdType = "Notify" + notifyCmdType;

        //获取具体CMD类型类
        MessageProcessor notifyListener = sipMapperManager.getMessageListenerObject(notifyCmdType);

        if (null == notifyListener) {
            sendBadRequestRspMsg(req);

            LOGGER.error("unhandled message. notifyCmdType:" + notifyCmdType);
            return;
        }

        //协议类型6及告警消息除外，已有请求时使会话永不过期
        if (notifyProtocolType != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 && !notifyCmdType.equals("NotifyAlarm")) {
            if (RequestManager.getInstance().getRequestBean(req.getCallId()) != null) {
                req.getApplicationSession().setExpires(0);
            }
        }
        RequestManager requestManager = RequestManager.getInstance();

        // The UUID is the key under which the request is stored, and the same value goes into the
        // bean as its session id.
        String sessionId = StringUtil.createUUID();
        requestManager.putRequest(sessionId, req);
        SipMsgRspBean sipNotifyBean = new SipMsgRspBean();

        sipNotifyBean.setMsgType(notifyCmdType);
        sipNotifyBean.setMsgSeq(notifySn);
        sipNotifyBean.setProtocolType(notifyProtocolType + "");
        sipNotifyBean.setSrcCode(fromCode);
        sipNotifyBean.setSipContent(sipContent);
        sipNotifyBean.setSessionId(sessionId);
        notifyListener.messageProcess(sipNotifyBean);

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
