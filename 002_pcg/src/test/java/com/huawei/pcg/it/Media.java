package com.huawei.pcg.it;

import com.huawei.nss.bean.NssBaseMessage;

import gov.nist.javax.sip.message.SIPMessage;
import gov.nist.javax.sip.stack.SIPClientTransaction;
import gov.nist.javax.sip.stack.SIPTransactionStack;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Test support for the media jobs: external domains that are registered, binary stream requests
 * from the MU, and the SIP dialog steps SipPeer leaves to its user (200 with SDP, ACK, in-dialog
 * requests), done on the peer's own JAIN-SIP stack.
 */
final class Media
{
    /** 127.0.0.1 as the NSS bodies carry it (first octet in the low byte). */
    static final int LOCALHOST = 0x0100007F;

    /** Local domain code of a protocol type when none is configured yet: this and the type. */
    private static final String LOCAL_PREFIX = "3402000000200015000";

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private Media()
    {
    }

    /**
     * Adds the domain with registration on (the peer answers the REGISTER) so that it is in the
     * program's memory, configuring the local code of its protocol type first if there is none.
     */
    static SipPeer registeredDomain(PcgRun pcg, String code, int port, int protocolType, String extra) throws Exception
    {
        if (null == PcgRun.rows("select conn_domain_code from domain_protocol_info where potocol_type = ?",
                protocolType).get(0).get("conn_domain_code"))
        {
            pcg.send("OMU", 0x0E15, "<Content><ExDomainProtocolList><ExDomainProtocolInfo><ProtocolType>" + protocolType
                    + "</ProtocolType><ExDomainCode>" + LOCAL_PREFIX + protocolType
                    + "</ExDomainCode></ExDomainProtocolInfo></ExDomainProtocolList></Content>");
        }
        SipPeer peer = new SipPeer(code, port);
        pcg.addDomain(code, protocolType, port, 1, extra);
        if (null == peer.await("REGISTER", 10000))
        {
            throw new AssertionError("no REGISTER to " + code);
        }
        Thread.sleep(500);
        return peer;
    }

    static int domainId(String code) throws Exception
    {
        return (Integer) PcgRun.rows("select id from extern_domain_info where ex_domain_code = ?", code).get(0)
                .get("id");
    }

    /** Shares a local camera (origin "local-" + connCode) to the domain under connCode. */
    static void share(String domainCode, String connCode) throws Exception
    {
        PcgRun.rows("insert into share_dev_info (device_id, device_type, name, ex_domain_code, direct, origin_dev_code,"
                + " origin_domain_code) values (?, '1', ?, ?, 1, ?, 'pcgtest') returning id", connCode, connCode,
                domainCode, "local-" + connCode);
    }

    /** Sends a binary request on the MU link; the future gives the reply, or null after the time. */
    static Future<NssBaseMessage> mu(PcgRun pcg, int msgType, byte[] body, long timeoutMs)
    {
        return POOL.submit(() -> pcg.peer.send("MU", (short) msgType, body, timeoutMs));
    }

    static Future<NssBaseMessage> mu(PcgRun pcg, int msgType, byte[] body)
    {
        return mu(pcg, msgType, body, 10000);
    }

    private static void text(ByteBuffer b, String s, int width)
    {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.put(bytes).put(new byte[width - bytes.length]);
    }

    /** A stream start (0x0501): media to 127.0.0.1 ports 40000 (video) and 40002 (audio). */
    static byte[] startReq(String serviceId, String source, int serviceType, String begin, String end)
    {
        ByteBuffer b = ByteBuffer.allocate(412);
        text(b, serviceId, 32);
        text(b, source, 32);
        b.putInt(serviceType).putInt(0).putInt(0).putInt(1).putInt(0).putInt(0).putInt(0).putInt(0);
        b.putInt(LOCALHOST).putInt(40000).putInt(LOCALHOST).putInt(40002).putInt(0).putInt(0);
        text(b, "", 64);
        text(b, begin, 20);
        text(b, end, 20);
        return b.array();
    }

    /** A service id and a source code: stop (0x0503), confirm (0x0502), I-frame (0x0504). */
    static byte[] idReq(String serviceId, String source)
    {
        ByteBuffer b = ByteBuffer.allocate(64);
        text(b, serviceId, 32);
        text(b, source, 32);
        return b.array();
    }

    /** A stream control (0x0507). */
    static byte[] ctrlReq(String serviceId, int controlCode, int playTime, int playRate)
    {
        ByteBuffer b = ByteBuffer.allocate(44);
        text(b, serviceId, 32);
        b.putInt(controlCode).putInt(playTime).putInt(playRate);
        return b.array();
    }

    /** The peer's own SIP stack (JAIN-SIP gives the existing one for its name). */
    private static SipStack stack(SipPeer peer) throws Exception
    {
        Properties name = new Properties();
        name.setProperty("javax.sip.STACK_NAME", "peer-" + peer.code + "-" + peer.port);
        return SipFactory.getInstance().createSipStack(name);
    }

    /** Answers a held INVITE 200 with an SDP and a Contact. */
    static void answer(SipPeer peer, SipPeer.Incoming invite, String sdp) throws Exception
    {
        Response ok = peer.messages.createResponse(200, invite.request);
        ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(Long.toHexString(System.nanoTime()));
        ok.addHeader(peer.headers.createContactHeader(
                peer.addresses.createAddress(peer.addresses.createSipURI(peer.code, "127.0.0.1:" + peer.port))));
        ok.setContent(sdp, peer.headers.createContentTypeHeader("application", "sdp"));
        ((ServerTransaction) ((SIPTransactionStack) stack(peer)).findTransaction((SIPMessage) invite.request, true))
                .sendResponse(ok);
    }

    /**
     * Sends a request in the dialog of the message's Call-ID (an INVITE to or a 200 from the PCG)
     * and returns its final response, or null after 10 s.
     */
    static Response inDialog(SipPeer peer, Message message, String method, String contentType, String body)
            throws Exception
    {
        Dialog dialog = dialog(peer, message);
        Request request = dialog.createRequest(method);
        if (null != body)
        {
            String[] type = contentType.split("/");
            request.setContent(body, peer.headers.createContentTypeHeader(type[0], type[1]));
        }
        ClientTransaction transaction = ((SipProvider) stack(peer).getSipProviders().next())
                .getNewClientTransaction(request);
        dialog.sendRequest(transaction);
        for (int i = 0; i < 100; i++)
        {
            Response last = ((SIPClientTransaction) transaction).getLastResponse();
            if (null != last && last.getStatusCode() >= 200)
            {
                return last;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Acknowledges the PCG's 200 to the peer's INVITE. */
    static void ack(SipPeer peer, Response ok) throws Exception
    {
        Dialog dialog = dialog(peer, ok);
        dialog.sendAck(dialog.createAck(((CSeqHeader) ok.getHeader(CSeqHeader.NAME)).getSeqNumber()));
    }

    /** The peer's dialog of the message's Call-ID. */
    private static Dialog dialog(SipPeer peer, Message message) throws Exception
    {
        String callId = ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
        for (Dialog dialog : ((SIPTransactionStack) stack(peer)).getDialogs())
        {
            if (callId.equals(dialog.getCallId().getCallId()))
            {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + callId);
    }
}
