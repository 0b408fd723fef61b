/*
 * Integration tests that drive the running PCG from three sides: NSS requests sent through the
 * platform peer, MANSCDP MESSAGEs from JAIN-SIP peers, and rows written straight into
 * share_dev_info and share_dev_relation. Each test seeds its own rows with distinct device codes.
 * It then triggers a change or query and asserts on the NSS reply, the SIP traffic seen by the
 * peers, and the database state. The peers and the DB33 raw domain are created once in start() and
 * shared by all tests. The query, awaitWith and sn helpers match requests and answers by CmdType
 * and SN text in the bodies.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Device changes, status, info and configuration (J27-J32, J58) through the running program: the
 * platform peer sends the NSS requests, JAIN-SIP peers stand for an upper GB/T 28181 domain, an
 * upper DB33 domain and a lower GB/T 28181 domain. Shared (direct 1) and received (direct 2)
 * devices are rows the test writes into share_dev_info.
 */
public class DeviceStatusIT
{
    /**
     * Content type of every MANSCDP MESSAGE the SIP peers send to the PCG's own code.
     */
    private static final String MANSCDP = "Application/MANSCDP+xml";

    /** Origin domain code of the platform devices the tests share. */
    private static final String SMU_DOMAIN = "smu14dom";

    /**
     * Handle to the running program, obtained once in start() and shared by every test.
     */
    private static PcgRun pcg;

    /**
     * Upper GB/T 28181 domain on port 15500; receives status pushes and sends DeviceInfo,
     * DeviceStatus and configuration queries.
     */
    private static SipPeer gb;

    /** The upper DB33 domain's SIP side, and the same domain's requests from another port. */
    private static RawDomain db33;

    /**
     * Sends DO requests as the DB33 domain's code from port 15503, so the raw listener on 15501
     * only sees what the PCG sends.
     */
    private static SipPeer db33Client;

    /**
     * Lower GB/T 28181 domain on port 15502; devices received from it are direct 2 rows, and it
     * answers the PCG's queries.
     */
    private static SipPeer lower;

    /**
     * Runs blocking sends in the background while the test thread plays the far side of the
     * exchange.
     */
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool();

    @BeforeClass
    public static void start() throws Exception
    {
        // The DB33 listener is opened before addDomain so the REGISTER the PCG then sends to it is
        // caught rather than lost.
        pcg = PcgRun.get();
        gb = domain("34020000002000140001", 3, 15500);
        lower = domain("34020000002000140003", 3, 15502);
        db33 = new RawDomain("34020000002000140002", 15501);
        assertEquals(0, pcg.addDomain(db33.code, 6, 15501, 1, "").getRspCode());
        assertNotNull(db33.await(10000, "REGISTER sip:"));
        db33Client = new SipPeer(db33.code, 15503);
    }

    @AfterClass
    public static void stop()
    {
        // shutdownNow interrupts any background send still waiting, so a test that timed out does
        // not keep a thread alive.
        ASYNC.shutdownNow();
        gb.stop();
        lower.stop();
        db33Client.stop();
        db33.close();
    }

    /** An external domain the PCG registers to, which makes it known to the SIP side. */
    private static SipPeer domain(String code, int protocolType, int port) throws Exception
    {
        // The peer listens before the domain is added, because adding it makes the PCG send a
        // REGISTER to this port at once.
        SipPeer peer = new SipPeer(code, port);
        assertEquals(0, pcg.addDomain(code, protocolType, port, 1, "").getRspCode());
        assertNotNull(peer.await("REGISTER", 10000));
        // Waits half a second after the REGISTER arrives before the peer is handed to the tests.
        Thread.sleep(500);
        return peer;
    }

    @Test
    public void deviceDeletionsRemoveSharesAndNotifyUpward() throws Exception
    {
        // J27: a main device and its camera shared to the DB33 domain; deleting the main device
        String cam = "34020000001320014027";
        // The camera's main_dev_id is the main device's device_id, and the relation row ties both
        // origin codes to the camera's device_id and the DB33 domain.
        share(db33.code, 1, "34020000001110014027", "00", "d14main27", SMU_DOMAIN, null, null);
        share(db33.code, 1, cam, "01", "d14cam27", SMU_DOMAIN, null, "34020000001110014027");
        PcgRun.rows("INSERT INTO share_dev_relation (origin_main_dev_code, origin_dev_code, origin_domain_code, device_id,"
                + " ex_domain_code) VALUES ('d14main27', 'd14cam27', ?, ?, ?) RETURNING id", SMU_DOMAIN, cam, db33.code);
        NssBaseMessage rsp = pcg.send("SMU", 0x017A, "<Content><DevCode>d14main27</DevCode><DomainCode>" + SMU_DOMAIN
                + "</DomainCode></Content>");
        assertEquals(0x917A, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertTrue(PcgRun.rows("SELECT id FROM share_dev_info WHERE origin_dev_code = 'd14main27'").isEmpty());
        // The main device's relation row is kept and stamped; only the length of 14 characters is
        // checked, not the value.
        assertEquals(14, ((String) PcgRun.rows("SELECT delete_or_cancel_share_time t FROM share_dev_relation"
                + " WHERE origin_main_dev_code = 'd14main27'").get(0).get("t")).length());
        // The DEL sent upward names the camera's address, so the deletion of the main device
        // reaches the camera through these rows.
        assertNotNull(db33.await(10000, "<Address>" + cam + "</Address>", "<OperateType>DEL</OperateType>"));

        // a whole origin domain removed: every share from it goes, with a DEL upward
        share(db33.code, 1, "34020000001320014127", "01", "d14cam127", "smu14dom27", null, null);
        // Deletion by DevType Domain takes a list of origin domain codes and removes every share
        // whose origin_domain_code matches.
        rsp = pcg.send("SMU", 0x0192, "<Content><DevType>Domain</DevType><DomainList><Code>smu14dom27</Code></DomainList>"
                + "</Content>");
        assertEquals(0x9192, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertTrue(PcgRun.rows("SELECT id FROM share_dev_info WHERE origin_domain_code = 'smu14dom27'").isEmpty());
        assertNotNull(db33.await(10000, "<Address>34020000001320014127</Address>", "DEL"));
    }

    @Test
    public void deletionRequestsTheCodeCannotReadAreAnsweredWithCodes() throws Exception
    {
        // An empty body, an unclosed root and empty DevCode/DomainCode elements all get the same
        // refusal code.
        assertEquals(279139001, pcg.send("SMU", 0x017A, "").getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x017A, "<Content>").getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x017A, "<Content><DevCode/><DomainCode/></Content>").getRspCode());
        // an unknown device type deletes nothing and is still answered 0
        assertEquals(0, pcg.send("SMU", 0x0192, "<Content><DevType>Other</DevType></Content>").getRspCode());
    }

    @Test
    public void nameAndTransportChangesReachTheSharesAndUpperDomains() throws Exception
    {
        // J28: renaming a shared camera updates its rows and sends an update upward
        share(db33.code, 1, "34020000001320014028", "01", "d14cam28", SMU_DOMAIN, null, null);
        NssBaseMessage rsp = pcg.send("SMU", 0x0193, "<Content><DevInfo><DevName>renamed14</DevName><DevCode>d14cam28"
                + "</DevCode><DevDomainCode>" + SMU_DOMAIN + "</DevDomainCode></DevInfo></Content>");
        assertEquals(0x9193, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertEquals("renamed14", PcgRun.rows("SELECT name FROM share_dev_info WHERE origin_dev_code = 'd14cam28'")
                .get(0).get("name"));
        assertNotNull(db33.await(10000, "<Name>renamed14</Name>", "<OperateType>MOD</OperateType>"));
        // For this request an empty body and an unclosed root give different codes: the first
        // matches the deletion refusals, the second is 1.
        assertEquals(279139001, pcg.send("SMU", 0x0193, "").getRspCode());
        assertEquals(1, pcg.send("SMU", 0x0193, "<Content>").getRspCode());

        // the transport protocol of a received device, by its local code
        String local = "34020000001320014128#" + domainId(lower.code);
        // A received device's local code is its device ID, '#', and the lower domain's id row, for
        // example "34020000001320014128#7" when that id is 7.
        share(lower.code, 2, "34020000001320014128", "01", null, null, local, null);
        rsp = pcg.send("SMU", 0x0200, "<Content><ExdomainDevList><ExdomainDevInfo><LocalDevCode>" + local
                + "</LocalDevCode><TransProtocol>1</TransProtocol></ExdomainDevInfo></ExdomainDevList></Content>");
        assertEquals(0x9200, type(rsp));
        assertEquals(0, rsp.getRspCode());
        assertEquals(1, PcgRun.rows("SELECT trans_protocol FROM share_dev_info WHERE local_dev_code = ?", local).get(0)
                .get("trans_protocol"));
        // an empty body or an empty list gets no reply
        assertNull(pcg.peer.send("SMU", (short) 0x0200, "", 1500));
        assertNull(pcg.peer.send("SMU", (short) 0x0200, "<Content><ExdomainDevList/></Content>", 1500));
    }

    @Test
    public void platformStatusAndGisChangesArePushedToUpperDomains() throws Exception
    {
        // J29: one camera shared to the GB domain and to the DB33 domain
        share(gb.code, 1, "34020000001320014029", "01", "d14cam29", SMU_DOMAIN, null, null);
        // The same origin device is shared twice with different device IDs, so one status
        // notification must fan out to both domains under each one's own ID.
        share(db33.code, 1, "34020000001320014129", "01", "d14cam29", SMU_DOMAIN, null, null);
        // the status cache is read from the database only when empty; a domain deletion empties it
        pcg.send("SMU", 0x0192, "<Content><DevType>Domain</DevType><DomainList><Code>smu14none</Code></DomainList></Content>");
        // nothing to read: ignored, and the worker goes on with the next notification
        pcg.peer.send("SMU", (short) 0x0194, "", 300);
        // These sends only wait 300 ms and their results are ignored; whether anything is answered
        // is not asserted.
        pcg.peer.send("SMU", (short) 0x0194, "<Content/>", 300);
        pcg.peer.send("SMU", (short) 0x0194, "<Content><DevStatusList><DevStatus><DevCode>d14cam29</DevCode><DevDomainCode>"
                + SMU_DOMAIN + "</DevDomainCode><IsOnline>ON</IsOnline><Longitude>120.5</Longitude><Latitude>30.25"
                + "</Latitude></DevStatus></DevStatusList></Content>", 300);
        // GB: a status push per camera; DB33: catalog ON, then MOD for the position
        SipPeer.Incoming push = awaitWith(gb, "MESSAGE", "<CmdType>Keepalive</CmdType>", "34020000001320014029");
        assertNotNull(push);
        assertTrue(push.body().contains("<Status>OK</Status>"));
        assertNotNull(db33.await(10000, "<Address>34020000001320014129</Address>", "<OperateType>ON</OperateType>"));
        assertNotNull(db33.await(10000, "<Longitude>120.5</Longitude>", "<OperateType>MOD</OperateType>"));
        // Both rows for d14cam29 are checked, so the status and position are written to each
        // share, not only to the first.
        for (Map<String, Object> row : PcgRun.rows("SELECT is_online, longitude FROM share_dev_info"
                + " WHERE origin_dev_code = 'd14cam29'"))
        {
            assertEquals(1, row.get("is_online"));
            // Longitude is stored and read back as the string "120.5", not as a number.
            assertEquals("120.5", row.get("longitude"));
        }
    }

    @Test
    public void statusPushedByLowerDomainIsStoredAndPassedUp() throws Exception
    {
        // J30: a camera received from the lower domain and shared on to the GB domain
        String cam = "34020000001320014030";
        String local = cam + "#" + domainId(lower.code);
        share(lower.code, 2, cam, "01", null, null, local, null);
        // The GB share's origin is the received device's local code and the lower domain's code,
        // which links the two rows so a status from below is passed up.
        share(gb.code, 1, "34020000001320014130", "01", local, lower.code, null, null);
        // a status the code cannot read gets no answer
        Future<Response> unreadable = ASYNC.submit(() -> lower.send("MESSAGE", PcgRun.LOCAL_CODE, MANSCDP,
                keepalive(cam, 3001, "MAYBE")));
        assertEquals(200, lower.send("MESSAGE", PcgRun.LOCAL_CODE, MANSCDP, keepalive(cam, 3002, "OK")).getStatusCode());
        // an unknown device is answered 200 and ignored
        assertEquals(200, lower.send("MESSAGE", PcgRun.LOCAL_CODE, MANSCDP, keepalive("34020000001320014099", 3003, "OK"))
                .getStatusCode());
        // the status thread writes every 10 s
        long end = System.currentTimeMillis() + 15000;
        // Polls every 200 ms for up to 15 s; Integer.valueOf(1).equals also handles a null
        // is_online without throwing.
        while (!Integer.valueOf(1).equals(PcgRun.rows("SELECT is_online FROM share_dev_info WHERE local_dev_code = ?",
                local).get(0).get("is_online")) && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertEquals(1, PcgRun.rows("SELECT is_online FROM share_dev_info WHERE local_dev_code = ?", local).get(0)
                .get("is_online"));
        // The push upward carries the GB share's own device ID, not the camera's ID in the lower
        // domain.
        SipPeer.Incoming push = awaitWith(gb, "MESSAGE", "<DeviceID>34020000001320014130</DeviceID>", "<Status>OK</Status>");
        assertNotNull(push);
        assertNull(unreadable.get(15, TimeUnit.SECONDS));
    }

    @Test
    public void platformQueriesInfoAndStatusOfALowerDomainDevice() throws Exception
    {
        // J31
        String cam = "34020000001320014031";
        int id = domainId(lower.code);
        share(lower.code, 2, cam, "01", null, null, cam + "#" + id, null);
        // pcg.send blocks until the NSS reply, and that reply only comes after the lower peer
        // answers, so the request runs on ASYNC while this thread answers.
        Future<NssBaseMessage> status = ASYNC.submit(() -> pcg.send("SMU", 0x0E26, devCode(cam + "#" + id)));
        // The SN is copied from the PCG's query into the answer, which is how the PCG pairs the
        // response with its waiting request.
        String sn = sn(awaitWith(lower, "MESSAGE", "<CmdType>DeviceStatus</CmdType>", cam));
        answer(lower, "<Response><CmdType>DeviceStatus</CmdType><SN>" + sn + "</SN><DeviceID>" + cam + "</DeviceID>"
                + "<Result>OK</Result><Online>ONLINE</Online><Status>OK</Status></Response>");
        NssBaseMessage rsp = status.get(10, TimeUnit.SECONDS);
        assertEquals(0x9E26, type(rsp));
        assertEquals(0, rsp.getRspCode());
        // The reply reports the device by its local code and maps Online ONLINE to IsOnline ON.
        assertTrue(PcgRun.body(rsp).contains("<LocalDevCode>" + cam + "#" + id + "</LocalDevCode><IsOnline>ON</IsOnline>"));

        Future<NssBaseMessage> info = ASYNC.submit(() -> pcg.send("SMU", 0x0E25, devCode(cam + "#" + id)));
        sn = sn(awaitWith(lower, "MESSAGE", "<CmdType>DeviceInfo</CmdType>", cam));
        answer(lower, "<Response><CmdType>DeviceInfo</CmdType><SN>" + sn + "</SN><DeviceID>" + cam + "</DeviceID>"
                + "<Result>OK</Result><Manufacturer>m</Manufacturer></Response>");
        rsp = info.get(10, TimeUnit.SECONDS);
        assertEquals(0x9E25, type(rsp));
        assertEquals(0, rsp.getRspCode());

        // the domain answers ERROR
        info = ASYNC.submit(() -> pcg.send("SMU", 0x0E25, devCode(cam + "#" + id)));
        sn = sn(awaitWith(lower, "MESSAGE", "<CmdType>DeviceInfo</CmdType>", cam));
        answer(lower, "<Response><CmdType>DeviceInfo</CmdType><SN>" + sn + "</SN><DeviceID>" + cam + "</DeviceID>"
                + "<Result>ERROR</Result></Response>");
        // A Result of ERROR from the lower domain becomes response code 1 to the platform.
        assertEquals(1, info.get(10, TimeUnit.SECONDS).getRspCode());
    }

    @Test
    public void deviceQueriesTheCodeCannotServeAreRefused() throws Exception
    {
        int id = domainId(lower.code);
        // An empty body gets no reply at all within 1500 ms, unlike the malformed bodies below,
        // which are refused with a code.
        assertNull(pcg.peer.send("SMU", (short) 0x0E26, "", 1500));
        assertEquals(279140000, pcg.send("SMU", 0x0E26, "<Content>").getRspCode());
        // Refused cases: an empty device part before '#', a code with no '#', and a device shared
        // to the domain (direct 1) rather than received from it.
        assertEquals(279140000, pcg.send("SMU", 0x0E26, devCode("#" + id)).getRspCode());
        assertEquals(279140000, pcg.send("SMU", 0x0E26, devCode("34020000001320014131")).getRspCode());
        // not received from that domain (shared to it is not enough)
        share(lower.code, 1, "34020000001320014131", "01", "d14cam131", SMU_DOMAIN, null, null);
        assertEquals(279140000, pcg.send("SMU", 0x0E25, devCode("34020000001320014131#" + id)).getRspCode());
        // An unknown domain id after '#' gets a different code from the other refusals.
        assertEquals(112045, pcg.send("SMU", 0x0E25, devCode("34020000001320014131#999999")).getRspCode());
    }

    @Test
    public void upperDomainQueriesInfoAndStatusOfSharedDevices() throws Exception
    {
        // J32, GB/T 28181: a camera and an alarm input shared to the GB domain
        String cam = "34020000001320014032";
        String alarm = "34020000001340014032";
        share(gb.code, 1, cam, "01", "d14cam32", SMU_DOMAIN, null, null);
        // Device type "02" marks the alarm input and "01" the camera; only the alarm input's
        // status answer carries an Alarmstatus block.
        share(gb.code, 1, alarm, "02", "d14alarm32", SMU_DOMAIN, null, null);
        // Manufacturer, model and online state are set on the shared rows, and the upper domain's
        // answers are built from these columns.
        PcgRun.rows("UPDATE share_dev_info SET manufacture = 'Maker14', model = 'M14', is_online = 1"
                + " WHERE device_id IN (?, ?) RETURNING id", cam, alarm);
        String info = query(gb, "Query", "DeviceInfo", 3201, cam);
        assertTrue(info, info.contains("<Result>OK</Result><Manufacturer>Maker14</Manufacturer><Model>M14</Model>"));
        String status = query(gb, "Query", "DeviceStatus", 3202, cam);
        assertTrue(status, status.contains("<Result>OK</Result><Online>ONLINE</Online><Status>OK</Status>"));
        assertFalse(status, status.contains("Alarmstatus"));
        // an alarm input also reports its duty status
        status = query(gb, "Query", "DeviceStatus", 3203, alarm);
        assertTrue(status, status.contains("<Alarmstatus Num=\"1\"><Item><DeviceID>" + alarm + "</DeviceID><DutyStatus>"));
        // not shared to this domain, or a DeviceID the code refuses: Result ERROR
        assertTrue(query(gb, "Query", "DeviceInfo", 3204, "34020000001320014099").contains("<Result>ERROR</Result>"));
        assertTrue(query(gb, "Query", "DeviceStatus", 3205, "34020000001320014099").contains("<Result>ERROR</Result>"));
        // A DeviceID that is not a 20-digit code is also answered with Result ERROR rather than
        // being dropped.
        assertTrue(query(gb, "Query", "DeviceInfo", 3206, "bad id!").contains("<Result>ERROR</Result>"));
    }

    @Test
    public void db33DomainQueriesDeviceInfoAndStatusInTheTransaction() throws Exception
    {
        // J32, DB33: the device is the To user, the answer is the 200's body
        String cam = "34020000001320014132";
        share(db33.code, 1, cam, "01", "d14cam132", SMU_DOMAIN, null, null);
        PcgRun.rows("UPDATE share_dev_info SET manufacture = 'Maker14', is_online = 1 WHERE device_id = ? RETURNING id", cam);
        // The DB33 query goes in a DO request addressed to the device code, and the answer is read
        // from the 200's body instead of a later MESSAGE.
        Response info = db33Client.send("DO", cam, "Application/DDCP", doQuery("DeviceInfo"));
        assertEquals(200, info.getStatusCode());
        assertTrue(new String(info.getRawContent()).contains("<Manufacturer>Maker14</Manufacturer>"));
        Response status = db33Client.send("DO", cam, "Application/DDCP", doQuery("DeviceStatus"));
        assertEquals(200, status.getStatusCode());
        assertTrue(new String(status.getRawContent()).contains("<Online>0</Online>"));
        // the PCG's own code gets a fixed answer, an unknown device 400
        info = db33Client.send("DO", PcgRun.LOCAL_CODE, "Application/DDCP", doQuery("DeviceInfo"));
        assertTrue(new String(info.getRawContent()).contains("<Manufacturer>HuaWei</Manufacturer>"));
        assertEquals(400, db33Client.send("DO", "34020000001320014099", "Application/DDCP", doQuery("DeviceInfo")).getStatusCode());
        assertEquals(400, db33Client.send("DO", "34020000001320014099", "Application/DDCP", doQuery("DeviceStatus"))
                .getStatusCode());
    }

    @Test
    public void upperDomainDownloadsAndSetsDeviceConfiguration() throws Exception
    {
        // J58
        String cam = "34020000001320014058";
        share(gb.code, 1, cam, "01", "d14cam58", SMU_DOMAIN, null, null);
        String config = query(gb, "Query", "ConfigDownload", 5801, cam, "<ConfigType>BasicParam</ConfigType>");
        // The expected name "nd14cam58" is the "n" prefix share() puts before the origin device
        // code.
        assertTrue(config, config.contains("<Result>OK</Result><BasicParam><Name>nd14cam58</Name>"));
        String set = query(gb, "Control", "DeviceConfig", 5802, cam, "<BasicParam><Name>x</Name><Expiration>3600"
                + "</Expiration><HeartBeatInterval>60</HeartBeatInterval><HeartBeatCount>3</HeartBeatCount></BasicParam>");
        assertTrue(set, set.contains("<DeviceID>" + cam + "</DeviceID><Result>OK</Result>"));
        // unknown device, a DeviceConfig without BasicParam, a response: 200 and nothing after it
        assertNull(query(gb, "Query", "ConfigDownload", 5803, "34020000001320014099", "<ConfigType>BasicParam</ConfigType>"));
        assertNull(query(gb, "Control", "DeviceConfig", 5804, cam, ""));
        assertNull(query(gb, "Response", "ConfigDownload", 5805, cam, "<Result>OK</Result>"));
        assertNull(query(gb, "Query", "ConfigDownload", 5806, "bad id!", "<ConfigType>BasicParam</ConfigType>"));
    }

    /**
     * Sends a MANSCDP request from the peer, which the intake answers 200, and returns the body of
     * the PCG's answering MESSAGE with the same SN, or null when none comes within 1.5 s.
     */
    private static String query(SipPeer peer, String root, String cmd, int sn, String deviceId, String... extra)
            throws Exception
    {
        // The extra fragments are joined with no separator and placed after DeviceID inside the
        // root element.
        String body = "<?xml version=\"1.0\"?><" + root + "><CmdType>" + cmd + "</CmdType><SN>" + sn + "</SN><DeviceID>"
                + deviceId + "</DeviceID>" + String.join("", extra) + "</" + root + ">";
        // The intake must answer the MESSAGE itself with 200 before any answering MESSAGE is
        // awaited.
        assertEquals(200, peer.send("MESSAGE", PcgRun.LOCAL_CODE, MANSCDP, body).getStatusCode());
        // Matching on both CmdType and SN skips answers left over from earlier queries in the same
        // test.
        SipPeer.Incoming answer = awaitWith(peer, "MESSAGE", 1500, "<CmdType>" + cmd + "</CmdType>", "<SN>" + sn + "</SN>");
        return null == answer ? null : answer.body();
    }

    private static void answer(SipPeer peer, String xml) throws Exception
    {
        // Used for the lower domain's responses; the PCG must accept each with 200, and the
        // payload is paired with its query by the SN inside the xml.
        assertEquals(200, peer.send("MESSAGE", PcgRun.LOCAL_CODE, MANSCDP, "<?xml version=\"1.0\"?>" + xml).getStatusCode());
    }

    private static SipPeer.Incoming awaitWith(SipPeer peer, String method, String... texts) throws InterruptedException
    {
        // Default wait of 10 s for requests the test expects to arrive.
        return awaitWith(peer, method, 10000, texts);
    }

    /** The next request of this method whose body holds every text; others are dropped. */
    private static SipPeer.Incoming awaitWith(SipPeer peer, String method, long ms, String... texts)
            throws InterruptedException
    {
        // One deadline covers the whole search, so requests that do not match use up time rather
        // than restarting the wait.
        long end = System.currentTimeMillis() + ms;
        // Math.max keeps the timeout at least 1 ms, so the loop never passes zero or a negative
        // wait once the deadline has passed; a null from await ends the search.
        for (SipPeer.Incoming in; null != (in = peer.await(method, Math.max(1, end - System.currentTimeMillis())));)
        {
            boolean all = true;
            for (String text : texts)
            {
                // Every text is checked, with no early exit; with no texts given, the first
                // request of the method matches.
                all &= in.body().contains(text);
            }
            if (all)
            {
                return in;
            }
        }
        return null;
    }

    private static void share(String exDomainCode, int direct, String deviceId, String deviceType, String originDev,
            String originDomain, String localDevCode, String mainDevId) throws Exception
    {
        // Parameters come in a different order from the columns: the domain code is passed first
        // but stored as ex_domain_code. The name is "n" plus originDev, which gives "nnull" when
        // originDev is null. RETURNING id makes the insert return a row, the form every write in
        // this class takes through rows.
        PcgRun.rows("INSERT INTO share_dev_info (device_id, device_type, name, origin_dev_code, origin_domain_code,"
                + " ex_domain_code, local_dev_code, main_dev_id, direct) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING id",
                deviceId, deviceType, "n" + originDev, originDev, originDomain, exDomainCode, localDevCode, mainDevId,
                direct);
    }

    private static int domainId(String code) throws Exception
    {
        // Takes the id of the first matching extern_domain_info row; this is the number after '#'
        // in a received device's local code.
        return (Integer) PcgRun.rows("SELECT id FROM extern_domain_info WHERE ex_domain_code = ?", code).get(0).get("id");
    }

    private static String keepalive(String deviceId, int sn, String status)
    {
        // The status text is inserted as given, so a value such as "MAYBE" reaches the PCG
        // unchanged.
        return "<?xml version=\"1.0\"?><Notify><CmdType>Keepalive</CmdType><SN>" + sn + "</SN><DeviceID>" + deviceId
                + "</DeviceID><Status>" + status + "</Status></Notify>";
    }

    private static String doQuery(String variable)
    {
        // DB33 query body; the Variable names what is asked, DeviceInfo or DeviceStatus, and
        // Privilege is sent empty.
        return "<?xml version=\"1.0\"?><Action><Query><Variable>" + variable + "</Variable><Privilege/></Query></Action>";
    }

    private static String devCode(String code)
    {
        // NSS request body naming a single device, by local code for the 0x0E25/0x0E26 queries.
        return "<Content><DevCode>" + code + "</DevCode></Content>";
    }

    private static String sn(SipPeer.Incoming in)
    {
        String body = in.body();
        // Takes the text between the first "<SN>" and "</SN>", offset by the 4 characters of
        // "<SN>", so "<SN>17</SN>" gives "17"; a body without an SN makes substring throw.
        return body.substring(body.indexOf("<SN>") + 4, body.indexOf("</SN>"));
    }

    private static int type(NssBaseMessage message)
    {
        // Keeps the low 16 bits as a non-negative int, so a header type whose low bits are 0x917A
        // compares equal to 0x917A (37242) whatever its sign as a short.
        return message.getNssHeader().getMsgType() & 0xFFFF;
    }
}
