/*
 * Declares the server-side broadcast handlers. INVITE outcomes arrive as SipMessage objects, and
 * RTSP ANNOUNCE and PLAY results arrive as callbacks keyed by a long handle. BYE and NOTIFY are
 * the only methods that declare EIVSException.
 */
package com.huawei.pcg.service.media;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;

public interface BroadcastServerService
{
    // 服务端广播INVITE成功响应
    void doInviteSuccessResponse(final SipMessage message);

    // 服务端广播INVITE失败响应
    void doInviteErrorResponse(final SipMessage message);

    // 服务端广播RTSP ANNOUNCE回调
    void doRtspAnnounceCallback(long handle, String param, int errCode);

    // 服务端广播BYE请求
    void broadcastByeReq(String callId) throws EIVSException;

    // 服务端广播RTSP PLAY回调
    void doRtspPlayCallback(long handle, int errCode);

    // 服务端广播NOTIFY请求
    void broadcastNotifyReq(SipMsgRspBean notifyRsp) throws EIVSException;
}
