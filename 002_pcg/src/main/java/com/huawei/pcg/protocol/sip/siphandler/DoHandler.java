/*
 * Validates an incoming DO request against the external domain of its sender and decodes its body
 * with that domain's character encoding. It then queues the body as a SipEvent, with the From and
 * To user parts, for the listener registered under "DO". The domain lookup must come before the
 * body is read, because the encoding name comes from the domain record. A sender with no domain
 * record is answered with 400 and its SIP session is cleared.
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

public class DoHandler extends GeneralSipRequestHandler {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private SipQueueManager sipQueueManager = SipQueueManager.getInstance();

    /**
     * Shared in-memory store of external domain records, queried here by the sender's user code.
     */
    private DomainInfoMemory domainInfo;

    public DoHandler() {
        this.domainInfo = DomainInfoMemory.getInstance();
    }

    @Override
    public void handleRequest(SipServletRequest req) {
        SipListener doListener = MapperManager.getInstance().getMessageListener("DO");
        if (null == doListener) {
            LOGGER.error("DoHandler.handleRequest", "", "not exist do listener.");
            return;
        }

        // Both the From and To URIs are cast to SipURI, so the user part of each SIP address
        // serves as the source and destination code.
        String fromCode = ((SipURI) req.getFrom().getURI()).getUser();

        ExternDomainInfo externDomainInfo;
        String content = null;
        String toCode = ((SipURI) req.getTo().getURI()).getUser();

        try {
            externDomainInfo = domainInfo.getExdomainInfo(fromCode);
        } catch (EIVSException e) {
            SipHelper.sendBadRequestRspMsg(req, 400);
            SipHelper.clearSipSessionByRequest(req);
            return;
        }

        try {
            // A charset name the JVM does not support raises UnsupportedEncodingException, an
            // IOException, so the request is dropped after logging, with no reply.
            content = new String(req.getRawContent(), externDomainInfo.getEncodeType());
        } catch (IOException e) {
            LOGGER.error("DoHandler.handleRequest", "get content error.", e);
            return;
        }

        SipEvent event = new SipEvent();
        event.setContent(content);
        event.setSrcCode(fromCode);
        event.setToCode(toCode);

        SipQueueBean sipQueueBean = new SipQueueBean();
        sipQueueBean.setListenerProcessor(doListener);
        sipQueueBean.setRequest(req);
        sipQueueBean.setEvent(event);
        // Type code 11; unlike the plain handlers, this entry also carries the decoded event.
        sipQueueBean.setSipType(11);

        try {
            this.sipQueueManager.offer(sipQueueBean);
        } catch (Exception e) {
            LOGGER.error("DoHandler.handleRequest", "queue handle error.", e);
        }
    }
}
