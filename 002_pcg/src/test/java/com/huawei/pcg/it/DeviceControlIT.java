/*
 * Drives camera control through the PCG in both directions and checks what reaches each side.
 * start sets missing protocol codes, adds three registered domains (protocols 3, 4 and 6) and
 * writes share_dev_info rows directly: direct 2 rows for a camera received from each domain,
 * direct 1 rows for a local camera shared to GB and DB. Platform-side tests send NSS requests and
 * read the SIP request the domain peer gets through next. Upper-domain tests send SIP requests and
 * read the NSS message the SMU got through last, after setting its answer with pcg.reply. drain
 * runs before each test so a leftover request is never taken as the current one.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.milestone.MilestoneServer;
import stub.milestone.MilestoneServer.Camera;

/**
 * PTZ, presets, home position, guard and reboot (J44-J51), both ways: the platform controlling a
 * camera received from an external domain (NSS request in, SIP request out), and an upper domain
 * controlling a local camera shared to it (SIP request in, NSS request to the SMU).
 */
public class DeviceControlIT
{
    /** GB/T 28181, GB/T 28181 extended (its peer answers MESSAGEs by hand) and DB33 domains. */
    private static final String GB = "34020000002000170003";

    /**
     * Added as protocol 4 on port 15404. Its peer holds MESSAGE, so every request the PCG sends it
     * stays unanswered until a test calls respond on it; next answers its keepalives for the same
     * reason.
     */
    private static final String EX = "34020000002000170004";

    /**
     * Added as protocol 6; control requests to this domain arrive as DO requests with a DDCP body,
     * not as MESSAGE.
     */
    private static final String DB = "34020000002000170006";

    /** Camera received from each domain. */
    private static final String CAM = "34020000001320170001";

    /** Local camera (platform code cam17 under node dom17) shared to GB and DB under this code. */
    private static final String LOCAL = "34020000001320170002";

    /**
     * Never written to share_dev_info, so it only reaches the refusal paths: result 1 on the
     * platform side, 400 or a silent 200 from an upper domain.
     */
    private static final String UNKNOWN = "34020000001320179999";

    /**
     * Content type of every MANSCDP MESSAGE the peers send to the PCG.
     */
    private static final String CT = "Application/MANSCDP+xml";

    /** The PCG's own code for protocols 3, 4 and 6 (J13), where no other test has set one. */
    private static final String PCG_CODE = "34020000002000000001";

    /**
     * Shared PCG run, which also plays the SMU/OMU peer whose received messages last and the
     * counters read.
     */
    private static PcgRun pcg;

    /**
     * Peers created in start and stopped in stop; all tests reuse them, so leftover requests must
     * be drained between tests.
     */
    private static SipPeer gb;

    private static SipPeer ex;

    private static SipPeer db;

    /**
     * Row ids from extern_domain_info; platform-side device codes are formed as code + "#" + id,
     * for example CAM + "#" + gbId.
     */
    private static int gbId;

    private static int exId;

    private static int dbId;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        // 0x0E16 returns the configured protocol list; the regex below decides, per protocol,
        // whether a domain code is already set.
        String configured = PcgRun.body(pcg.send("OMU", 0x0E16, ""));
        StringBuilder missing = new StringBuilder();
        for (int type : new int[] {3, 4, 6})
        {
            // A type counts as configured only when its ProtocolType element is followed,
            // whitespace aside, by an ExDomainCode element.
            if (!Pattern.compile("<ProtocolType>" + type + "</ProtocolType>\\s*<ExDomainCode>").matcher(configured).find())
            {
                // Only missing types get PCG_CODE, so a code set earlier by another test is left
                // as it is.
                missing.append("<ExDomainProtocolInfo><ProtocolType>").append(type)
                        .append("</ProtocolType><ExDomainCode>" + PCG_CODE + "</ExDomainCode></ExDomainProtocolInfo>");
            }
        }
        if (missing.length() > 0)
        {
            // One 0x0E15 carries all missing entries; it is skipped entirely when all three types
            // are already set.
            pcg.send("OMU", 0x0E15, "<Content><ExDomainProtocolList>" + missing + "</ExDomainProtocolList></Content>");
        }
        // domain returns only after the peer has seen REGISTER and the PCG answers the guard probe
        // with something other than 112045.
        gb = domain(GB, 3, 15403);
        ex = domain(EX, 4, 15404);
        db = domain(DB, 6, 15406);
        // Ids are read after the domains exist, since the share rows below and every device code
        // need them.
        gbId = id(GB);
        exId = id(EX);
        dbId = id(DB);
        // Holding MESSAGE on the extended peer lets externalRefusalsAreReported and
        // presetQueryOfExtendedDomain choose the status of each answer.
        ex.hold("MESSAGE");
        for (Object[] d : new Object[][] {{GB, gbId}, {EX, exId}, {DB, dbId}})
        {
            // The local code CAM#id is how the platform names this camera in its requests to the
            // PCG.
            share(CAM, (String) d[0], (Integer) d[1], 2, CAM + "#" + d[1], null, null);
        }
        // direct 1 rows give LOCAL the platform code cam17, which the PCG puts in the NSS messages
        // it sends the SMU.
        share(LOCAL, GB, gbId, 1, null, "cam17", null);
        share(LOCAL, DB, dbId, 1, null, "cam17", null);
    }

    @AfterClass
    public static void stop()
    {
        // Stops the three peers; domains and rows written by the tests stay in the database.
        gb.stop();
        ex.stop();
        db.stop();
    }

    @Before
    public void drain() throws Exception
    {
        for (SipPeer peer : new SipPeer[] {gb, ex, db})
        {
            // Each next call waits at most 1 ms and skips keepalives; the loop ends once a peer
            // has neither a MESSAGE nor a DO waiting.
            while (null != next(peer, "MESSAGE", 1) || null != next(peer, "DO", 1))
            {
                continue;
            }
        }
    }

    /** J44: PTZ_UP at speed 5 becomes a GB PTZCmd MESSAGE and a DB33 DO; param1 3 makes a stop. */
    @Test
    public void ptzOfExternalCamera() throws Exception
    {
        // Param1 2 is a move; 5 is the speed the rules allow in 1..10.
        NssBaseMessage rsp = pcg.send("SMU", 0x0131, ptz(CAM + "#" + gbId, "PTZ_UP", "2", "5"));
        // Response types are the request type with 0x8000 set, so 0x0131 is answered as 0x9131.
        assertEquals(0x9131, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertTrue(PcgRun.body(rsp).contains("<LockStatus>0</LockStatus>"));
        String body = next(gb, "MESSAGE", 2000).body();
        // The exact PTZCmd string checks how the PCG encodes direction and speed for GB.
        assertTrue(body, body.contains("<DeviceID>" + CAM + "</DeviceID><PTZCmd>A50F0008007F003B</PTZCmd>"));

        // Param1 3 with no Param2 is a stop; the PTZCmd asserted next differs from the move above.
        assertEquals(0, pcg.send("SMU", 0x0131, ptz(CAM + "#" + gbId, "PTZ_UP", "3", null)).getRspCode());
        assertTrue(next(gb, "MESSAGE", 2000).body().contains("<PTZCmd>A50F0000000000B4</PTZCmd>"));

        assertEquals(0, pcg.send("SMU", 0x0131, ptz(CAM + "#" + dbId, "PTZ_DOWN", "2", "10")).getRspCode());
        SipPeer.Incoming doRequest = next(db, "DO", 2000);
        // The header prints as "Content-Type: Application/DDCP", so the part after the colon,
        // trimmed, is the media type.
        assertEquals("Application/DDCP", doRequest.request.getHeader("Content-Type").toString().split(":")[1].trim());
        assertTrue(doRequest.body(), doRequest.body().contains("<Variable>PTZCommand</Variable>")
                && doRequest.body().contains("<Command>0400ff</Command>"));
    }

    /** J44 for protocol type 5: the PTZ goes to the Milestone VMS and the SMU is answered at once. */
    @Test
    public void ptzOfMilestoneCamera() throws Exception
    {
        String guid = "0c0a5b1e-0000-4000-8000-000000000017";
        // Starts a local VMS server with one camera; port 0 lets it choose its ports, read back
        // below.
        MilestoneServer vms = new MilestoneServer(0, 0, "j17msuser", "Pcg@1234", List.of(new Camera(guid, "gate17", List.of())));
        vms.start();
        try
        {
            assertEquals(0, pcg.addDomain("j17msuser", 5, vms.getHttpPort(), 0, "").getRspCode());
            // The PCG stores this domain under the user name followed by a number, so the test
            // looks it up by that code.
            String code = "j17msuser16777343";
            int msId = id(code);
            // The share row carries the VMS camera guid and the image port address the PCG uses to
            // reach it.
            share(CAM, code, msId, 2, CAM + "#" + msId, guid, "127.0.0.1:" + vms.getImagePort());
            NssBaseMessage rsp = pcg.send("SMU", 0x0131, ptz(CAM + "#" + msId, "PTZ_LEFT", "2", "4"));
            assertEquals(0x9131, type(rsp));
            assertEquals(0, rsp.getRspCode());
            // The server records the PTZ commands it received per camera guid, so a single
            // PTZ_LEFT must arrive as one "left".
            assertEquals(List.of("left"), vms.ptzCommands(guid));
        }
        finally
        {
            // Stopped in finally so a failed assertion does not leave its ports bound for later
            // tests.
            vms.stop();
        }
    }

    /** J44 rules: moves need param1 2 and speed 1..10, an opCode GB cannot express gets 115020. */
    @Test
    public void ptzRequestsTheRulesRefuse() throws Exception
    {
        String camera = CAM + "#" + gbId;
        // Param1 1 is not a move, 11 is above the speed range and "fast" is not a number; each
        // gets 2.
        assertEquals(2, pcg.send("SMU", 0x0131, ptz(camera, "PTZ_UP", "1", "5")).getRspCode());
        assertEquals(2, pcg.send("SMU", 0x0131, ptz(camera, "PTZ_UP", "2", "11")).getRspCode());
        assertEquals(2, pcg.send("SMU", 0x0131, ptz(camera, "PTZ_UP", "2", "fast")).getRspCode());
        NssBaseMessage rsp = pcg.send("SMU", 0x0131, ptz(camera, "PTZ_WIPER_ON", "2", "5"));
        assertEquals(0x9131, type(rsp));
        assertEquals(115020, rsp.getRspCode());
        // A refused request sends nothing to the domain; 300 ms is enough to see that.
        assertNull(next(gb, "MESSAGE", 300));
        // a camera never shared from that domain
        assertEquals(1, pcg.send("SMU", 0x0131, ptz("nosuch#" + gbId, "PTZ_UP", "2", "5")).getRspCode());
    }

    /** The external domain's answer reaches the platform: PTZ 400 → 279142002, other → 1, preset 129117007. */
    @Test
    public void externalRefusalsAreReported() throws Exception
    {
        // Sent on another thread because the PCG replies only after the extended peer answers,
        // which this thread must do first.
        CompletableFuture<NssBaseMessage> rsp = later(0x0131, ptz(CAM + "#" + exId, "PTZ_UP", "2", "5"));
        next(ex, "MESSAGE", 2000).respond(400, null, null);
        assertEquals(279142002, rsp.get(5, TimeUnit.SECONDS).getRspCode());
        rsp = later(0x0131, ptz(CAM + "#" + exId, "PTZ_UP", "2", "5"));
        next(ex, "MESSAGE", 2000).respond(403, null, null);
        assertEquals(1, rsp.get(5, TimeUnit.SECONDS).getRspCode());
        // The preset delete (0x013C) refused with 400 gets a result different from the PTZ case
        // above.
        rsp = later(0x013C, preset(CAM + "#" + exId, null, "7"));
        next(ex, "MESSAGE", 2000).respond(400, null, null);
        assertEquals(129117007, rsp.get(5, TimeUnit.SECONDS).getRspCode());
        rsp = later(0x012E, "<Content><DomainCode>d</DomainCode><RebootType>0</RebootType><DevCode>" + CAM + "#" + exId
                + "</DevCode></Content>");
        next(ex, "MESSAGE", 2000).respond(480, null, null);
        // rsp.get() below returns the same completed response without waiting.
        assertEquals(0x912E, type(rsp.get(5, TimeUnit.SECONDS)));
        assertEquals(1, rsp.get().getRspCode());
    }

    /** Requests with an empty body are dropped, except guard, which says the body does not decode. */
    @Test
    public void emptyBodiesGetNoReply() throws Exception
    {
        for (int msgType : new int[] {0x0131, 0x0167, 0x0168, 0x013C, 0x013B, 0x013D, 0x013E, 0x012E})
        {
            // The raw send with a 300 ms timeout returns null when the PCG sends no reply at all.
            assertNull(Integer.toHexString(msgType), pcg.peer.send("SMU", (short) msgType, "", 300));
        }
        // Guard is the one message type whose empty body is answered, with a decode error result.
        assertEquals(279139001, pcg.send("SMU", 0x0E1E, "").getRspCode());
    }

    /** J45: an upper domain's PTZCmd, drag zoom and DB33 PTZCommand become 0x0131 to the SMU. */
    @Test
    public void ptzOfLocalCameraForUpperDomain() throws Exception
    {
        // Sets the SMU's answer to 0x0131; "<Content/>" with no rspCode line is a success.
        pcg.reply("0x0131", "<Content/>");
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, control(11, LOCAL, "<PTZCmd>A50F0008007F003B</PTZCmd>")).getStatusCode());
        String smu = last(0x0131);
        // The SIP device code LOCAL is replaced by the platform code cam17 from the direct 1 row.
        assertTrue(smu, smu.contains("<CameraCode>cam17</CameraCode><OPCode>PTZ_UP</OPCode><Param1>2</Param1>"
                + "<Param2>5</Param2>") && smu.contains("<PTZControlLevel>1</PTZControlLevel>"));

        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, control(12, LOCAL, "<DragZoomIn><Length>352</Length><Width>288"
                + "</Width><MidPointX>176</MidPointX><MidPointY>144</MidPointY><LengthX>100</LengthX><LengthY>80</LengthY>"
                + "</DragZoomIn>")).getStatusCode());
        smu = last(0x0131);
        // The rectangle is built from the midpoint and half the box: 176 - 100/2 = 126 and 144 +
        // 80/2 = 184 for Param1, 176 + 50 = 226 and 144 - 40 = 104 for Param2.
        assertTrue(smu, smu.contains("<OPCode>PTZ_FAST_LOCATE</OPCode><Param1>126,184</Param1><Param2>226,104</Param2>"));

        Response rsp = db.send("DO", LOCAL, "Application/DDCP", "<?xml version=\"1.0\"?><Action><Control><Variable>"
                + "PTZCommand</Variable><Command>02ff00</Command></Control></Action>");
        assertEquals(200, rsp.getStatusCode());
        String ddcp = new String(rsp.getRawContent());
        // The DDCP answer echoes the command in upper case, 02ff00 becoming 02FF00, with Result 0.
        assertTrue(ddcp, ddcp.contains("<Result>0</Result>") && ddcp.contains("<Command>02FF00</Command>"));
        // The same DO becomes PTZ_LEFT with speed 10 to the SMU.
        assertTrue(last(0x0131).contains("<OPCode>PTZ_LEFT</OPCode><Param1>2</Param1><Param2>10</Param2>"));
    }

    /** J45: preset save (0x81) and delete (0x83) in a PTZCmd go to the SMU as 0x0168 and 0x013C. */
    @Test
    public void presetSaveAndDeleteInPtzCmd() throws Exception
    {
        pcg.reply("0x0168", "<Content/>");
        pcg.reply("0x013C", "<Content/>");
        // The PTZCmd bytes select save or delete and carry preset index 2, which reaches the SMU
        // as Index 2.
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, control(13, LOCAL, "<PTZCmd>A50F008100020037</PTZCmd>")).getStatusCode());
        assertTrue(last(0x0168).contains("<CameraCode>cam17</CameraCode><Index>2</Index>"));
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, control(14, LOCAL, "<PTZCmd>A50F008300020039</PTZCmd>")).getStatusCode());
        assertTrue(last(0x013C).contains("<CameraCode>cam17</CameraCode><Index>2</Index>"));
    }

    /** J45 errors: unknown camera, unparsable PTZCmd, the SMU refusing → 400. */
    @Test
    public void ptzOfLocalCameraRefused() throws Exception
    {
        assertEquals(400, gb.send("MESSAGE", UNKNOWN, CT, control(15, UNKNOWN, "<PTZCmd>A50F0008007F003B</PTZCmd>")).getStatusCode());
        assertEquals(400, gb.send("MESSAGE", LOCAL, CT, control(16, LOCAL, "<PTZCmd>A50F0008</PTZCmd>")).getStatusCode());
        // A leading "#rspCode=" line makes the SMU answer fail with that code, which the PCG turns
        // into 400.
        pcg.reply("0x0131", "#rspCode=279142002\n<Content/>");
        assertEquals(400, gb.send("MESSAGE", LOCAL, CT, control(17, LOCAL, "<PTZCmd>A50F0008007F003B</PTZCmd>")).getStatusCode());
    }

    /** J46: presets take the lowest free index and live in the preset table; home position is sent on. */
    @Test
    public void presetsAndHomePositionOfExternalCamera() throws Exception
    {
        String camera = CAM + "#" + gbId;
        // With no Index given, the PCG picks the lowest free index: gate gets 1 and yard below
        // gets 2.
        NssBaseMessage rsp = pcg.send("SMU", 0x0167, preset(camera, "gate", null));
        assertEquals(0x9167, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertTrue(PcgRun.body(rsp).contains("<CameraCode>" + camera + "</CameraCode><Index>1</Index>"));
        assertTrue(next(gb, "MESSAGE", 2000).body().contains("<PTZCmd>A50F008100010036</PTZCmd>"));
        assertEquals(0, pcg.send("SMU", 0x0167, preset(camera, "yard", null)).getRspCode());
        next(gb, "MESSAGE", 2000);

        rsp = pcg.send("SMU", 0x013C, preset(camera, null, "1"));
        assertEquals(0x913C, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertTrue(next(gb, "MESSAGE", 2000).body().contains("<PTZCmd>A50F008300010038</PTZCmd>"));
        // Index 1 was freed by the delete above, so door takes 1 again rather than 3.
        assertTrue(PcgRun.body(pcg.send("SMU", 0x0167, preset(camera, "door", null))).contains("<Index>1</Index>"));
        next(gb, "MESSAGE", 2000);

        // 0x0168 with Index 2 renames the existing preset 2 from yard to road, leaving two rows.
        rsp = pcg.send("SMU", 0x0168, preset(camera, "road", "2"));
        assertEquals(0x9168, type(rsp));
        assertEquals(0, rsp.getRspCode());
        next(gb, "MESSAGE", 2000);
        String list = PcgRun.body(pcg.send("SMU", 0x013B, preset(camera, null, null)));
        assertTrue(list, list.contains("<Index>1</Index><Name>door</Name>") && list.contains("<Index>2</Index><Name>road</Name>"));
        assertEquals(2, PcgRun.rows("SELECT * FROM ptz_preset_info WHERE camera_code = ?", camera).size());

        rsp = pcg.send("SMU", 0x013D, home(camera));
        assertEquals(0x913D, type(rsp));
        assertEquals(0, rsp.getRspCode());
        String body = next(gb, "MESSAGE", 2000).body();
        // WaitTime 30 and PresetIndex 2 from home go out as ResetTime 30 and PresetIndex 2.
        assertTrue(body, body.contains("<HomePosition><Enabled>1</Enabled><ResetTime>30</ResetTime><PresetIndex>2</PresetIndex>"));
        rsp = pcg.send("SMU", 0x013E, home(camera));
        assertEquals(0x913E, type(rsp));
        // A home-position query to this domain answers 1.
        assertEquals(1, rsp.getRspCode());
    }

    /** J46 errors: a full camera (255 presets), a non-numeric index, home position DB33 cannot take. */
    @Test
    public void presetRequestsTheRulesRefuse() throws Exception
    {
        String full = "34020000001320170009#" + gbId;
        // rows is used for the insert, so RETURNING gives it a result set; the series fills
        // indexes 1 to 255, none left free.
        PcgRun.rows("INSERT INTO ptz_preset_info (camera_code, preset_index) SELECT ?, i FROM generate_series(1, 255) i"
                + " RETURNING preset_index", full);
        NssBaseMessage rsp = pcg.send("SMU", 0x0167, preset(full, "more", null));
        assertEquals(0x9167, type(rsp));
        assertEquals(1, rsp.getRspCode());
        assertEquals(255, PcgRun.rows("SELECT * FROM ptz_preset_info WHERE camera_code = ?", full).size());
        // A non-numeric Index gets no reply within 300 ms.
        assertNull(pcg.peer.send("SMU", (short) 0x013C, preset(full, null, "one"), 300));
        rsp = pcg.send("SMU", 0x013D, home(CAM + "#" + dbId));
        assertEquals(0x913D, type(rsp));
        // The DB33 domain takes no home position, so 0x013D to its camera answers 117005.
        assertEquals(117005, rsp.getRspCode());
    }

    /** J46: a GB-extended domain is asked for the presets, and its answer replaces the stored ones. */
    @Test
    public void presetQueryOfExtendedDomain() throws Exception
    {
        String camera = CAM + "#" + exId;
        PcgRun.rows("INSERT INTO ptz_preset_info (camera_code, preset_index, preset_name) VALUES (?, 9, 'old')"
                + " RETURNING preset_index", camera);
        CompletableFuture<NssBaseMessage> rsp = later(0x013B, preset(camera, null, null));
        SipPeer.Incoming query = next(ex, "MESSAGE", 2000);
        // The query MESSAGE is answered first; the preset list then comes as a separate MESSAGE
        // the PCG must match by SN.
        query.respond(200, null, null);
        assertTrue(query.body(), query.body().contains("<CmdType>PresetQuery</CmdType>"));
        assertEquals(200, ex.send("MESSAGE", PCG_CODE, CT, "<?xml version=\"1.0\"?><Response><CmdType>"
                + "PresetQuery</CmdType><SN>" + sn(query.body()) + "</SN><DeviceID>" + CAM + "</DeviceID><PresetList Num=\"2\">"
                + "<Item><PresetID>1</PresetID><PresetName>gate</PresetName></Item><Item><PresetID>3</PresetID>"
                + "<PresetName>yard</PresetName></Item></PresetList></Response>").getStatusCode());
        NssBaseMessage answer = rsp.get(5, TimeUnit.SECONDS);
        assertEquals(0x913B, type(answer));
        assertTrue(PcgRun.body(answer).contains("<Index>3</Index><Name>yard</Name>"));
        // The stored row with index 9 is gone and only the answered indexes 1 and 3 remain, in
        // index order.
        assertEquals(List.of(1, 3), PcgRun.rows("SELECT preset_index FROM ptz_preset_info WHERE camera_code = ? ORDER BY 1",
                camera).stream().map(r -> r.get("preset_index")).toList());
    }

    /** J47: preset query, home-position set and query of a local camera, asked by an upper domain. */
    @Test
    public void presetsAndHomePositionOfLocalCamera() throws Exception
    {
        pcg.reply("0x013B", "<Content><CameraCode>cam17</CameraCode><PresetPTZList><PresetPTZ><Index>4</Index>"
                + "<Name>gate</Name></PresetPTZ></PresetPTZList></Content>");
        // The PCG answers the Query with 200 and sends the preset list later as its own Response
        // MESSAGE, read below.
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, "<?xml version=\"1.0\"?><Query><CmdType>PresetQuery</CmdType><SN>21</SN>"
                + "<DeviceID>" + LOCAL + "</DeviceID></Query>").getStatusCode());
        String body = next(gb, "MESSAGE", 3000).body();
        assertTrue(body, body.contains("<CmdType>PresetQuery</CmdType><SN>21</SN><DeviceID>" + LOCAL + "</DeviceID>")
                && body.contains("<PresetID>4</PresetID><PresetName>gate</PresetName>"));
        assertTrue(last(0x013B).contains("<CameraCode>cam17</CameraCode>"));

        pcg.reply("0x013D", "<Content/>");
        String setHome = control(22, LOCAL, "<HomePosition><Enabled>1</Enabled><ResetTime>30</ResetTime><PresetIndex>4"
                + "</PresetIndex></HomePosition>");
        Response rsp = gb.send("MESSAGE", LOCAL, CT, setHome);
        assertEquals(200, rsp.getStatusCode());
        // Unlike the query, the set is answered in the 200 body itself, with the request's SN 22.
        assertTrue(new String(rsp.getRawContent()).contains("<SN>22</SN><DeviceID>" + LOCAL + "</DeviceID><Result>OK</Result>"));
        assertTrue(last(0x013D).contains("<CameraCode>cam17</CameraCode><Enabled>1</Enabled><WaitTime>30</WaitTime>"
                + "<PresetIndex>4</PresetIndex>"));
        // With the SMU now failing, the same set request gets 400.
        pcg.reply("0x013D", "#rspCode=1\n<Content/>");
        assertEquals(400, gb.send("MESSAGE", LOCAL, CT, setHome).getStatusCode());

        pcg.reply("0x013E", "<Content><GuardPositionPara><CameraCode>cam17</CameraCode><Enabled>1</Enabled><WaitTime>45"
                + "</WaitTime><PresetIndex>3</PresetIndex></GuardPositionPara></Content>");
        int before = pcg.peer.received((short) 0x013E).size();
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, "<?xml version=\"1.0\"?><Query><CmdType>HomePositionQuery</CmdType>"
                + "<SN>23</SN><DeviceID>" + LOCAL + "</DeviceID></Query>").getStatusCode());
        // Waits up to 2 s for a new 0x013E, counted against before, since the SIP 200 arrives
        // before the PCG asks the SMU.
        for (long end = System.currentTimeMillis() + 2000; pcg.peer.received((short) 0x013E).size() == before
                && System.currentTimeMillis() < end;)
        {
            Thread.sleep(50);
        }
        assertTrue(last(0x013E).contains("<GuardPositionPara><CameraCode>cam17</CameraCode>"));
        body = next(gb, "MESSAGE", 3000).body();
        // WaitTime 45 from the SMU appears as ResetTime 45 in the Response to SN 23.
        assertTrue(body, body.contains("<CmdType>HomePositionQuery</CmdType><SN>23</SN><DeviceID>" + LOCAL + "</DeviceID>"
                + "<HomePosition><Enabled>1</Enabled><ResetTime>45</ResetTime><PresetIndex>3</PresetIndex></HomePosition>"));

        assertEquals(200, gb.send("MESSAGE", UNKNOWN, CT, "<?xml version=\"1.0\"?><Query><CmdType>PresetQuery</CmdType>"
                + "<SN>24</SN><DeviceID>" + UNKNOWN + "</DeviceID></Query>").getStatusCode());
        // For an unknown camera the query still gets 200, but no Response MESSAGE follows within
        // 500 ms.
        assertNull(next(gb, "MESSAGE", 500));
    }

    /** J48: GUARD becomes SetGuard to the domain; its OK answers the platform and marks the device. */
    @Test
    public void guardOfExternalDevice() throws Exception
    {
        // The platform's reply waits for the domain's Response, so it is sent on another thread.
        CompletableFuture<NssBaseMessage> rsp = later(0x0E1E, guard(CAM + "#" + gbId, "GUARD"));
        String body = next(gb, "MESSAGE", 2000).body();
        assertTrue(body, body.contains("<DeviceID>" + CAM + "</DeviceID><GuardCmd>SetGuard</GuardCmd>"));
        // The Response is matched to the SetGuard by SN, read from the MESSAGE the PCG sent.
        assertEquals(200, gb.send("MESSAGE", PCG_CODE, CT, "<?xml version=\"1.0\"?><Response><CmdType>"
                + "DeviceControl</CmdType><SN>" + sn(body) + "</SN><DeviceID>" + CAM + "</DeviceID><Result>OK</Result>"
                + "</Response>").getStatusCode());
        assertEquals(0x9E1E, type(rsp.get(5, TimeUnit.SECONDS)));
        assertEquals(0, rsp.get().getRspCode());
        // Success also marks the received device (direct 2 row) as guarded in share_dev_info.
        assertEquals(1, PcgRun.rows("SELECT is_guard FROM share_dev_info WHERE ex_domain_code = ? AND direct = 2 AND device_id = ?",
                GB, CAM).get(0).get("is_guard"));

        rsp = later(0x0E1E, guard(CAM + "#" + gbId, "UNGUARD"));
        body = next(gb, "MESSAGE", 2000).body();
        assertTrue(body.contains("<GuardCmd>ResetGuard</GuardCmd>"));
        gb.send("MESSAGE", PCG_CODE, CT, "<?xml version=\"1.0\"?><Response><CmdType>DeviceControl</CmdType><SN>"
                + sn(body) + "</SN><DeviceID>" + CAM + "</DeviceID><Result>ERROR</Result></Response>");
        // A Result of ERROR in the domain's Response becomes result 1 to the platform.
        assertEquals(1, rsp.get(5, TimeUnit.SECONDS).getRspCode());
    }

    /** J48 errors: unknown state or bad XML 279139001, unknown domain 112045, device not received 1. */
    @Test
    public void guardRequestsTheRulesRefuse() throws Exception
    {
        assertEquals(279139001, pcg.send("SMU", 0x0E1E, guard(CAM + "#" + gbId, "ARM")).getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x0E1E, "<Content><DevInfo>").getRspCode());
        // Domain id 99999 matches no domain and gets 112045, unlike an unknown device of a known
        // domain.
        assertEquals(112045, pcg.send("SMU", 0x0E1E, guard(CAM + "#99999", "GUARD")).getRspCode());
        NssBaseMessage rsp = pcg.send("SMU", 0x0E1E, guard(UNKNOWN + "#" + gbId, "GUARD"));
        assertEquals(0x9E1E, type(rsp));
        assertEquals(1, rsp.getRspCode());
    }

    /** J49: an upper domain's GuardCmd becomes 0x0E1E to the SMU, then a Response DeviceControl. */
    @Test
    public void guardOfLocalDeviceForUpperDomain() throws Exception
    {
        pcg.reply("0x0E1E", "<Content/>");
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, control(31, LOCAL, "<GuardCmd>SetGuard</GuardCmd>")).getStatusCode());
        // SetGuard maps to State GUARD and the platform code cam17.
        assertTrue(last(0x0E1E).contains("<DevCode>cam17</DevCode><State>GUARD</State>"));
        String body = next(gb, "MESSAGE", 2000).body();
        assertTrue(body, body.contains("<SN>31</SN><DeviceID>" + LOCAL + "</DeviceID><Result>OK</Result>"));
        // The direct 1 row of the local camera is marked guarded after the SMU succeeds.
        assertEquals(1, PcgRun.rows("SELECT is_guard FROM share_dev_info WHERE ex_domain_code = ? AND direct = 1 AND device_id = ?",
                GB, LOCAL).get(0).get("is_guard"));

        // An unknown GuardCmd value gets 400; an unknown camera gets 200 and no Response.
        assertEquals(400, gb.send("MESSAGE", LOCAL, CT, control(32, LOCAL, "<GuardCmd>Arm</GuardCmd>")).getStatusCode());
        assertEquals(200, gb.send("MESSAGE", UNKNOWN, CT, control(33, UNKNOWN, "<GuardCmd>SetGuard</GuardCmd>")).getStatusCode());
        assertNull(next(gb, "MESSAGE", 500));
    }

    /** J50: a reboot becomes TeleBoot Boot to the domain; a device not received from it gets 1. */
    @Test
    public void rebootOfExternalDevice() throws Exception
    {
        NssBaseMessage rsp = pcg.send("SMU", 0x012E, reboot(CAM + "#" + gbId));
        assertEquals(0x912E, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertTrue(next(gb, "MESSAGE", 2000).body().contains("<DeviceID>" + CAM + "</DeviceID><TeleBoot>Boot</TeleBoot>"));
        assertEquals(1, pcg.send("SMU", 0x012E, reboot(UNKNOWN + "#" + gbId)).getRspCode());
        // For reboot an unknown domain id gets 279144001, not the 112045 guard returns.
        assertEquals(279144001, pcg.send("SMU", 0x012E, reboot(CAM + "#99999")).getRspCode());
    }

    /** J51: an upper domain's TeleBoot becomes 0x012E to the SMU; 200 whatever the SMU says. */
    @Test
    public void rebootOfLocalDeviceForUpperDomain() throws Exception
    {
        pcg.reply("0x012E", "#rspCode=1\n<Content/>");
        // The upper domain gets 200 even though the SMU answers 1.
        assertEquals(200, gb.send("MESSAGE", LOCAL, CT, control(41, LOCAL, "<TeleBoot>Boot</TeleBoot>")).getStatusCode());
        assertTrue(last(0x012E).contains("<RebootType>0</RebootType><DevCode>cam17</DevCode>"));
        int before = pcg.peer.received((short) 0x012E).size();
        assertEquals(200, gb.send("MESSAGE", UNKNOWN, CT, control(42, UNKNOWN, "<TeleBoot>Boot</TeleBoot>")).getStatusCode());
        // The unknown camera produces no 0x012E, so the SMU's count is unchanged.
        assertEquals(before, pcg.peer.received((short) 0x012E).size());
        // Only Boot is accepted as TeleBoot; Reset gets 400.
        assertEquals(400, gb.send("MESSAGE", LOCAL, CT, control(43, LOCAL, "<TeleBoot>Reset</TeleBoot>")).getStatusCode());
    }

    /**
     * Adds a domain the PCG registers to (its peer answers 200) and waits until the PCG holds it:
     * a guard request on an unknown device of it then answers 1 instead of 112045.
     */
    private static SipPeer domain(String code, int protocolType, int port) throws Exception
    {
        // Binds the peer's SIP port before addDomain, so the PCG's REGISTER has somewhere to go.
        SipPeer peer = new SipPeer(code, port);
        assertEquals(0, pcg.addDomain(code, protocolType, port, 1, "").getRspCode());
        assertNotNull(peer.await("REGISTER", 5000));
        long end = System.currentTimeMillis() + 5000;
        // Probes with a guard request for the unknown device once every 100 ms; the loop stops
        // after 5 s whatever the answer.
        while (112045 == pcg.send("SMU", 0x0E1E, guard(UNKNOWN + "#" + id(code), "GUARD")).getRspCode()
                && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        return peer;
    }

    /** The next request of this method the PCG sent to the peer, keepalives skipped (and answered on ex). */
    private static SipPeer.Incoming next(SipPeer peer, String method, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        // Each wait uses the time left before the deadline, kept at least 1 ms so a late pass
        // still polls once.
        for (SipPeer.Incoming in; null != (in = peer.await(method, Math.max(1, end - System.currentTimeMillis())));)
        {
            // Keepalives are skipped so a test sees only the request it triggered.
            if (!in.body().toLowerCase().contains("keepalive"))
            {
                return in;
            }
            // The extended peer holds MESSAGE, so its keepalives are answered here; the other
            // peers answer them on their own.
            if (ex == peer)
            {
                in.respond(200, null, null);
            }
        }
        return null;
    }

    private static int id(String code) throws Exception
    {
        // Fails with IndexOutOfBoundsException if the domain was never added.
        return (Integer) PcgRun.rows("SELECT id FROM extern_domain_info WHERE ex_domain_code = ?", code).get(0).get("id");
    }

    private static void share(String device, String domain, int domainId, int direct, String localCode, String ipc,
            String address) throws Exception
    {
        // origin_dev_code cam17 is set only for direct 1 rows; every row has device type 01 and
        // origin domain dom17.
        PcgRun.rows("INSERT INTO share_dev_info (device_id, device_type, name, ex_domain_code, exdomain_id, direct,"
                + " local_dev_code, origin_dev_code, origin_domain_code, ipc_device_id, address) VALUES (?, '01', 'c17', ?, ?, ?,"
                + " ?, ?, 'dom17', ?, ?) RETURNING id", device, domain, domainId, direct, localCode,
                1 == direct ? "cam17" : null, ipc, address);
    }

    private static CompletableFuture<NssBaseMessage> later(int msgType, String xml)
    {
        // Runs pcg.send on the common pool, wrapping checked failures so the future completes
        // exceptionally.
        return CompletableFuture.supplyAsync(() ->
        {
            try
            {
                return pcg.send("SMU", msgType, xml);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String last(int msgType) throws Exception
    {
        // Fails if the PCG sent no message of this type to the SMU within 1 s.
        return PcgRun.body(pcg.awaitReceived(msgType, 1000));
    }

    private static int type(NssBaseMessage message)
    {
        // Masks off sign extension of the short type, so 0x9131 reads as 0x9131 rather than a
        // negative value.
        return message.getNssHeader().getMsgType() & 0xFFFF;
    }

    private static String sn(String body)
    {
        // Takes the first SN in the body; the assertion makes the test fail rather than return
        // null when there is none.
        Matcher m = Pattern.compile("<SN>(\\d+)</SN>").matcher(body);
        assertTrue(body, m.find());
        return m.group(1);
    }

    private static String ptz(String camera, String opCode, String param1, String param2)
    {
        // Param2 is left out when null, as a PTZ stop sends.
        return "<Content><PTZ><CameraCode>" + camera + "</CameraCode><OPCode>" + opCode + "</OPCode><Param1>" + param1
                + "</Param1>" + (null == param2 ? "" : "<Param2>" + param2 + "</Param2>") + "</PTZ></Content>";
    }

    private static String preset(String camera, String name, String index)
    {
        // Name and Index are each left out when null, which the add, delete, modify and list
        // requests rely on.
        return "<Content><PresetPTZ><CameraCode>" + camera + "</CameraCode>" + (null == name ? "" : "<Name>" + name + "</Name>")
                + (null == index ? "" : "<Index>" + index + "</Index>") + "</PresetPTZ></Content>";
    }

    private static String home(String camera)
    {
        // Fixed values: enabled, wait 30 and preset index 2, which the home-position tests assert
        // as ResetTime 30 and PresetIndex 2.
        return "<Content><GuardPositionPara><CameraCode>" + camera + "</CameraCode><Enabled>1</Enabled><WaitTime>30"
                + "</WaitTime><PresetIndex>2</PresetIndex></GuardPositionPara></Content>";
    }

    private static String guard(String device, String state)
    {
        return "<Content><DevInfo><DevCode>" + device + "</DevCode><State>" + state + "</State></DevInfo></Content>";
    }

    private static String reboot(String device)
    {
        return "<Content><DomainCode>d</DomainCode><RebootType>0</RebootType><DevCode>" + device + "</DevCode></Content>";
    }

    private static String control(int sn, String device, String command)
    {
        // The SN is what the PCG echoes in its Response, which the upper-domain guard and
        // home-position tests check.
        return "<?xml version=\"1.0\"?><Control><CmdType>DeviceControl</CmdType><SN>" + sn + "</SN><DeviceID>" + device
                + "</DeviceID>" + command + "</Control>";
    }
}
