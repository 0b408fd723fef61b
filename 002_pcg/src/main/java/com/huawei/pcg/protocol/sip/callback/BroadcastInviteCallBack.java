/*
 * Forwards the final response to a voice-broadcast INVITE to the broadcast server service. Error
 * responses go to one service method and success responses to another. The callback keeps no
 * per-call state.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.media.BroadcastServerService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 语音广播发送INVITE消息的回调
 */
public class BroadcastInviteCallBack implements SipMessageCallback {

    private static BroadcastServerService broadcastServerService;
    static {
        // Resolved once, when the class loads, from the current web application context. The
        // context must already be running before this class is first used.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        broadcastServerService = (BroadcastServerService)wac.getBean("broadcastServerService");
    }

    @Override
    public void doErrorResponse(SipMessage sipMessage) {
        broadcastServerService.doInviteErrorResponse(sipMessage);
    }

    @Override
    public void doSuccessResponse(SipMessage sipMessage) {
        broadcastServerService.doInviteSuccessResponse(sipMessage);
    }
}
