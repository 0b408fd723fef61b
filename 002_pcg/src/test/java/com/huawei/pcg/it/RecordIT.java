/*
 * Drives record queries and manual recording through a running PCG, with SipPeers acting as a GB/T
 * 28181 lower domain, an upper domain and a DB33 domain. Setup adds each domain and waits for the
 * PCG to register to it. It gives the lower and DB33 domains one camera each and shares two local
 * cameras to the upper and DB33 domains. A platform request blocks until the PCG answers, and the
 * PCG answers only after a domain has answered it. Those requests therefore run on ASYNC while the
 * test thread awaits the PCG's SIP request, replies as the domain and then reads the Future. When
 * the PCG turns to the SMU instead, pcg.reply files a canned answer per message type, which
 * teardown deletes.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recordings (J40-J43): record queries and manual recording, towards a lower domain and for an
 * upper domain.
 */
public class RecordIT
{
    /**
     * Content type of every MESSAGE sent through message().
     */
    private static final String MANSCDP = "Application/MANSCDP+xml";

    private static PcgRun pcg;

    /** A GB/T 28181 lower domain with a camera the platform asks about (J40, J42). */
    private static SipPeer lower;

    /** A GB/T 28181 upper domain local cameras are shared to (J41, J43). */
    private static SipPeer upper;

    /** A DB33 domain, lower and upper at once. */
    private static SipPeer db33;

    /** The local codes of the lower domain's camera and of the DB33 domain's camera. */
    private static String camera;

    private static String db33Camera;

    /**
     * Runs the blocking platform requests; shutdownNow in teardown interrupts any still waiting.
     */
    private static final ExecutorService ASYNC = Executors.newCachedThreadPool();

    @BeforeClass
    public static void start() throws Exception
    {
        // Only the lower domain also registers to the PCG. The two cameras come back as local
        // codes once stored, one from a catalog pull and one from a catalog NOTIFY.
        pcg = PcgRun.get();
        lower = domain("34020000002000160001", 15550, 3);
        PcgRun.registerToPcg(lower);
        upper = domain("34020000002000160002", 15551, 3);
        db33 = domain("34020000002000160003", 15552, 6);
        camera = pullCamera(lower, "34020000001310160001");
        db33Camera = notifyCamera(db33, "330100160000000104");
        share(upper, "34020000001310160101", "cam16lc1");
        share(db33, "330100160000000290", "cam16lc2");
    }

    @AfterClass
    public static void stop()
    {
        for (String msgType : new String[] {"0x0A20", "0x0505", "0x0506"})
        {
            // Removes the canned SMU answers the tests wrote, so they do not outlast this class.
            new File(pcg.replies, msgType + ".xml").delete();
        }
        lower.stop();
        upper.stop();
        db33.stop();
        ASYNC.shutdownNow();
    }

    @Test
    public void recordQueryToLowerDomainCollectsPagesIntoOneReply() throws Exception
    {
        // Record type 010 asks for time records only, items 1 to 2.
        Future<NssBaseMessage> reply = later(() -> pcg.send("SMU", 0x0A20,
                query(camera, "20240101000000", "20240101120000", "010", 1, 2)));
        String body = await(lower, "RecordInfo");
        assertTrue(body, body.contains("<CmdType>RecordInfo</CmdType>") && body.contains("<Type>time</Type>"));
        assertEquals("34020000001310160001", text(body, "DeviceID"));
        assertEquals("2024-01-01T00:00:00", text(body, "StartTime"));
        // the domain answers in two packages, three records in all; the platform asked for the first two
        String sn = text(body, "SN");
        // The first package carries c (10:00) and a (01:00), the second b (03:00), with SumNum 3
        // in both. The reply counts all three but holds only a then b, with no c.
        assertEquals(200, message(lower, records(sn, 3, item("c.mp4", "10:00:00", "11:00:00", "time"),
                item("a.mp4", "01:00:00", "02:00:00", "time"))));
        assertEquals(200, message(lower, records(sn, 3, item("b.mp4", "03:00:00", "04:00:00", "time"))));
        NssBaseMessage rsp = reply.get(10, TimeUnit.SECONDS);
        assertEquals(0x9A20, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        String nss = PcgRun.body(rsp);
        assertEquals("3", text(nss, "RealNum"));
        assertEquals(camera, text(nss, "CameraCode"));
        assertTrue(nss, nss.matches("(?s).*a\\.mp4.*b\\.mp4.*") && !nss.contains("c.mp4"));
    }

    @Test
    public void recordQueryForTwoTypesSendsTwoQueriesAndMergesTheAnswers() throws Exception
    {
        // manual and alarm selected: one query per type, one reply with both answers
        Future<NssBaseMessage> reply = later(() -> pcg.send("SMU", 0x0A20,
                query(camera, "20240101000000", "20240101120000", "101", 1, 10)));
        String one = await(lower, "RecordInfo");
        String two = await(lower, "RecordInfo");
        // The two queries can come in either order, so the manual one is found by its Type and the
        // other is taken as the alarm query.
        String manual = one.contains("<Type>manual</Type>") ? one : two;
        String alarm = manual == one ? two : one;
        assertTrue(one + two, manual.contains("<Type>manual</Type>") && alarm.contains("<Type>alarm</Type>"));
        // The alarm query is answered first, yet the reply lists ma.mp4 as RecordType 100 before
        // al.mp4 as 001.
        assertEquals(200, message(lower, records(text(alarm, "SN"), 1, item("al.mp4", "05:00:00", "06:00:00", "alarm"))));
        assertEquals(200, message(lower, records(text(manual, "SN"), 1, item("ma.mp4", "01:00:00", "02:00:00", "manual"))));
        String nss = PcgRun.body(reply.get(10, TimeUnit.SECONDS));
        assertEquals("2", text(nss, "RealNum"));
        assertTrue(nss, nss.matches("(?s).*ma\\.mp4.*<RecordType>100<.*al\\.mp4.*<RecordType>001<.*"));

        // the domain answers ERROR: rc 1
        reply = later(() -> pcg.send("SMU", 0x0A20, query(camera, "20240101000000", "20240101120000", "111", 1, 10)));
        // Type 111 becomes a single query with Type all, and an ERROR result turns into rc 1.
        String all = await(lower, "RecordInfo");
        assertTrue(all, all.contains("<Type>all</Type>"));
        assertEquals(200, message(lower, "<?xml version=\"1.0\"?><Response><CmdType>RecordInfo</CmdType><SN>"
                + text(all, "SN") + "</SN><DeviceID>34020000001310160001</DeviceID><Result>ERROR</Result></Response>"));
        assertEquals(1, reply.get(10, TimeUnit.SECONDS).getRspCode());
    }

    @Test
    public void recordQueryRefusesBadRequestsAtOnce() throws Exception
    {
        // An empty body gives 5001. A camera named by its domain-side id rather than a local code
        // gives 2. An eight-day span gives 279139020, and a dashed date gives 279140000.
        assertEquals(5001, pcg.send("SMU", 0x0A20, "").getRspCode());
        assertEquals(2, pcg.send("SMU", 0x0A20, query("34020000001310160001", "20240101000000", "20240101120000", "111", 1, 10))
                .getRspCode());
        // longer than pcg.recordSearch.day (7)
        NssBaseMessage span = pcg.send("SMU", 0x0A20, query(camera, "20240101000000", "20240109000000", "111", 1, 10));
        assertEquals(0x9A20, span.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(279139020, span.getRspCode());
        assertEquals(279140000, pcg.send("SMU", 0x0A20, query(camera, "2024-01-01", "20240101120000", "111", 1, 10))
                .getRspCode());
    }

    @Test
    public void recordQueryToDb33DomainReadsTheFileListFromThe200() throws Exception
    {
        Future<NssBaseMessage> reply = later(() -> pcg.send("SMU", 0x0A20,
                query(db33Camera, "20240101000000", "20240101120000", "111", 1, 10)));
        // The query goes out as a DO carrying FileList, addressed to the camera at the DB33
        // domain's SIP address.
        SipPeer.Incoming query = await(db33, "DO", "FileList");
        assertEquals("sip:330100160000000104@127.0.0.1:15552", query.request.getRequestURI().toString());
        String body = query.body();
        assertEquals("20240101T000000Z", text(body, "BeginTime"));
        // For record type 111 the DB33 query asks for FileType 23, with times in the compact UTC
        // form.
        assertEquals("23", text(body, "FileType"));
        // The answer rides in the 200 itself; its RecordType 4 comes back to the platform as 100.
        query.respond(200, "Application/DDCP", "<?xml version=\"1.0\"?><Response><QueryResponse><Variable>FileList"
                + "</Variable><Result>0</Result><RealFileNum>1</RealFileNum><FileInfolist><Item><Name>d.mp4</Name>"
                + "<BeginTime>20240101T010000Z</BeginTime><EndTime>20240101T020000Z</EndTime><RecordType>4</RecordType>"
                + "</Item></FileInfolist></QueryResponse></Response>");
        NssBaseMessage rsp = reply.get(10, TimeUnit.SECONDS);
        assertEquals(0, rsp.getRspCode());
        String nss = PcgRun.body(rsp);
        assertEquals("1", text(nss, "RealNum"));
        assertEquals("d.mp4", text(nss, "FileName"));
        assertEquals("100", text(nss, "RecordType"));
        // an error status ends the query at once (the session timer would answer only after 15 s)
        reply = later(() -> pcg.send("SMU", 0x0A20, query(db33Camera, "20240101000000", "20240101120000", "111", 1, 10)));
        // A 400 to the DO ends the query with rc 1 within the 5 s the Future is given.
        await(db33, "DO", "FileList").respond(400, null, null);
        assertEquals(1, reply.get(5, TimeUnit.SECONDS).getRspCode());
    }

    @Test
    public void recordQueryFromUpperDomainIsAnsweredFromTheSmuInPackagesOfThree() throws Exception
    {
        // Four canned records go back to the domain as a package of three and a package of one,
        // read together. 070000.mp4 is the fourth record, from i=3.
        pcg.reply("0x0A20", smuRecords(4));
        assertEquals(200, message(upper, recordQuery("34020000001310160101", "2024-01-01T00:00:00")));
        String both = await(upper, "RecordInfo") + await(upper, "RecordInfo");
        assertEquals("OK", text(both, "Result"));
        assertEquals("4", text(both, "SumNum"));
        assertTrue(both, both.contains("Num=\"3\"") && both.contains("Num=\"1\"") && both.contains("070000.mp4"));
        assertEquals("34020000001310160101", text(both, "DeviceID"));
        // The SMU is asked about local camera cam16lc1, not the shared id.
        String smu = PcgRun.body(pcg.awaitReceived(0x0A20, 1000));
        assertTrue(smu, smu.contains("cam16lc1"));
        // Type may be left out: the query then asks for every record type
        assertEquals(200, message(upper, recordQuery("34020000001310160101", "2024-01-01T00:00:00").replace("<Type>all</Type>", "")));
        assertEquals("OK", text(await(upper, "RecordInfo") + await(upper, "RecordInfo"), "Result"));
    }

    @Test
    public void recordQueryFromUpperDomainAnswersErrorsWithResultError() throws Exception
    {
        // end before start: not a record query
        assertEquals(200, message(upper, recordQuery("34020000001310160101", "2024-01-02T00:00:00")));
        // recordQuery always ends at 2024-01-01T12:00, so starting on the 2nd puts the end before
        // the start. That query and the unshared id each get an ERROR result, as does the SMU
        // refusal.
        assertEquals("ERROR", text(await(upper, "RecordInfo"), "Result"));
        // a camera not shared to this domain
        assertEquals(200, message(upper, recordQuery("34020000001310169999", "2024-01-01T00:00:00")));
        assertEquals("ERROR", text(await(upper, "RecordInfo"), "Result"));
        // the SMU refuses
        pcg.reply("0x0A20", "#rspCode=1\n<Content/>");
        assertEquals(200, message(upper, recordQuery("34020000001310160101", "2024-01-01T00:00:00")));
        assertEquals("ERROR", text(await(upper, "RecordInfo"), "Result"));
    }

    @Test
    public void recordQueryFromDb33DomainIsAnsweredInThe200() throws Exception
    {
        String query = "<?xml version=\"1.0\"?><Action><Query><Variable>FileList</Variable><Privilege></Privilege>"
                + "<FileType>23</FileType><BeginTime>20240101T000000Z</BeginTime><EndTime>20240101T120000Z</EndTime>"
                + "<FromIndex>1</FromIndex><ToIndex>10</ToIndex></Query></Action>";
        // Unlike the GB/T 28181 case, the DB33 answer comes in the 200 of the MESSAGE, not in a
        // separate request.
        pcg.reply("0x0A20", smuRecords(2));
        Response ok = db33.send("MESSAGE", "330100160000000290", "Application/DDCP", query);
        assertEquals(200, ok.getStatusCode());
        String body = new String(ok.getRawContent(), StandardCharsets.UTF_8);
        assertEquals("0", text(body, "Result"));
        assertEquals("2", text(body, "RealFileNum"));
        assertEquals("3774873600", text(body, "FileSize"));
        // A refused SMU answer turns into a 400 on the MESSAGE itself.
        pcg.reply("0x0A20", "#rspCode=1\n<Content/>");
        assertEquals(400, db33.send("MESSAGE", "330100160000000290", "Application/DDCP", query).getStatusCode());
    }

    @Test
    public void manualRecordingOnLowerDomainCameraStartsAndStopsItself() throws Exception
    {
        // A lower domain camera is addressed as its code, #, and the domain's row id. RecordTime 1
        // means one second.
        String target = "34020000001310160002#" + domainId(lower);
        // Notices already received are counted, so awaitNotice looks only at later ones.
        int notices = pcg.peer.received((short) 0x0A36).size();
        Future<NssBaseMessage> reply = later(() -> pcg.send("SMU", 0x0505, record(target, "1")));
        String control = await(lower, "RecordCmd");
        assertEquals("Record", text(control, "RecordCmd"));
        assertEquals(200, message(lower, deviceControl("Response", text(control, "SN"), "34020000001310160002", "Result",
                "OK")));
        NssBaseMessage rsp = reply.get(10, TimeUnit.SECONDS);
        assertEquals(0x9505, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        awaitNotice(notices, "<ManualRecordState>1<");
        // after RecordTime (1 s) the PCG stops the recording itself and tells the SMU so
        String stop = await(lower, "RecordCmd");
        assertEquals("StopRecord", text(stop, "RecordCmd"));
        assertEquals(200, message(lower, deviceControl("Response", text(stop, "SN"), "34020000001310160002", "Result",
                "OK")));
        // After the stop, a notice with NotifInfo 1 reports state 0.
        assertTrue(awaitNotice(notices, "<NotifInfo>1").contains("<ManualRecordState>0<"));
    }

    @Test
    public void manualRecordingOnLowerDomainCameraReportsRefusals() throws Exception
    {
        // the domain answers ERROR to a stop
        Future<NssBaseMessage> reply = later(() -> pcg.send("SMU", 0x0506, record(camera, "")));
        String control = await(lower, "RecordCmd");
        assertEquals("StopRecord", text(control, "RecordCmd"));
        assertEquals(200, message(lower, deviceControl("Response", text(control, "SN"), "34020000001310160002", "Result",
                "ERROR")));
        NssBaseMessage rsp = reply.get(10, TimeUnit.SECONDS);
        assertEquals(0x9506, rsp.getNssHeader().getMsgType() & 0xFFFF);
        // A stop the domain answered with ERROR gives rc 1 in reply type 0x9506.
        assertEquals(1, rsp.getRspCode());
        // unknown domain id; a DB33 domain has no RecordCmd
        assertEquals(112045, pcg.send("SMU", 0x0505, record("34020000001310160002#99999", "60")).getRspCode());
        assertEquals(279139014, pcg.send("SMU", 0x0505, record(db33Camera, "60")).getRspCode());
        NssBaseMessage stop = pcg.send("SMU", 0x0506, record(db33Camera, ""));
        assertEquals(0x9506, stop.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(112002, stop.getRspCode());
    }

    @Test
    public void manualRecordingFromUpperDomainGoesToTheSmu() throws Exception
    {
        // Canned empty answers for start and stop. Each RecordCmd must come back OK with the SN it
        // was sent with.
        pcg.reply("0x0505", "<Content/>");
        pcg.reply("0x0506", "<Content/>");
        for (String cmd : new String[] {"Record", "StopRecord"})
        {
            assertEquals(200, message(upper, deviceControl("Control", "17", "34020000001310160101", "RecordCmd", cmd)));
            String rsp = await(upper, "DeviceControl");
            assertEquals("OK", text(rsp, "Result"));
            assertEquals("17", text(rsp, "SN"));
        }
        // Both SMU requests name local camera cam16lc1.
        assertTrue(PcgRun.body(pcg.awaitReceived(0x0505, 1000)).contains("cam16lc1"));
        assertTrue(PcgRun.body(pcg.awaitReceived(0x0506, 1000)).contains("cam16lc1"));
        // unknown camera, SMU error
        assertEquals(200, message(upper, deviceControl("Control", "17", "34020000001310169999", "RecordCmd", "Record")));
        assertEquals("ERROR", text(await(upper, "DeviceControl"), "Result"));
        // A canned refusal from the SMU turns into an ERROR result, as does an unshared camera.
        pcg.reply("0x0505", "#rspCode=1\n<Content/>");
        assertEquals(200, message(upper, deviceControl("Control", "17", "34020000001310160101", "RecordCmd", "Record")));
        assertEquals("ERROR", text(await(upper, "DeviceControl"), "Result"));
    }

    /**
     * A domain added by the platform, which the PCG registers to (that makes it known on the SIP
     * side); DO requests are left to the test.
     */
    private static SipPeer domain(String code, int port, int protocolType) throws Exception
    {
        SipPeer peer = new SipPeer(code, port);
        // Held before the domain is added, so DO requests the PCG sends later wait for the test to
        // answer them.
        peer.hold("DO");
        assertEquals(0, pcg.addDomain(code, protocolType, port, 1, "").getRspCode());
        assertNotNull(peer.await("REGISTER", 10000));
        // Half a second after the REGISTER, so the domain is known on the SIP side before the test
        // goes on.
        Thread.sleep(500);
        return peer;
    }

    private static int domainId(SipPeer peer) throws Exception
    {
        // Row id of the domain in extern_domain_info; a code without a row fails on get(0).
        return (Integer) PcgRun.rows("SELECT id FROM extern_domain_info WHERE ex_domain_code = ?", peer.code).get(0)
                .get("id");
    }

    /**
     * Pulls the domain's catalog (J21), answered with one camera; returns its local code.
     */
    private static String pullCamera(SipPeer peer, String camera) throws Exception
    {
        // Asks the PCG to pull the domain's catalog, then answers the Catalog MESSAGE with the
        // same SN.
        assertEquals(0, pcg.send("SMU", 0x0E1C, "<Content><ExDomainInfo><ExDomainCode>" + peer.code
                + "</ExDomainCode></ExDomainInfo></Content>").getRspCode());
        String sn = text(await(peer, "MESSAGE", "Catalog").body(), "SN");
        assertEquals(200, message(peer, "<?xml version=\"1.0\"?><Response><CmdType>Catalog</CmdType><SN>" + sn + "</SN>"
                + "<DeviceID>" + peer.code + "</DeviceID><SumNum>1</SumNum><DeviceList Num=\"1\"><Item><DeviceID>" + camera
                + "</DeviceID><Name>gate</Name><ParentID>" + peer.code + "</ParentID><Status>ON</Status></Item>"
                + "</DeviceList></Response>"));
        return stored(camera + "#" + domainId(peer));
    }

    /**
     * The DB33 domain notifies one camera (J25); returns its local code.
     */
    private static String notifyCamera(SipPeer peer, String camera) throws Exception
    {
        // Sent to LOCAL_CODE with Event Catalog and Subscription-State active, the headers a
        // catalog NOTIFY carries.
        Request notify = peer.request("NOTIFY", PcgRun.LOCAL_CODE, "Application/DDCP", "<?xml version=\"1.0\"?><Action>"
                + "<Variable>Catalog</Variable><Parent>" + peer.code + "</Parent><SubNum>1</SubNum><SubList>"
                + "<Item><Name>yard</Name><Address>" + camera + "</Address><OperateType>ADD</OperateType><Status>0</Status>"
                + "</Item></SubList></Action>");
        notify.addHeader(peer.headers.createEventHeader("Catalog"));
        notify.addHeader(peer.headers.createSubscriptionStateHeader("active"));
        assertEquals(200, peer.send(notify).getStatusCode());
        return stored(camera + "#" + domainId(peer));
    }

    private static String stored(String local) throws Exception
    {
        // Up to 50 polls 100 ms apart, about 5 s, then exactly one row with that local code must
        // exist.
        for (int i = 0; i < 50 && PcgRun.rows("SELECT id FROM share_dev_info WHERE local_dev_code = ?", local).isEmpty(); i++)
        {
            Thread.sleep(100);
        }
        assertEquals(1, PcgRun.rows("SELECT id FROM share_dev_info WHERE local_dev_code = ?", local).size());
        return local;
    }

    /**
     * Shares a local camera to the domain under the given id (J18).
     */
    private static void share(SipPeer peer, String deviceId, String localCamera) throws Exception
    {
        NssBaseMessage rsp = pcg.send("SMU", 0x0E17, "<Content><ExDomainInfo><ExDomainCode>" + peer.code
                + "</ExDomainCode></ExDomainInfo><AddShareDevList><ShareDevInfo><DeviceID>" + deviceId + "</DeviceID>"
                + "<DeviceType>01</DeviceType><Name>" + localCamera + "</Name><ParentID>" + peer.code + "</ParentID>"
                + "<OriginDevCode>" + localCamera + "</OriginDevCode><OriginDomainCode>smu16</OriginDomainCode>"
                + "</ShareDevInfo></AddShareDevList></Content>");
        // The response body is the failure message, so a refusal shows why.
        assertEquals(PcgRun.body(rsp), 0, rsp.getRspCode());
    }

    private static String query(String camera, String from, String to, String type, int fromIndex, int toIndex)
    {
        // Each condition is an EXACT field of the query, between FromIndex and ToIndex.
        return "<Content><PageInfo><FromIndex>" + fromIndex + "</FromIndex><ToIndex>" + toIndex + "</ToIndex><QueryCond>"
                + field("CAMERACODE", camera) + field("FROMTIME", from) + field("TOTIME", to) + field("RECORDTYPE", type)
                + "</QueryCond></PageInfo></Content>";
    }

    private static String field(String name, String value)
    {
        return "<QueryField><Field>" + name + "</Field><Value>" + value + "</Value><QueryType>EXACT</QueryType></QueryField>";
    }

    private static String records(String sn, int sum, String... items)
    {
        // SumNum is the total across packages, while Num counts the items in this one.
        return "<?xml version=\"1.0\"?><Response><CmdType>RecordInfo</CmdType><SN>" + sn + "</SN><DeviceID>"
                + "34020000001310160001</DeviceID><Name>gate</Name><SumNum>" + sum + "</SumNum><RecordList Num=\""
                + items.length + "\">" + String.join("", items) + "</RecordList></Response>";
    }

    private static String item(String file, String start, String end, String type)
    {
        return "<Item><DeviceID>34020000001310160001</DeviceID><Name>gate</Name><FilePath>" + file + "</FilePath>"
                + "<StartTime>2024-01-01T" + start + "</StartTime><EndTime>2024-01-01T" + end + "</EndTime>"
                + "<Type>" + type + "</Type></Item>";
    }

    /** The SMU's record list of cam16lc1: count records of one hour, 01:00, 03:00, ... */
    private static String smuRecords(int count)
    {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            // i=0 gives 010000 to 020000 and i=3 gives 070000 to 080000. The hour keeps two digits
            // only while 2*count is at most 9, so up to four records.
            String start = String.format("202401010%d0000", 2 * i + 1);
            String end = String.format("202401010%d0000", 2 * i + 2);
            list.append("<RecordDataInfo><RecordMethod>0</RecordMethod><FileName>" + start + ".mp4</FileName><StartTime>"
                    + start + "</StartTime><EndTime>" + end + "</EndTime><RecordType>010</RecordType></RecordDataInfo>");
        }
        return "<Content><CameraCode>cam16lc1</CameraCode><PageInfo><RealNum>" + count + "</RealNum><FromIndex>1</FromIndex>"
                + "<ToIndex>" + count + "</ToIndex></PageInfo><RecordDataList>" + list + "</RecordDataList></Content>";
    }

    /** An upper domain's record query (GB/T 28181) for the shared id, 12 h from start. */
    private static String recordQuery(String deviceId, String start)
    {
        // The SN is fixed at 16, and StartTime changes per test while EndTime stays fixed.
        return "<?xml version=\"1.0\"?><Query><CmdType>RecordInfo</CmdType><SN>16</SN><DeviceID>" + deviceId
                + "</DeviceID><StartTime>" + start + "</StartTime><EndTime>2024-01-01T12:00:00</EndTime><Type>all</Type></Query>";
    }

    /** The platform's manual record start/stop for a camera code#domain id. */
    private static String record(String cameraCode, String seconds)
    {
        // An empty RecordTime is how the tests build a stop request.
        return "<Content><CameraCode>" + cameraCode + "</CameraCode><UserID>u16</UserID><UserDomain>d16</UserDomain>"
                + "<RecordMethod>1</RecordMethod><RecordTime>" + seconds + "</RecordTime></Content>";
    }

    /** A DeviceControl body: an upper domain's RecordCmd (Control) or a lower domain's Result (Response). */
    private static String deviceControl(String root, String sn, String deviceId, String element, String value)
    {
        return "<?xml version=\"1.0\"?><" + root + "><CmdType>DeviceControl</CmdType><SN>" + sn + "</SN><DeviceID>"
                + deviceId + "</DeviceID><" + element + ">" + value + "</" + element + "></" + root + ">";
    }

    private static int message(SipPeer peer, String body) throws Exception
    {
        // Returns the status of the PCG's answer to the MESSAGE, not that of any later request.
        return peer.send("MESSAGE", PcgRun.LOCAL_CODE, MANSCDP, body).getStatusCode();
    }

    /** A recording state notice (0x0A36) the PCG sent after the first `before` ones that contains part. */
    private static String awaitNotice(int before, String part) throws Exception
    {
        // Polls every 100 ms for up to 5 s, skipping the first before notices, and fails if none
        // contains part.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end)
        {
            List<NssBaseMessage> got = pcg.peer.received((short) 0x0A36);
            for (NssBaseMessage notice : got.subList(before, got.size()))
            {
                if (PcgRun.body(notice).contains(part))
                {
                    return PcgRun.body(notice);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no 0x0A36 with " + part);
    }

    /** The body of the next MESSAGE the PCG sent to the peer that contains part. */
    private static String await(SipPeer peer, String part) throws Exception
    {
        return await(peer, "MESSAGE", part).body();
    }

    /** The next request of this method the PCG sent to the peer that contains part (others are dropped). */
    private static SipPeer.Incoming await(SipPeer peer, String method, String part) throws Exception
    {
        // One 10 s deadline spans all retries. Requests that don't contain part are consumed and
        // lost, so a test must await in the order it needs them.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            SipPeer.Incoming in = peer.await(method, end - System.currentTimeMillis());
            if (null != in && in.body().contains(part))
            {
                return in;
            }
        }
        throw new AssertionError("no " + method + " with " + part + " to " + peer.code);
    }

    private static <T> Future<T> later(Callable<T> call)
    {
        // Submits to ASYNC, so the call runs while the test thread plays the domain.
        return ASYNC.submit(call);
    }

    /** The text of the first element of this name. */
    private static String text(String xml, String name)
    {
        // Allows attributes such as Num="3" on the opening tag, but matches only text with no
        // child elements. text("<SumNum>4</SumNum>", "SumNum") gives 4, and a missing element
        // gives null.
        Matcher m = Pattern.compile("<" + name + "(?: [^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
