/*
 * Forwards SIP REGISTER requests to RegisterServerService. It parses the headers into a
 * SipHeaderBean, stores the request in RequestManager under a new UUID session id, and tells the
 * service whether this is a first attempt. That flag depends only on SipHelper's check for
 * authorization on the request.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.manager.SipManager;
import com.huawei.pcg.service.edm.RegisterServerService;

import javax.servlet.sip.SipServletRequest;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class RegisterListener implements SipListener {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static RegisterServerService registerServerService;

    static {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        registerServerService = (RegisterServerService) wac.getBean("registerServerService");
    }

    public void messageProcess(SipEvent sipvent, SipServletRequest sipServletRequest) {
        LOGGER.info("RegisterListener.messageProcess", "receive a register message.");

        // The flag stays true only for a request without authorization; a request that carries
        // credentials is treated as a later attempt.
        boolean isFirstRegister = true;

        SipHeaderBean sipHeaderBean = SipManager.parseSipHeader(sipServletRequest);

        String sessionId = StringUtil.createUUID();

        if (SipHelper.isWithAuthorization(sipServletRequest)) {
            isFirstRegister = false;
        }

        // The request is stored before the service call, so it can be found under sessionId while
        // the service handles it.
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.putRequest(sessionId, sipServletRequest);

        registerServerService.doRegisterRequest(sipHeaderBean, isFirstRegister,
                sessionId);
    }

}
