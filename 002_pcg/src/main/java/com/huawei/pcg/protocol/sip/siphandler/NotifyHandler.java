/*
 * Filters and queues incoming NOTIFY requests for the listener registered under "NOTIFY". A
 * request whose Subscription-State is terminated, or whose body is empty, is answered with 200
 * directly and never queued. A sender without an external domain record gets 400. Any other body
 * is decoded with the sender domain's encoding and queued as a SipEvent holding the text and the
 * sender code.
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
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;

import java.io.IOException;

import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipURI;

import org.apache.commons.lang.StringUtils;

public class NotifyHandler extends GeneralSipRequestHandler {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private SipQueueManager sipQueueManager;

    private DomainInfoMemory notifyDomainInfo;

    public NotifyHandler() {
        this.sipQueueManager = SipQueueManager.getInstance();
        this.notifyDomainInfo = DomainInfoMemory.getInstance();
    }

    @Override
    public void handleRequest(SipServletRequest req) {
        SipListener sipNotifyListener = MapperManager.getInstance().getMessageListener("NOTIFY");

        // Returns silently, with no log line, when no NOTIFY listener is registered.
        if (null == sipNotifyListener) {
            return;
        }

        String fromCode = ((SipURI) req.getFrom().getURI()).getUser();

        LOGGER.info("Sip Adapter", "NotifyHandler handleRequest",
                "receive notify request. fromCode:" + fromCode);

        // This check runs before the domain lookup, so a terminating notification is accepted even
        // from a sender the domain store does not know. The match is exact and case-sensitive: a
        // header value with parameters after "terminated" does not match and goes on to normal
        // processing.
        String subscriptionState = req.getHeader("Subscription-State");
        if (!StringUtils.isEmpty(subscriptionState) && subscriptionState.equals("terminated")) {
            LOGGER.info("Sip Adapter", "NotifyHandler handleRequest", "notify terminated.");
            SipHelper.sendBadRequestRspMsg(req, 200);
            return;
        }

        ExternDomainInfo externDomainInfo;
        try {
            externDomainInfo = notifyDomainInfo.getExdomainInfo(fromCode);
        } catch (EIVSException e) {

            // Only a 400 reply is sent here; no session clearing follows before the return.
            SipHelper.sendBadRequestRspMsg(req, 400);

            return;
        }

        String sipContent;
        try {
            // A missing or empty body is answered with a plain 200 and nothing is queued; send can
            // throw IOException, which the catch below handles by logging.
            if (req.getRawContent() == null || req.getRawContent().length < 1) {
                req.createResponse(200).send();
                return;
            }
            sipContent = new String(req.getRawContent(), externDomainInfo.getEncodeType());
        } catch (IOException e) {
            LOGGER.error("Sip Adapter", "NotifyHandler handleRequest", "request get rawConten error", e);
            return;
        }

        SipEvent event = new SipEvent();
        event.setContent(sipContent);
        // The event gets only the body and the sender code; no destination code is set, and the
        // entry is tagged with type code 10.
        event.setSrcCode(fromCode);

        SipQueueBean sipQueueBean = new SipQueueBean();
        sipQueueBean.setListenerProcessor(sipNotifyListener);
        sipQueueBean.setRequest(req);
        sipQueueBean.setEvent(event);
        sipQueueBean.setSipType(10);

        try {
            this.sipQueueManager.offer(sipQueueBean);
        } catch (InterruptedException e) {
            LOGGER.error("Sip Adapter", "NotifyHandler handleRequest", "queue handle error.", e);
        }
    }

}
