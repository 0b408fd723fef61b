/*
 * Queues incoming MESSAGE requests for the listener registered under "MESSAGE", after working out
 * which external domain sent them so the body can be decoded with that domain's encoding. The
 * lookup tries up to four sources in order, and the first non-null result wins. If all of them
 * fail, the request gets 400 and its SIP session is cleared. CommonManager is taken once from the
 * Spring web context when the class loads, so the class must not load before that context exists.
 */
package com.huawei.pcg.protocol.sip.siphandler;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.dao.bean.ExDomainNodeInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.media.bean.StreamInfoBean;
import com.huawei.pcg.service.media.manager.MediaClientManager;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipURI;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class MessageHandler extends GeneralSipRequestHandler {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Static and shared by all instances; it is used only in the last fallback of
     * queryExdomainInfo.
     */
    private static CommonManager commonManager;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        commonManager = (CommonManager) wac.getBean("commonManager");
    }

    private SipQueueManager sipQueueManager;

    private DomainInfoMemory messageDomainInfo;

    public MessageHandler() {
        this.sipQueueManager = SipQueueManager.getInstance();
        this.messageDomainInfo = DomainInfoMemory.getInstance();
    }

    @Override
    public void handleRequest(SipServletRequest req) {
        SipListener messageListener = MapperManager.getInstance().getMessageListener("MESSAGE");
        if (null == messageListener) {
            LOGGER.error("MessageHandler.handleRequest", "", "not exist message listener.");
            return;
        }

        String fromCode = ((SipURI) req.getFrom().getURI()).getUser();
        String toCode = ((SipURI) req.getTo().getURI()).getUser();

        // A null result here means every fallback in queryExdomainInfo came up empty.
        ExternDomainInfo externDomainInfo = queryExdomainInfo(fromCode, req.getRemoteAddr(), req.getCallId());
        if (externDomainInfo == null) {
            LOGGER.info("MessageHandler.handleRequest",
                    "query exdomain info failed. fromCode:" + fromCode);
            SipHelper.sendBadRequestRspMsg(req, 400);
            SipHelper.clearSipSessionByRequest(req);
            return;
        }

        String content;
        try {
            // The encoding name comes from the resolved domain; for example, a domain with
            // encoding "UTF-8" turns the raw bytes into text under that charset. An unsupported
            // name ends in an IOException, and the request is dropped without a reply.
            content = new String(req.getRawContent(), externDomainInfo.getEncodeType());
        } catch (IOException e) {
            LOGGER.error("MessageHandler.handleRequest", "get content error.", e);
            return;
        }

        SipEvent event = new SipEvent();
        event.setContent(content);
        event.setSrcCode(fromCode);
        event.setToCode(toCode);

        SipQueueBean sipQueueBean = new SipQueueBean();
        sipQueueBean.setListenerProcessor(messageListener);
        sipQueueBean.setRequest(req);
        sipQueueBean.setEvent(event);
        // Type code 6; the event carries the decoded content, the source code and the destination
        // code.
        sipQueueBean.setSipType(6);

        try {
            this.sipQueueManager.offer(sipQueueBean);
        } catch (InterruptedException e) {
            LOGGER.error("MessageHandler handleRequest", "queue handle error.", e);
        }
    }

    /**
     * Finds the sender's external domain by trying, in order: the sender code itself, the domain
     * of the media stream found by Call-ID, a match on sender code plus remote IP, and the domain
     * code from the sender's node record. Each step runs only while the result is still null, and
     * any lookup exception is logged and counted as a miss. For example, if fromCode is a camera
     * code, the first lookup throws; a live stream on the same Call-ID then supplies its domain
     * code instead.
     */
    private ExternDomainInfo queryExdomainInfo(String fromCode, String requestIp, String callId) {
        ExternDomainInfo externDomainInfo = null;
        // 优先根据cameraCode获取外部域信息
        try {
            externDomainInfo = messageDomainInfo.getExdomainInfo(fromCode);
        } catch (EIVSException e) {
            LOGGER.error("MessageHandler.queryExdomainInfo", e.getErrorNo(), e.getMessage());
        }
        // 再根据callId获取外部域信息
        if (null == externDomainInfo) {
            // A stream found by Call-ID ties this message to a media session, and that session's
            // stored domain code is looked up next.
            StreamInfoBean streamInfoBean = MediaClientManager.getStreamInfoByCallId(callId);
            if (null != streamInfoBean) {
                try {
                    externDomainInfo = messageDomainInfo
                            .getExdomainInfo(streamInfoBean.getExternDoaminCode());
                } catch (EIVSException e) {
                    LOGGER.info("MessageHandler.queryExdomainInfo", e.getErrorContent());
                }
            }
        }
        // 再通过cameraCode、IP获取外部域信息
        if (null == externDomainInfo) {
            // This lookup throws no checked exception; a null result passes control to the last
            // fallback.
            externDomainInfo = MediaClientManager.getExdomainInfoByCameraCodeAndIp(fromCode,
                    requestIp);
        }
        // 再通过cameraCode获取外部域信息
        if (null == externDomainInfo) {
            try {
                // The node record for the sender code supplies a domain code for a second lookup
                // in the domain store; an EIVSException from either call leaves the result null.
                ExDomainNodeInfo exDomainNodeInfo = commonManager.getExDomainNodeInfo(fromCode);
                externDomainInfo = messageDomainInfo
                        .getExdomainInfo(exDomainNodeInfo.getExDomainCode());
            } catch (EIVSException e) {
                LOGGER.error("MessageHandler.queryExdomainInfo error.");
            }
        }
        return externDomainInfo;
    }
}
