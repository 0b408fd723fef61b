package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.sip.header.CallIdHeader;
import javax.sip.header.SubjectHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.mu.MuRtspServer;

/**
 * Local cameras served to external (upper) domains: the SMU stand-in gives the URL of the MU
 * stand-in, which the PCG reaches through the native RTSP client stand-in. J35 live view /
 * playback, J36 stream control and I-frame, J37 DB33 VOD by RTSP, J39 voice broadcast.
 */
public class MediaServeIT
{
    /**
     * Upper domain code; its first ten characters also prefix SOURCE.
     */
    private static final String UP = "34020000002000150011";

    /**
     * Second domain, which only the DDCP VOD test uses.
     */
    private static final String DB33 = "34020000002000150016";

    /**
     * Shared to both UP and DB33 in start, so requests for it can succeed.
     */
    private static final String CAM = "34020000001320000011";

    /**
     * Never shared, so every request naming it expects a refusal.
     */
    private static final String UNSHARED = "34020000001320000019";

    /** The upper domain's broadcast source. */
    private static final String SOURCE = UP.substring(0, 10) + "1360000001";

    /**
     * The one program per test JVM, started on first use by PcgRun.get.
     */
    private static PcgRun pcg;

    private static SipPeer up;

    private static SipPeer db33;

    /**
     * Started on port 0, so its real port is read with getPort only after start.
     */
    private static final MuRtspServer MU = new MuRtspServer();

    /** The peer's reply files these tests write, kept to be put back. */
    private static final Map<String, byte[]> REPLIES = new HashMap<>();

    /**
     * Order matters: the files are saved before getUrl and reply overwrite them, and the MU starts
     * before getUrl because its port goes into the URL.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        for (String msgType : new String[] { "0x0500", "0x0A20" })
        {
            File file = new File(pcg.replies, msgType + ".xml");
            // A null entry marks a file that did not exist, so stop deletes it instead of writing
            // it.
            REPLIES.put(msgType, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        }
        MU.start(0);
        // rspCode 0 makes GET_URL return the MU's URL for CAM.
        getUrl(MU.getPort(), 0);
        pcg.reply("0x0A20", "#rspCode=1\n<Content/>");
        up = Media.registeredDomain(pcg, UP, 15310, 3, "");
        Media.share(UP, CAM);
        db33 = Media.registeredDomain(pcg, DB33, 15316, 6, "");
        Media.share(DB33, CAM);
    }

    /**
     * Peers and MU stop first; then each saved reply file is restored or deleted, so later test
     * classes see the files as they were.
     */
    @AfterClass
    public static void stop() throws Exception
    {
        up.stop();
        db33.stop();
        MU.stop();
        for (Map.Entry<String, byte[]> reply : REPLIES.entrySet())
        {
            File file = new File(pcg.replies, reply.getKey() + ".xml");
            if (null == reply.getValue())
            {
                file.delete();
            }
            else
            {
                Files.write(file.toPath(), reply.getValue());
            }
        }
    }

    /** An INVITE from the peer for a camera, media to 127.0.0.1:20000. */
    private static Request invite(SipPeer peer, String camera, String subject, String name, String extra)
            throws Exception
    {
        // The t= line is "0 0" only for Play; other session names get a fixed start and stop time,
        // as playback needs.
        Request invite = peer.request("INVITE", camera, "application/sdp", "v=0\r\no=" + peer.code
                + " 0 0 IN IP4 127.0.0.1\r\ns=" + name + "\r\n" + extra + "c=IN IP4 127.0.0.1\r\nt="
                + ("Play".equals(name) ? "0 0" : "1796083200 1796086800") + "\r\nm=video 20000 RTP/AVP 96 98\r\n"
                + "a=recvonly\r\na=rtpmap:96 PS/90000\r\na=rtpmap:98 H264/90000\r\ny=0100000011\r\n");
        // The Subject header names the camera and the requesting domain, as built by callers.
        invite.addHeader(peer.headers.createSubjectHeader(subject));
        return invite;
    }

    /** The status the PCG answers a MANSCDP MESSAGE from the upper domain to CAM with. */
    private static int message(String body) throws Exception
    {
        return up.send("MESSAGE", CAM, "Application/MANSCDP+xml", body).getStatusCode();
    }

    /** The status the PCG answers an INFO in the dialog of ok with. */
    private static int info(Response ok, String rtsp) throws Exception
    {
        return Media.inDialog(up, ok, "INFO", "application/rtsp", rtsp).getStatusCode();
    }

    /** The MU session set up between before and now. */
    private static String newSession(Set<String> before)
    {
        // The assert fails when no new MU session appeared or when more than one did.
        Set<String> after = MU.sessionIds();
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.iterator().next();
    }

    /** Sets up a stream of CAM and acknowledges the 200; returns the 200 and the MU session. */
    private static Object[] serve(String name, String extra) throws Exception
    {
        Set<String> before = MU.sessionIds();
        Response ok = up.send(invite(up, CAM, CAM + ":0100000001," + UP + ":0", name, extra));
        assertEquals(200, ok.getStatusCode());
        String sdp = new String(ok.getRawContent());
        // The answer keeps the requested s= name, always has t=0 0, and offers a video port
        // starting with 30.
        assertTrue(sdp, sdp.contains("s=" + name + "\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=video 30"));
        Media.ack(up, ok);
        return new Object[] { ok, newSession(before) };
    }

    @Test
    public void liveViewOfALocalCameraEndsWithTheStream() throws Exception
    {
        Object[] served = serve("Play", "");
        for (String command : new String[] { "Send", "Now" })
        {
            // Only Send is accepted as an I-frame command; Now gets 400.
            assertEquals("Send".equals(command) ? 200 : 400, message(
                    "<?xml version=\"1.0\"?><Control><CmdType>DeviceControl</CmdType><SN>11</SN><DeviceID>" + CAM
                            + "</DeviceID><IFameCmd>" + command + "</IFameCmd></Control>"));
        }
        // Ending the MU stream must make the PCG send BYE to the upper domain within five seconds.
        MU.endStream((String) served[1]);
        assertNotNull(up.await("BYE", 5000));
    }

    @Test
    public void playbackIsControlledByInfoAndEndsWithTheFile() throws Exception
    {
        Object[] served = serve("Playback", "u=" + CAM + ":0\r\n");
        Response ok = (Response) served[0];
        // The RTSP body rides in a SIP INFO of the served dialog.
        assertEquals(200, info(ok, "PLAY RTSP/1.0\r\nCSeq: 1\r\nScale: 2.0\r\nRange: npt=0-\r\n"));
        assertEquals(200, info(ok, "PAUSE RTSP/1.0\r\nCSeq: 2\r\n"));
        // a second PAUSE while paused
        assertEquals(200, info(ok, "PAUSE RTSP/1.0\r\nCSeq: 2\r\n"));
        // RECORD is refused, and so is a PLAY with no CSeq and a byte range.
        assertEquals(400, info(ok, "RECORD RTSP/1.0\r\nCSeq: 3\r\n"));
        assertEquals(400, info(ok, "PLAY RTSP/1.0\r\nRange: bytes=0-\r\n"));
        // The end of the file must reach the upper domain as a MediaStatus notify of type 121.
        MU.endFile((String) served[1]);
        String status = up.await("MESSAGE", 5000).body();
        assertTrue(status.contains("<CmdType>MediaStatus</CmdType>")
                && status.contains("<NotifyType>121</NotifyType>"));
        assertEquals(200, Media.inDialog(up, ok, "BYE", null, null).getStatusCode());
        // The pause gives the PCG time to close the MU session after the BYE.
        Thread.sleep(500);
        assertFalse(MU.sessionIds().contains(served[1]));
        // The INFO reuses the ended dialog's Call-ID, so it is refused with 400.
        Request late = up.request("INFO", CAM, "application/rtsp", "PAUSE RTSP/1.0\r\nCSeq: 4\r\n");
        late.setHeader(ok.getHeader(CallIdHeader.NAME));
        assertEquals(400, up.send(late).getStatusCode());
    }

    /** The SMU stand-in's GET_URL answer: the MU at the port, with the reply code. */
    private static void getUrl(int port, int rspCode) throws Exception
    {
        // A non-zero rspCode makes GET_URL fail; the port sets where the PCG dials RTSP.
        pcg.reply("0x0500", "#rspCode=" + rspCode + "\n<Content><URL>rtsp://127.0.0.1:" + port + "/" + CAM + "</URL>"
                + "<RtspIP>127.0.0.1</RtspIP><RtspPort>" + port + "</RtspPort></Content>");
    }

    @Test
    public void invitesThatCannotBeServedGet400() throws Exception
    {
        String subject = CAM + ":0100000001," + UP + ":0";
        try
        {
            // A failing GET_URL must give 400.
            getUrl(MU.getPort(), 279140000);
            assertEquals(400, up.send(invite(up, CAM, subject, "Play", "")).getStatusCode());
            // Port 1 gives a URL where nothing listens, so the RTSP setup fails.
            getUrl(1, 0);
            assertEquals(400, up.send(invite(up, CAM, subject, "Play", "")).getStatusCode());
        }
        finally
        {
            // Restored even on failure, since later tests need the working URL.
            getUrl(MU.getPort(), 0);
        }
        // A subject with a short stream part and no domain stream part is refused.
        assertEquals(400, up.send(invite(up, CAM, CAM + ":01," + UP, "Play", "")).getStatusCode());
        assertEquals(400, up.send(invite(up, UNSHARED, UNSHARED + ":0100000001," + UP + ":0", "Play", ""))
                .getStatusCode());
        // A domain never set up with the PCG cannot be served.
        SipPeer stranger = new SipPeer("34020000002000150019", 15319);
        try
        {
            assertEquals(400, stranger.send(invite(stranger, CAM, subject, "Play", "")).getStatusCode());
        }
        finally
        {
            stranger.stop();
        }
    }

    /**
     * A DDCP VODByRTSP action for a fixed one-hour span; only the file name varies.
     */
    private static String vodByRtsp(String name)
    {
        return "<?xml version=\"1.0\"?><Action><Variable>VODByRTSP</Variable><Privilege>1</Privilege>"
                + "<FileType>1</FileType><Name>" + name + "</Name><BeginTime>20261201T000000Z</BeginTime>"
                + "<EndTime>20261201T010000Z</EndTime><MaxBitrate>2048</MaxBitrate></Action>";
    }

    @Test
    public void db33VodByRtspGetsTheMuUrl() throws Exception
    {
        // DDCP answers in the 200's body: Result 0 and the MU URL set by getUrl.
        Response ok = db33.send("MESSAGE", CAM, "Application/DDCP", vodByRtsp("rec1"));
        assertEquals(200, ok.getStatusCode());
        String body = new String(ok.getRawContent());
        assertTrue(body, body.contains("<Result>0</Result>")
                && body.contains("<Playurl>rtsp://127.0.0.1:" + MU.getPort() + "/" + CAM + "</Playurl>"));
        assertEquals(400, db33.send("MESSAGE", UNSHARED, "Application/DDCP", vodByRtsp("rec2")).getStatusCode());
        // The same action as a MANSCDP query from the upper domain is refused.
        assertEquals(400, message("<?xml version=\"1.0\"?><Query>"
                + "<CmdType>Action</CmdType><SN>5</SN><Variable>VODByRTSP</Variable></Query>"));
    }

    private static String broadcastNotify(String sn, String target)
    {
        return "<?xml version=\"1.0\"?><Notify><CmdType>Broadcast</CmdType><SN>" + sn + "</SN><SourceID>" + SOURCE
                + "</SourceID><TargetID>" + target + "</TargetID></Notify>";
    }

    @Test
    public void voiceBroadcastFromTheUpperDomainToALocalDevice() throws Exception
    {
        up.hold("INVITE");
        Set<String> before = MU.sessionIds();
        // The MESSAGE itself gets 200; the broadcast result comes back later in a separate
        // MESSAGE.
        assertEquals(200, message(broadcastNotify("21", CAM)));
        String rsp = up.await("MESSAGE", 5000).body();
        assertTrue(rsp, rsp.contains("<SN>21</SN><DeviceID>" + CAM + "</DeviceID><Result>OK</Result>"));
        SipPeer.Incoming invite = up.await("INVITE", 5000);
        // The PCG's INVITE carries the broadcast source as the first part of its subject, and
        // offers audio on a port starting with 30.
        assertTrue(((SubjectHeader) invite.request.getHeader(SubjectHeader.NAME)).getSubject()
                .startsWith(SOURCE + ":"));
        assertTrue(invite.body().contains("m=audio 30"));
        Media.answer(up, invite, "v=0\r\no=" + UP + " 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\nm=audio 20010 RTP/AVP 0\r\na=recvonly\r\na=rtpmap:0 PCMU/8000\r\n");
        assertNotNull(up.await("ACK", 5000));
        String session = newSession(before);
        // The BYE must close the MU session that the broadcast opened.
        assertEquals(200, Media.inDialog(up, invite.request, "BYE", null, null).getStatusCode());
        Thread.sleep(500);
        assertFalse(MU.sessionIds().contains(session));

        // SN 70000 still gets 200, but the result MESSAGE says ERROR.
        assertEquals(200, message(broadcastNotify("70000", CAM)));
        assertTrue(up.await("MESSAGE", 5000).body().contains("<Result>ERROR</Result>"));
        assertEquals(200, message(broadcastNotify("22", UNSHARED)));
        assertTrue(up.await("MESSAGE", 5000).body().contains("<SN>22</SN><DeviceID>" + UNSHARED + "</DeviceID>"
                + "<Result>ERROR</Result>"));
    }
}
