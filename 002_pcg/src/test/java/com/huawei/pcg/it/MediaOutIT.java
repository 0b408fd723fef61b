/*
 * Checks how the PCG handles binary stream requests that arrive on the MU link for cameras in
 * registered external domains, answering as those domains with SipPeer and the SIP helpers in
 * Media. start must run first: it connects the MU link and registers three domains, two of
 * protocol type 3 (one flagged IsIVSPlat) and one of type 6; stop shuts their peers down. A
 * typical test sends 0x0501 through a Future, catches the INVITE, INFO, DO or MESSAGE that reaches
 * the peer, answers it, and then checks the MU reply code and fields at fixed body offsets.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.nio.ByteBuffer;
import java.util.concurrent.Future;

import javax.sip.header.CallIdHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Streams of cameras in external (lower) domains, asked for by the platform over the MU link:
 * J33 live view / playback / download, J34 stream control and I-frame, J38 voice broadcast.
 */
public class MediaOutIT
{
    /**
     * The codes of the three domains that start registers; their peers listen on 15300, 15301 and
     * 15307.
     */
    private static final String GB = "34020000002000150001";

    private static final String IVS = "34020000002000150002";

    private static final String DB33 = "34020000002000150007";

    /**
     * Sent as CAM#domainId in the source field; the INVITE's request URI carries only CAM.
     */
    private static final String CAM = "34020000001320000001";

    /**
     * The SDP the GB peer answers with; its video port 50000 must come back at body offset 36 of
     * the 0x0501 reply.
     */
    private static final String SDP = "v=0\r\no=" + CAM + " 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\n"
            + "t=0 0\r\nm=video 50000 RTP/AVP 96\r\na=sendonly\r\na=rtpmap:96 PS/90000\r\ny=0100000001\r\n";

    private static PcgRun pcg;

    private static SipPeer gb;

    private static SipPeer ivs;

    private static SipPeer db33;

    /**
     * The number after # in every source aimed at the GB domain.
     */
    private static int gbId;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        // Must come before any Media.mu call, since every request goes out on this link.
        pcg.peer.connectMu("127.0.0.1", PcgRun.MU_PORT);
        gb = Media.registeredDomain(pcg, GB, 15300, 3, "");
        ivs = Media.registeredDomain(pcg, IVS, 15301, 3, "<IsIVSPlat>1</IsIVSPlat>");
        db33 = Media.registeredDomain(pcg, DB33, 15307, 6, "");
        gbId = Media.domainId(GB);
    }

    @AfterClass
    public static void stop()
    {
        gb.stop();
        ivs.stop();
        db33.stop();
    }

    /** A stream start of CAM in the domain of that id, for an hour of 1 December 2026 if played back. */
    private static Future<NssBaseMessage> start(String serviceId, Object domainId, int serviceType)
    {
        // The one-hour range is what the Scale INFO later carries as npt=0-3600.
        return Media.mu(pcg, 0x0501, Media.startReq(serviceId, CAM + "#" + domainId, serviceType, "20261201T000000Z",
                "20261201T010000Z"));
    }

    /** The reply code of a request on the MU link. */
    private static int rspCode(int msgType, byte[] body) throws Exception
    {
        return Media.mu(pcg, msgType, body).get().getRspCode();
    }

    /** Sets up a stream of CAM in the GB domain, the peer answering 200 with SDP; returns the INVITE. */
    private static SipPeer.Incoming setup(String serviceId, int serviceType) throws Exception
    {
        // The INVITE is held so that Media.answer can send the 200 with the SDP.
        gb.hold("INVITE");
        Future<NssBaseMessage> rsp = start(serviceId, gbId, serviceType);
        SipPeer.Incoming invite = gb.await("INVITE", 5000);
        Media.answer(gb, invite, SDP);
        NssBaseMessage ok = rsp.get();
        assertEquals(0, ok.getRspCode());
        // Body offset 36 holds the peer's answered media port, 50000 from SDP.
        assertEquals(50000, ByteBuffer.wrap(ok.getBody()).getInt(36));
        // The peer's ACK is awaited only after this confirm (0x0502) is sent.
        Media.mu(pcg, 0x0502, Media.idReq(serviceId, ""));
        assertNotNull(gb.await("ACK", 5000));
        return invite;
    }

    @Test
    public void liveViewIsInvitedConfirmedAndStopped() throws Exception
    {
        SipPeer.Incoming invite = setup("j33-live", 1);
        assertEquals("sip:" + CAM + "@127.0.0.1:15300", invite.request.getRequestURI().toString());
        // The PCG offers the port 40000 from startReq, with payloads 96, 98 and 97.
        assertTrue(invite.body().contains("s=Play\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=video 40000 RTP/AVP 96 98 97"));
        NssBaseMessage stopped = Media.mu(pcg, 0x0503, Media.idReq("j33-live", "")).get();
        assertNotNull(gb.await("BYE", 5000));
        assertEquals((short) 0x9503, stopped.getNssHeader().getMsgType());
        assertEquals(0, stopped.getRspCode());
    }

    @Test
    public void playbackIsControlledAndEndsWithTheFile() throws Exception
    {
        SipPeer.Incoming invite = setup("j34-back", 4);
        // Service type 4 gives a Playback session with u=CAM:3.
        assertTrue(invite.body().contains("s=Playback\r\nu=" + CAM + ":3\r\n"));
        NssBaseMessage paused = Media.mu(pcg, 0x0507, Media.ctrlReq("j34-back", 4, 0, 1)).get();
        SipPeer.Incoming info = gb.await("INFO", 5000);
        assertTrue(info.body().startsWith("PAUSE RTSP/1.0\r\n"));
        assertEquals(0, paused.getRspCode());
        gb.hold("INFO");
        // The peer answers this control with 486, which must reach the MU as 279142002.
        Future<NssBaseMessage> refused = Media.mu(pcg, 0x0507, Media.ctrlReq("j34-back", 3, 0, 2 * 65536 + 4));
        info = gb.await("INFO", 5000);
        assertTrue(info.body().contains("Scale: 0.25\r\nRange: npt=0-3600"));
        info.respond(486, null, null);
        assertEquals(279142002, refused.get().getRspCode());
        assertEquals(1, rspCode(0x0507, Media.ctrlReq("j34-back", 9, 0, 1)));

        Media.mu(pcg, 0x0504, Media.idReq("j34-ifr", CAM + "#" + gbId));
        SipPeer.Incoming iframe = gb.await("MESSAGE", 5000);
        assertTrue(iframe.body().contains("<DeviceID>" + CAM + "</DeviceID><IFameCmd>Send</IFameCmd>"));

        // Counting earlier 0x0A75 messages lets the check below prove that exactly one more
        // arrived.
        int ended = pcg.peer.received((short) 0x0A75).size();
        Request status = gb.request("MESSAGE", GB, "Application/MANSCDP+xml", "<?xml version=\"1.0\"?><Notify>"
                + "<CmdType>MediaStatus</CmdType><SN>7</SN><DeviceID>" + CAM + "</DeviceID><NotifyType>121</NotifyType>"
                + "</Notify>");
        // The Notify reuses the INVITE's Call-ID, tying it to this playback's dialog.
        status.setHeader(invite.request.getHeader(CallIdHeader.NAME));
        assertEquals(200, gb.send(status).getStatusCode());
        NssBaseMessage end = pcg.awaitReceived(0x0A75, 5000);
        assertEquals(ended + 1, pcg.peer.received((short) 0x0A75).size());
        // The service id is read from the first 8 bytes of the body.
        assertEquals("j34-back", new String(end.getBody(), 0, 8));

        assertEquals(200, Media.inDialog(gb, invite.request, "BYE", null, null).getStatusCode());
        // After the peer's BYE, a control for the ended stream gets the reply 1.
        assertEquals(1, rspCode(0x0507, Media.ctrlReq("j34-back", 3, 0, 1)));
    }

    @Test
    public void db33PlaybackIsAskedForItsRtspUrl() throws Exception
    {
        // For the protocol 6 domain, a playback start is sent to the peer as a DO request, not an
        // INVITE.
        db33.hold("DO");
        Future<NssBaseMessage> rsp = start("j33-db33", Media.domainId(DB33), 4);
        SipPeer.Incoming action = db33.await("DO", 5000);
        assertTrue(action.body().contains("<Variable>VODByRTSP</Variable>"));
        action.respond(200, "Application/DDCP", "<?xml version=\"1.0\"?><Response><Variable>VODByRTSP</Variable>"
                + "<Result>0</Result><Playurl>rtsp://127.0.0.1:554/rec1</Playurl></Response>");
        NssBaseMessage ok = rsp.get();
        assertEquals(0, ok.getRspCode());
        // The RTSP URL is read as 25 bytes at body offset 100.
        assertEquals("rtsp://127.0.0.1:554/rec1", new String(ok.getBody(), 100, 25));
    }

    @Test
    public void setupErrorsAreAnsweredWithTheirCodes() throws Exception
    {
        // The tests expect an unknown domain id 99999 to give 112045, a source without #id
        // 279140000, and the IVS domain 119132002.
        assertEquals(112045, start("j33-e1", 99999, 1).get().getRspCode());
        assertEquals(279140000, rspCode(0x0501, Media.startReq("j33-e2", CAM, 1, "", "")));
        assertEquals(119132002, start("j33-e3", Media.domainId(IVS), 1).get().getRspCode());
        gb.hold("INVITE");
        Future<NssBaseMessage> busy = start("j33-e4", gbId, 1);
        gb.await("INVITE", 5000).respond(486, null, null);
        assertEquals(279142002, busy.get().getRspCode());
        // After the refused setup, a control gets 1 and a stop gets no reply within 1 s.
        assertEquals(1, rspCode(0x0507, Media.ctrlReq("j33-e4", 4, 0, 1)));
        assertNull(Media.mu(pcg, 0x0503, Media.idReq("j33-e4", ""), 1000).get());
    }

    /** Answers the PCG's Notify Broadcast with a Response Broadcast; returns its SourceID. */
    private static String broadcastResponse(String result) throws Exception
    {
        String notify = gb.await("MESSAGE", 5000).body();
        assertTrue(notify.contains("<CmdType>Broadcast</CmdType>"));
        assertTrue(notify.contains("<TargetID>" + CAM + "</TargetID>"));
        // The Response must carry the Notify's SN, which is copied here.
        String sn = notify.replaceAll("(?s).*<SN>(\\d+)</SN>.*", "$1");
        assertEquals(200, gb.send("MESSAGE", CAM, "Application/MANSCDP+xml", "<?xml version=\"1.0\"?>"
                + "<Response><CmdType>Broadcast</CmdType><SN>" + sn + "</SN><DeviceID>" + CAM + "</DeviceID><Result>"
                + result + "</Result></Response>").getStatusCode());
        // The SourceID returned is what the peer then INVITEs.
        return notify.replaceAll("(?s).*<SourceID>(\\w+)</SourceID>.*", "$1");
    }

    @Test
    public void voiceBroadcastToAnExternalDevice() throws Exception
    {
        // Service type 6 makes the PCG send a Notify Broadcast MESSAGE first instead of an INVITE.
        Future<NssBaseMessage> rsp = start("j38-bc", gbId, 6);
        String source = broadcastResponse("OK");
        Response ok = gb.send("INVITE", source, "application/sdp", "v=0\r\no=" + CAM + " 0 0 IN IP4 127.0.0.1\r\n"
                + "s=Play\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 41000 RTP/AVP 8\r\na=sendonly\r\n"
                + "a=rtpmap:8 PCMA/8000\r\ny=0100000002\r\n");
        assertEquals(200, ok.getStatusCode());
        String sdp = new String(ok.getRawContent());
        // The PCG answers with the audio port 40002 from startReq.
        assertTrue(sdp, sdp.contains("c=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 40002 RTP/AVP 8\r\n"));
        Media.ack(gb, ok);
        NssBaseMessage started = rsp.get();
        assertEquals(0, started.getRspCode());
        // Offset 36 of the reply carries the peer's audio port, 41000.
        assertEquals(41000, ByteBuffer.wrap(started.getBody()).getInt(36));
        Media.mu(pcg, 0x0503, Media.idReq("j38-bc", ""));
        assertNotNull(gb.await("BYE", 5000));
    }

    @Test
    public void voiceBroadcastRefusedOrStoppedEarly() throws Exception
    {
        Future<NssBaseMessage> rsp = start("j38-err", gbId, 6);
        broadcastResponse("ERROR");
        assertEquals(1, rsp.get().getRspCode());
        start("j38-early", gbId, 6);
        gb.await("MESSAGE", 5000);
        // Stopping after the Notify but before the broadcast is set up gives 279170002.
        assertEquals(279170002, rspCode(0x0503, Media.idReq("j38-early", "")));
        assertEquals(112045, start("j38-e1", 99999, 6).get().getRspCode());
    }
}
