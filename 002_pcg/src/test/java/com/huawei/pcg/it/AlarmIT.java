package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alarms and events between the platform and external domains (J52-J57) and the SIP pipeline's
 * flow control (J59).
 */
public class AlarmIT
{
    private static final String PREFIX = "3402000000200018";

    /** Device codes of this class: 20 digits, type 131 (a camera, not looked up as an IPC). */
    private static final String DEV = "3402000000131800";

    private static final String MANSCDP = "Application/MANSCDP+xml";

    private static final String TIME = "<AlarmTime>2024-01-02T03:04:05</AlarmTime>";

    private static PcgRun pcg;

    /** The OMU's reply file for self-alarms if this class made it. */
    private static File omuReply;

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        pcg.reply("0x0C00", "# alarm report 0x0C00 taken (AlarmIT)");
        // the OMU acknowledges self-alarms; unanswered, each retry holds the PCG's one timer
        // thread for 20 s and the 10 s reset-alarm timer (J56) comes late
        omuReply = new File(pcg.replies, "0x1008.xml");
        if (omuReply.exists())
        {
            omuReply = null;
        }
        else
        {
            pcg.reply("0x1008", "# alarm report 0x1008 acknowledged (AlarmIT)");
        }
    }

    @AfterClass
    public static void stop() throws Exception
    {
        for (Map<String, Object> row : PcgRun.rows("SELECT ex_domain_code FROM extern_domain_info "
                + "WHERE ex_domain_code LIKE ?", PREFIX + "%"))
        {
            pcg.send("SMU", 0x0E14, "<Content><ExDomainInfo><ExDomainCode>" + row.get("ex_domain_code")
                    + "</ExDomainCode></ExDomainInfo></Content>");
        }
        Files.deleteIfExists(new File(pcg.replies, "0x0C00.xml").toPath());
        Files.deleteIfExists(new File(pcg.replies, "0x0C30.xml").toPath());
        if (null != omuReply)
        {
            Files.delete(omuReply.toPath());
        }
        BACKGROUND.shutdownNow();
    }

    /** A domain (GB/T 28181) the PCG has registered to, so the SIP side knows it. */
    private static SipPeer domain(String suffix, int port, int alarmNotifyType) throws Exception
    {
        SipPeer peer = new SipPeer(PREFIX + suffix, port);
        assertEquals(0, pcg.addDomain(peer.code, 3, port, 1, "<AlarmNotifyType>" + alarmNotifyType
                + "</AlarmNotifyType>").getRspCode());
        assertNotNull(peer.await("REGISTER", 10000));
        // the SIP side knows the domain once the PCG has taken the answer
        Thread.sleep(500);
        return peer;
    }

    private static int id(SipPeer domain) throws Exception
    {
        return (Integer) PcgRun.rows("SELECT id FROM extern_domain_info WHERE ex_domain_code = ?", domain.code)
                .get(0).get("id");
    }

    /** A device row: direct 1 = local device (origin code, origin domain) shared to the domain, 2 = received. */
    private static void device(SipPeer domain, int direct, String deviceId, String origin, String originDomain)
            throws Exception
    {
        PcgRun.rows("INSERT INTO share_dev_info (device_id, device_type, name, ex_domain_code, direct, local_dev_code, "
                + "origin_dev_code, origin_domain_code, exdomain_id) VALUES (?, '01', 'j18dev', ?, ?, ?, ?, ?, ?) "
                + "RETURNING id", deviceId, domain.code, direct, deviceId + "#" + id(domain), origin, originDomain,
                id(domain));
    }

    /** The next request of the method whose body holds the text, or null. */
    private static SipPeer.Incoming next(SipPeer peer, String method, String text, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis())
        {
            SipPeer.Incoming in = peer.await(method, left);
            if (null == in || in.body().contains(text))
            {
                return in;
            }
        }
        return null;
    }

    /** The bodies of the next n requests of the method that hold the text, by their SN. */
    private static Map<String, String> bySn(SipPeer peer, String method, String text, int n, long ms) throws Exception
    {
        Map<String, String> found = new java.util.HashMap<>();
        long end = System.currentTimeMillis() + ms;
        while (found.size() < n && System.currentTimeMillis() < end)
        {
            SipPeer.Incoming in = next(peer, method, text, end - System.currentTimeMillis());
            if (null != in)
            {
                found.put(sn(in), body(in));
            }
        }
        return found;
    }

    private static String body(SipPeer.Incoming in)
    {
        assertNotNull("request expected", in);
        return in.body().replaceAll(">\\s+<", "><");
    }

    private static int status(SipPeer peer, String method, String body, String... headers) throws Exception
    {
        Request request = peer.request(method, PcgRun.LOCAL_CODE, MANSCDP, body);
        for (int i = 0; i < headers.length; i += 2)
        {
            request.addHeader(peer.headers.createHeader(headers[i], headers[i + 1]));
        }
        Response response = peer.send(request);
        return null == response ? 0 : response.getStatusCode();
    }

    private static String alarm(String root, int sn, String deviceId, String method)
    {
        return "<?xml version=\"1.0\"?><" + root + "><CmdType>Alarm</CmdType><SN>" + sn + "</SN><DeviceID>" + deviceId
                + "</DeviceID><AlarmPriority>1</AlarmPriority><AlarmMethod>" + method + "</AlarmMethod>" + TIME + "</"
                + root + ">";
    }

    /** The binary alarm report body (0x0C00/0x0C01, see AlarmReport). */
    private static byte[] report(String code, String domainCode, String type, int level, int status)
    {
        ByteBuffer b = ByteBuffer.allocate(64 + 256 + 32 + 64 + 4 + 4 + 20 + 4 + 4);
        b.put(Arrays.copyOf(code.getBytes(StandardCharsets.UTF_8), 64)).put(new byte[256]);
        b.put(Arrays.copyOf(domainCode.getBytes(StandardCharsets.UTF_8), 32));
        b.put(Arrays.copyOf(type.getBytes(StandardCharsets.UTF_8), 64)).putInt(level).putInt(status);
        b.put(Arrays.copyOf("20240102030405".getBytes(StandardCharsets.UTF_8), 20)).putInt(4);
        return b.put("door".getBytes(StandardCharsets.UTF_8)).array();
    }

    /** A text slot of a binary body, up to its first NUL. */
    private static String slot(byte[] body, int offset, int size)
    {
        return new String(body, offset, size, StandardCharsets.UTF_8).replaceAll("\u0000.*", "");
    }

    /** The alarm reports (0x0C00) the PCG sent the SMU for this alarm-in code. */
    private static long reportsFor(String alarmInCode)
    {
        return pcg.peer.received((short) 0x0C00).stream().filter(m -> slot(m.getBody(), 0, 64).equals(alarmInCode))
                .count();
    }

    private static NssBaseMessage await(Future<NssBaseMessage> reply) throws Exception
    {
        return reply.get(30, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void platformAlarmGoesToTheDomainsItIsSharedTo() throws Exception
    {
        SipPeer message = domain("0001", 15600, 2);
        SipPeer eventPeer = domain("0002", 15601, 1);
        try (RawDomain event = RawDomain.takeOver(eventPeer))
        {
            device(message, 1, DEV + "0001", "j18ain", "j18dom");
            device(eventPeer, 1, DEV + "0002", "j18ain", "j18dom");
            // the event domain subscribed to device-alarm (method 2) events of priority 1 to 4
            PcgRun.rows("INSERT INTO event_sub (direct, device_id, extdomain_code, alarm_method, start_alarm_priority, "
                    + "end_alarm_priority) VALUES (2, ?, ?, '2', '1', '4') RETURNING id", DEV + "0002", eventPeer.code);
            // dropped: undecodable, not shared, and (message domain) a type outside the map, which
            // the event domain's filter refuses by its method (5)
            pcg.peer.send("SMU", (short) 0x0C01, new byte[10], 300);
            pcg.peer.send("SMU", (short) 0x0C01, report("j18other", "j18dom", "ALARM_TYPE_DI", 60, 1), 300);
            pcg.peer.send("SMU", (short) 0x0C01, report("j18ain", "j18dom", "ALARM_J18", 60, 1), 300);
            pcg.peer.send("SMU", (short) 0x0C01, report("j18ain", "j18dom", "ALARM_TYPE_DI", 60, 1), 300);

            String sent = body(next(message, "MESSAGE", "<CmdType>Alarm<", 5000));
            assertTrue(sent, sent.contains("<Notify><CmdType>Alarm</CmdType>") && sent.contains("<DeviceID>" + DEV
                    + "0001</DeviceID><AlarmPriority>2</AlarmPriority><AlarmMethod>2</AlarmMethod>" + TIME));
            String notified = event.await(5000, "<CmdType>Alarm<");
            assertTrue(notified, notified.startsWith("NOTIFY ") && notified.contains("<DeviceID>" + DEV + "0002</DeviceID>"
                    + "<AlarmPriority>2</AlarmPriority><AlarmMethod>2</AlarmMethod>" + TIME
                    + "<AlarmDescription>door</AlarmDescription>"));
            assertNull(next(message, "MESSAGE", "<CmdType>Alarm<", 1000));
            assertNull(event.await(500, "<CmdType>Alarm<"));

            // the domain's answer ends the alarm session
            String sn = sent.replaceAll(".*<SN>(\\d+)</SN>.*", "$1");
            assertEquals(200, status(message, "MESSAGE", "<?xml version=\"1.0\"?><Response><CmdType>Alarm</CmdType><SN>"
                    + sn + "</SN><DeviceID>" + DEV + "0001</DeviceID><Result>OK</Result></Response>"));
        }
        finally
        {
            message.stop();
        }
    }

    @Test
    public void lowerDomainAlarmsReachTheSmu() throws Exception
    {
        SipPeer lower = domain("0003", 15602, 1);
        try
        {
            String known = DEV + "0003";
            device(lower, 2, known, null, null);
            String local = known + "#" + id(lower);

            assertEquals(200, status(lower, "MESSAGE", alarm("Notify", 11, known, "2")));
            assertTrue(body(next(lower, "MESSAGE", "<SN>11</SN>", 5000)).contains("<DeviceID>" + known
                    + "</DeviceID><Result>OK</Result>"));
            NssBaseMessage report = pcg.peer.received((short) 0x0C00).stream()
                    .filter(m -> slot(m.getBody(), 0, 64).equals(local)).findFirst().get();
            assertEquals("ALARM_TYPE_DI", slot(report.getBody(), 64 + 256 + 32, 64));
            assertEquals("j18dev", slot(report.getBody(), 64, 256));

            // a method no alarm type stands for, an unknown device, a body missing AlarmTime
            assertEquals(200, status(lower, "MESSAGE", alarm("Notify", 12, known, "4")));
            assertEquals(200, status(lower, "MESSAGE", alarm("Notify", 13, DEV + "0099", "2")));
            assertEquals(200, status(lower, "MESSAGE", alarm("Notify", 14, known, "2").replace(TIME,
                    "<AlarmTime>yesterday</AlarmTime>")));
            Map<String, String> errors = bySn(lower, "MESSAGE", "<Response>", 3, 5000);
            assertTrue(errors.get("12").contains("<DeviceID>" + known + "</DeviceID><Result>ERROR</Result>"));
            assertTrue(errors.get("13").contains("<Result>ERROR</Result>"));
            assertTrue(errors.get("14").contains("<DeviceID>" + lower.code + "</DeviceID><Result>ERROR</Result>"));

            // NOTIFY: answered in its own 200
            Response ok = lower.send(notify(lower, alarm("Notify", 15, known, "5")));
            assertEquals(200, ok.getStatusCode());
            assertTrue(new String(ok.getRawContent()).contains("<Result>OK</Result>"));
            assertEquals(2, reportsFor(local));
            Response unknown = lower.send(notify(lower, alarm("Notify", 16, DEV + "0099", "5")));
            assertEquals(200, unknown.getStatusCode());
            assertTrue(new String(unknown.getRawContent()).contains("<Result>ERROR</Result>"));
            assertEquals(400, lower.send(notify(lower, alarm("Notify", 17, known, "3"))).getStatusCode());
        }
        finally
        {
            lower.stop();
        }
    }

    private static Request notify(SipPeer peer, String body) throws Exception
    {
        Request request = peer.request("NOTIFY", PcgRun.LOCAL_CODE, MANSCDP, body);
        request.addHeader(peer.headers.createHeader("Event", "presence"));
        request.addHeader(peer.headers.createHeader("Subscription-State", "active"));
        return request;
    }

    private static String subscribeInfo(String localDevCode, String start)
    {
        return "<EventSubscribeInfo><LocalDevCode>" + localDevCode + "</LocalDevCode><Direct>1</Direct>"
                + "<StartAlarmPriority>1</StartAlarmPriority><EndAlarmPriority>4</EndAlarmPriority><AlarmMethod>2"
                + "</AlarmMethod><StartAlarmTime>" + start + "</StartAlarmTime><EndAlarmTime>20990101000000"
                + "</EndAlarmTime></EventSubscribeInfo>";
    }

    private static Future<NssBaseMessage> eventSub(String... infos)
    {
        return BACKGROUND.submit(() -> pcg.peer.send("SMU", (short) 0x0E23, "<Content><EventSubscribeList>"
                + String.join("", infos) + "</EventSubscribeList></Content>", 25000));
    }

    @Test
    public void platformSubscribesToAlarmEventsOfADomain() throws Exception
    {
        SipPeer registered = domain("0004", 15603, 1);
        try (RawDomain lower = RawDomain.takeOver(registered))
        {
            String device = DEV + "0004";
            String local = device + "#" + id(registered);
            Future<NssBaseMessage> done = eventSub(subscribeInfo(local, "20240101000000"));
            String subscribe = lower.await(5000, "SUBSCRIBE ");
            assertTrue(subscribe, subscribe.contains("<Query><CmdType>Alarm</CmdType>")
                    && subscribe.contains("<DeviceID>" + device + "</DeviceID>") && subscribe.contains("Expires: 3600"));
            assertEquals(0x9E23, await(done).getNssHeader().getMsgType() & 0xFFFF);
            assertEquals(0, await(done).getRspCode());
            assertEquals(1, PcgRun.rows("SELECT 1 FROM event_sub WHERE extdomain_code = ? AND device_id = ? "
                    + "AND direct = 1 AND start_alarm_time = '20240101000000'", registered.code, device).size());

            NssBaseMessage list = pcg.send("SMU", 0x0E22, "<Content><PageInfo><FromIndex>1</FromIndex><ToIndex>10"
                    + "</ToIndex><QueryCond><QueryField><Field>EXDOMAINCODE</Field><Value>" + registered.code + "</Value>"
                    + "<QueryType>EXACT</QueryType></QueryField></QueryCond></PageInfo></Content>");
            assertEquals(0, list.getRspCode());
            String xml = PcgRun.body(list).replaceAll(">\\s+<", "><");
            assertTrue(xml, xml.contains("<RealNum>1</RealNum>") && xml.contains("<LocalDevCode>" + local
                    + "</LocalDevCode><Direct>1</Direct>"));

            // one domain unknown: only some subscribed
            done = eventSub(subscribeInfo(local, ""), subscribeInfo(device + "#999999", ""));
            assertNotNull(lower.await(5000, "SUBSCRIBE "));
            assertEquals(279143001, await(done).getRspCode());
            // the domain refuses: none
            lower.status = 403;
            done = eventSub(subscribeInfo(local, ""));
            assertNotNull(lower.await(5000, "SUBSCRIBE "));
            assertEquals(1, await(done).getRspCode());
            // a bad time, an empty body (an XML that does not bind gives no list: 1); a page
            // ending before it starts
            assertEquals(279139001, await(eventSub(subscribeInfo(local, "2024-01-01"))).getRspCode());
            assertEquals(279139001, pcg.send("SMU", 0x0E23, "").getRspCode());
            assertEquals(1, pcg.send("SMU", 0x0E23, "<Content><EventSub").getRspCode());
            assertEquals(279139001, pcg.send("SMU", 0x0E22, "<Content><PageInfo><FromIndex>5</FromIndex><ToIndex>2"
                    + "</ToIndex></PageInfo></Content>").getRspCode());
        }
    }

    private static String subscription(int sn, String deviceId, String priority)
    {
        return "<?xml version=\"1.0\"?><Query><CmdType>Alarm</CmdType><SN>" + sn + "</SN><DeviceID>" + deviceId
                + "</DeviceID><StartAlarmPriority>" + priority + "</StartAlarmPriority><EndAlarmPriority>4"
                + "</EndAlarmPriority><AlarmMethod>2</AlarmMethod><StartAlarmTime>2024-01-01T00:00:00</StartAlarmTime>"
                + "<EndAlarmTime>2099-01-01T00:00:00</EndAlarmTime></Query>";
    }

    @Test
    public void upperDomainSubscribesToAlarmEvents() throws Exception
    {
        SipPeer upper = domain("0005", 15604, 1);
        try
        {
            String device = DEV + "0005";
            device(upper, 1, device, "j18cam5", "j18dom");
            Request request = upper.request("SUBSCRIBE", PcgRun.LOCAL_CODE, MANSCDP, subscription(21, device, "1"));
            request.addHeader(upper.headers.createHeader("Event", "presence"));
            request.addHeader(upper.headers.createExpiresHeader(3600));
            Response ok = upper.send(request);
            assertEquals(200, ok.getStatusCode());
            assertTrue(ok.getHeader("Expires").toString().contains("3600"));
            assertTrue(new String(ok.getRawContent()).contains("<SN>21</SN>"));
            assertTrue(new String(ok.getRawContent()).contains("<Result>OK</Result>"));
            assertEquals(1, PcgRun.rows("SELECT 1 FROM event_sub WHERE extdomain_code = ? AND device_id = ? "
                    + "AND direct = 2 AND start_alarm_time = '20240101000000' AND end_alarm_time = '20990101000000'",
                    upper.code, device).size());

            // a device not shared to it, a priority out of range
            assertEquals(400, status(upper, "SUBSCRIBE", subscription(22, DEV + "0098", "1"), "Event", "presence"));
            assertEquals(400, status(upper, "SUBSCRIBE", subscription(23, device, "9"), "Event", "presence"));
        }
        finally
        {
            upper.stop();
        }
    }

    private static Future<NssBaseMessage> resetAlarm(String alarmOutCode)
    {
        return BACKGROUND.submit(() -> pcg.peer.send("SMU", (short) 0x0C30, "<Content><AlarmOutChanInfo><AlarmOutCode>"
                + alarmOutCode + "</AlarmOutCode></AlarmOutChanInfo></Content>", 15000));
    }

    private static String sn(SipPeer.Incoming in)
    {
        return body(in).replaceAll(".*<SN>(\\d+)</SN>.*", "$1");
    }

    @Test
    public void platformResetsAnAlarmOutputInADomain() throws Exception
    {
        SipPeer lower = domain("0006", 15605, 1);
        try
        {
            String ok = DEV + "0006";
            String error = DEV + "0016";
            Future<NssBaseMessage> okReply = resetAlarm(ok + "#" + id(lower));
            Future<NssBaseMessage> errorReply = resetAlarm(error + "#" + id(lower));
            Future<NssBaseMessage> silentReply = resetAlarm(DEV + "0026#" + id(lower));
            Map<String, String> sns = new java.util.HashMap<>();
            for (String control : bySn(lower, "MESSAGE", "<AlarmCmd>ResetAlarm</AlarmCmd>", 3, 5000).values())
            {
                assertTrue(control, control.contains("<Control><CmdType>DeviceControl</CmdType>"));
                sns.put(control.replaceAll(".*<DeviceID>(\\w+)</DeviceID>.*", "$1"),
                        control.replaceAll(".*<SN>(\\d+)</SN>.*", "$1"));
            }
            String answer = "<?xml version=\"1.0\"?><Response><CmdType>DeviceControl</CmdType><SN>%s</SN><DeviceID>%s"
                    + "</DeviceID><Result>%s</Result></Response>";
            assertEquals(200, status(lower, "MESSAGE", String.format(answer, sns.get(ok), ok, "OK")));
            assertEquals(0, await(okReply).getRspCode());
            assertEquals(0x9C30, await(okReply).getNssHeader().getMsgType() & 0xFFFF);
            assertEquals(200, status(lower, "MESSAGE", String.format(answer, sns.get(error), error, "ERROR")));
            assertEquals(1, await(errorReply).getRspCode());
            // no answer in 10 s
            assertEquals(1, await(silentReply).getRspCode());

            assertEquals(112045, pcg.send("SMU", 0x0C30, "<Content><AlarmOutChanInfo><AlarmOutCode>" + ok
                    + "#999999</AlarmOutCode></AlarmOutChanInfo></Content>").getRspCode());
            assertEquals(279139001, pcg.send("SMU", 0x0C30, "").getRspCode());
        }
        finally
        {
            lower.stop();
        }
    }

    private static String resetCmd(int sn, String deviceId, String cmd)
    {
        return "<?xml version=\"1.0\"?><Control><CmdType>DeviceControl</CmdType><SN>" + sn + "</SN><DeviceID>" + deviceId
                + "</DeviceID><AlarmCmd>" + cmd + "</AlarmCmd></Control>";
    }

    @Test
    public void upperDomainResetsALocalAlarmOutput() throws Exception
    {
        SipPeer upper = domain("0007", 15606, 1);
        try
        {
            String device = DEV + "0007";
            device(upper, 1, device, "j18out7", "j18nvr7");
            pcg.reply("0x0C30", "");
            assertEquals(200, status(upper, "MESSAGE", resetCmd(31, device, "ResetAlarm")));
            assertTrue(body(next(upper, "MESSAGE", "<SN>31</SN>", 5000)).contains("<Response><CmdType>DeviceControl"
                    + "</CmdType><SN>31</SN><DeviceID>" + device + "</DeviceID><Result>OK</Result>"));
            String sent = PcgRun.body(pcg.awaitReceived(0x0C30, 5000)).replaceAll(">\\s+<", "><");
            assertTrue(sent, sent.contains("<DomainCode>j18nvr7</DomainCode>")
                    && sent.contains("<AlarmOutCode>j18out7</AlarmOutCode><State>OFF</State>"));

            pcg.reply("0x0C30", "#rspCode=1");
            assertEquals(200, status(upper, "MESSAGE", resetCmd(32, device, "ResetAlarm")));
            assertTrue(body(next(upper, "MESSAGE", "<SN>32</SN>", 5000)).contains("<Result>ERROR</Result>"));
            // another AlarmCmd: error answer naming the domain; an unknown device: no answer
            assertEquals(200, status(upper, "MESSAGE", resetCmd(33, device, "Other")));
            assertTrue(body(next(upper, "MESSAGE", "<SN>33</SN>", 5000)).contains("<DeviceID>" + upper.code
                    + "</DeviceID><Result>ERROR</Result>"));
            assertEquals(200, status(upper, "MESSAGE", resetCmd(34, DEV + "0097", "ResetAlarm")));
            assertNull(next(upper, "MESSAGE", "<SN>34</SN>", 1500));
        }
        finally
        {
            upper.stop();
        }
    }

    /** Raw SIP MESSAGEs with alarm bodies from the domain, each its own transaction. */
    private static void flood(DatagramSocket socket, String from, String deviceId, int count) throws Exception
    {
        for (int i = 0; i < count; i++)
        {
            byte[] body = alarm("Notify", 1000 + i, deviceId, "2").getBytes(StandardCharsets.UTF_8);
            String head = "MESSAGE sip:" + PcgRun.LOCAL_CODE + "@127.0.0.1:5061 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:"
                    + socket.getLocalPort() + ";branch=z9hG4bKj18f" + System.nanoTime() + "\r\nFrom: <sip:" + from
                    + "@127.0.0.1:" + socket.getLocalPort() + ">;tag=j18f" + i + "\r\nTo: <sip:" + PcgRun.LOCAL_CODE
                    + "@127.0.0.1:5061>\r\nCall-ID: j18f" + System.nanoTime() + "@127.0.0.1\r\nCSeq: 1 MESSAGE\r\n"
                    + "Max-Forwards: 70\r\nContent-Type: " + MANSCDP + "\r\nContent-Length: " + body.length + "\r\n\r\n";
            byte[] head8 = head.getBytes(StandardCharsets.UTF_8);
            byte[] packet = Arrays.copyOf(head8, head8.length + body.length);
            System.arraycopy(body, 0, packet, head8.length, body.length);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(PcgRun.SIP_HOST), PcgRun.SIP_PORT));
            if (i % 50 == 49)
            {
                Thread.sleep(20);
            }
        }
    }

    /** Waits for a self-alarm (0x1008) to the OMU of this type whose description holds the text. */
    private static boolean omuAlarm(String type, String text, long ms) throws Exception
    {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(200))
        {
            for (NssBaseMessage m : pcg.peer.received((short) 0x1008))
            {
                String alarm = new String(m.getBody(), StandardCharsets.ISO_8859_1);
                if (alarm.contains(type) && alarm.contains(text))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void alarmQueueOverItsSizeRaisesFlowControlAndStaleMessagesAreDropped() throws Exception
    {
        SipPeer lower = domain("0008", 15607, 1);
        File reply = new File(pcg.replies, "0x0C00.xml");
        try (DatagramSocket socket = new DatagramSocket(15608, InetAddress.getByName("127.0.0.1")))
        {
            String device = DEV + "0008";
            device(lower, 2, device, null, null);
            // with the SMU silent on alarm reports each alarm holds its processor (20 s), so the
            // messages beyond the 64 processors stay queued: more than the 1024 of the shipped
            // pcg.properties make the queue full; the monitor (every 30 s) drops those older than
            // the queue timeout
            Files.delete(reply.toPath());
            flood(socket, lower.code, device, 64 + 1024 + 40);
            assertTrue(omuAlarm("FLOW_CONTROL_ERROR_ON", "Msg Queue=ALARM,FlowControlCode=[QUEUE_FULL]", 10000));
            assertTrue(omuAlarm("FLOW_CONTROL_ERROR_ON", "Msg Queue=ALARM,FlowControlCode=[OVERTIME]", 35000));
        }
        finally
        {
            pcg.reply("0x0C00", "# alarm report 0x0C00 taken (AlarmIT)");
        }
        try
        {
            // once the processors are free again (20 s at most), alarms are handled as before; the
            // dropped ones never reach the SMU
            BACKGROUND.submit(() -> status(lower, "MESSAGE", alarm("Notify", 41, DEV + "0008", "2")));
            assertNotNull(next(lower, "MESSAGE", "<SN>41</SN>", 35000));
            assertTrue(reportsFor(DEV + "0008#" + id(lower)) < 300);
            // with no new event for 30 s (pcg.properties), the monitor clears both alarms
            assertTrue(omuAlarm("FLOW_CONTROL_ERROR_OFF", "Msg Queue=ALARM,FlowControlCode=[OVERTIME]", 40000));
            assertTrue(omuAlarm("FLOW_CONTROL_ERROR_OFF", "Msg Queue=ALARM,FlowControlCode=[QUEUE_FULL]", 1000));
        }
        finally
        {
            lower.stop();
        }
    }
}
