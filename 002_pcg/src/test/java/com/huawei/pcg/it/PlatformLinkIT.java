/*
 * Exercises a running PCG through its peer link, acting as the OMU and the SMU. pcg.send waits for
 * a reply and quiet expects none within 1.5 s. The tests then check reply codes, the files the PCG
 * writes (pcg.properties, server.xml, the debug log, the alarm status file) or the messages the
 * peer recorded. Class setup starts an embedded SFTP server on a free port, using the password
 * decrypted from the PCG's own properties, and points the PCG at it with a configuration edit
 * whose reply sftpEdit keeps for a later test. It then writes five rolled run and debug logs, adds
 * two domains with five shared devices and notes countedAfter, so the upload and licence tests
 * look only after the PCG's timers have had time to act. Teardown sets the port back, restores the
 * properties bytes and deletes the made-up files.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.cbb.cipher.CipherPcg;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J02-J07 through the running program: the platform link and registration, the local IP, the log
 * level, the configuration, log upload and self-alarms, licence accounting. The log upload goes
 * to an SFTP server (Apache MINA SSHD) that the PCG is pointed at with its own configuration
 * edit; the timer driven parts (log scan every minute, licence count every 30 s) are set going
 * first and checked last.
 */
public class PlatformLinkIT
{
    /**
     * Domain code that two of the five shared devices point at; deleting it in the licence test
     * leaves three devices to count.
     */
    private static final String IVS_A = "34020000002000100001";

    /**
     * Second domain code, holding the other three shared devices.
     */
    private static final String IVS_B = "34020000002000100002";

    /** When the made-up rolled log files were rolled: a day ago, so their names are new on every run. */
    private static final long ROLLED_AT = System.currentTimeMillis() - 86400000L;

    /**
     * The shared running program; its peer plays the OMU and the SMU and records what the PCG
     * sends to them.
     */
    private static PcgRun pcg;

    private static SshServer sftp;

    /**
     * Temporary directory served as the SFTP root, so upload paths such as
     * home/ivslog/backup/PCG/001/run resolve inside it.
     */
    private static Path sftpRoot;

    /**
     * Users the SFTP server let in. The list is appended from SSHD threads and read by the test
     * thread, hence the synchronized list; setup waits for its first entry.
     */
    private static final List<String> LOGINS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Reply to the port edit sent in setup, left unchecked there and asserted by
     * sftpSettingEditReconnectsTheLogUploadSession.
     */
    private static NssBaseMessage sftpEdit;

    /**
     * Earliest time the licence test may inspect apply messages: 32 s after the devices were
     * inserted, so at least one 30 s licence count has run on them.
     */
    private static long countedAfter;

    private static File properties;

    /**
     * Bytes of pcg.properties before any test ran, written back in teardown because several edits
     * make the PCG rewrite the file.
     */
    private static byte[] originalProperties;

    /**
     * Order matters. The SFTP server must be listening before the port edit points the PCG at it,
     * and the wait for a login shows the upload session is up. The rolled files, domains and
     * devices follow, and countedAfter is taken last.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        File classes = new File(pcg.base, "webapps/pcg/WEB-INF/classes");
        properties = new File(classes, "pcg.properties");
        originalProperties = Files.readAllBytes(properties.toPath());
        // the SFTP password the PCG holds encrypted, read back with the cipher stand-in
        String password = CipherPcg.getInstance(load(new File(classes, "cbb_keys.properties"))
                .getProperty("PCG_LogBackFtpKey"), (String) null).decrypt(load(properties).getProperty("pcg.logback.ftpPwd"));
        sftpRoot = Files.createTempDirectory("pcg-sftp");
        // Creates the run upload folder inside the root, so the run zip has somewhere to land.
        Files.createDirectories(sftpRoot.resolve("home/ivslog/backup/PCG/001"));
        // a file where the debug folder should be: the debug upload fails
        Files.write(sftpRoot.resolve("home/ivslog/backup/PCG/001/debug"), new byte[0]);
        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        sftp.setPort(0);
        // The generated host key is kept beside the temporary root, not inside it, so it is not
        // served over SFTP.
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(sftpRoot.resolveSibling(sftpRoot.getFileName() + ".key")));
        // Only user ivslog with the PCG's decrypted password gets in. LOGINS.add returns true for
        // a list, so it records the login without changing the answer.
        sftp.setPasswordAuthenticator((user, pwd, session) -> "ivslog".equals(user) && password.equals(pwd)
                && LOGINS.add(user));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
        sftp.start();
        // The server was started on port 0, so the port the system chose is read back with getPort
        // and sent as the ServerPort value of LOG_CFG.
        sftpEdit = pcg.send("OMU", 0x0A11, config("ServerPort", "LOG_CFG", String.valueOf(sftp.getPort())));
        // Up to 10 s for the PCG to log in on the new port; a timeout fails the whole class.
        waitFor(() -> !LOGINS.isEmpty(), 10000);
        // Five files per log type, one second apart after ROLLED_AT; file 1 is the oldest and the
        // one zip() names.
        for (int i = 1; i <= 5; i++)
        {
            Files.write(rolled("run", i).toPath(), "run line\n".getBytes(StandardCharsets.UTF_8));
            Files.write(rolled("debug", i).toPath(), "debug line\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(0, pcg.addDomain(IVS_A, 3, 15100, 0, "<IsIVSPlat>1</IsIVSPlat>").getRspCode());
        assertEquals(0, pcg.addDomain(IVS_B, 3, 15101, 0, "<IsIVSPlat>1</IsIVSPlat>").getRspCode());
        // Devices 0 and 1 go to IVS_A and devices 2 to 4 go to IVS_B, with device ids
        // 34020000001320000000 to 34020000001320000004 and local codes cam0 to cam4.
        for (int i = 0; i < 5; i++)
        {
            String domain = i < 2 ? IVS_A : IVS_B;
            PcgRun.rows("INSERT INTO share_dev_info (device_id, local_dev_code, origin_domain_code, device_type, ex_domain_code,"
                    + " direct) VALUES (?, ?, ?, '01', ?, 2) RETURNING id", "3402000000132000000" + i, "cam" + i, domain, domain);
        }
        countedAfter = System.currentTimeMillis() + 32000;
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // The port goes back through the PCG first, then pcg.properties is overwritten with the
        // saved bytes, so the file ends as it began whatever that edit wrote.
        pcg.send("OMU", 0x0A11, config("ServerPort", "LOG_CFG", "22"));
        Files.write(properties.toPath(), originalProperties);
        sftp.stop();
        for (int i = 1; i <= 5; i++)
        {
            rolled("run", i).delete();
            rolled("debug", i).delete();
        }
        // Only the debug zip is deleted here; the upload test expects the run zip to be gone
        // already.
        zip("debug").delete();
    }

    @Test
    public void linksComeUpAndThePcgRegistersWithTheSmu() throws Exception
    {
        for (int type : new int[] {0x100B, 0x0004, 0x0E03, 0x0E24})
        {
            // Each of the four types gets its own 10 s wait.
            pcg.awaitReceived(type, 10000);
        }
        // a register notify makes the PCG ask the OMU for the SMU again
        int queries = pcg.peer.received((short) 0x100B).size();
        assertNull(quiet("OMU", 0x100C, "<Content/>"));
        waitFor(() -> pcg.peer.received((short) 0x100B).size() > queries, 5000);
    }

    @Test
    public void routeReportsAndDomainInfoNotifies() throws Exception
    {
        // A route report takes no reply, so quiet returns null after 1.5 s; its effect is checked
        // in the debug log below.
        assertNull(quiet("SMU", 0x0E02, "<Content><DomainRoutes><DomainRoute><DomainCode>8a9b3c4d5e6f47a8b9c0d1e2f3a4b5c6"
                + "</DomainCode><DomainIP>127.0.0.1</DomainIP><DomainType>1</DomainType><IsLocalDomain>1</IsLocalDomain>"
                + "</DomainRoute></DomainRoutes></Content>"));
        NssBaseMessage rsp = pcg.send("SMU", 0x0E07, "<Content><DomainInfo><ProgresiveTransmitPlatform><IsSupportTransmit>1"
                + "</IsSupportTransmit></ProgresiveTransmitPlatform></DomainInfo></Content>");
        // The reply type is the request type plus 0x9000. Masking keeps the low 16 bits, so a
        // sign-extended value still equals 0x9E07.
        assertEquals(0x9E07, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        assertTrue(debugLog().contains("update domain route success"));
        // harmless mistakes: empty bodies, replies to queries the PCG never sent
        assertEquals(0, pcg.send("SMU", 0x0E07, null).getRspCode());
        assertNull(quiet("SMU", 0x0E02, null));
        assertNull(quiet("OMU", 0xA00B, "<LocalConfigInfo><DeviceType>30858</DeviceType></LocalConfigInfo>"));
        assertNull(quiet("SMU", 0x9E03, "<Content><DomainRoutes/></Content>"));
    }

    @Test
    public void localIpChangeRewritesServerXml() throws Exception
    {
        File serverXml = new File(pcg.base, "conf/server.xml");
        // Saved so the finally block can put server.xml back even when a check fails.
        byte[] original = Files.readAllBytes(serverXml.toPath());
        try
        {
            assertNull(quiet("OMU", 0x0A12, "<Content><LocalIP>127.0.0.2</LocalIP></Content>"));
            String rewritten = new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8);
            // Split with limit -1 keeps empty trailing pieces, so pieces minus one counts the
            // matches. Two rewritten ipAddress attributes give three pieces and 2.
            assertEquals(2, rewritten.split("ipAddress=\"127.0.0.2\"", -1).length - 1);
        }
        finally
        {
            Files.write(serverXml.toPath(), original);
        }
        // An empty body gives 279139001. A body without LocalIP and a truncated one both give
        // 279140000.
        assertRsp(0x9A12, 279139001, pcg.send("OMU", 0x0A12, null));
        assertRsp(0x9A12, 279140000, pcg.send("OMU", 0x0A12, "<Content><IP>127.0.0.2</IP></Content>"));
        assertRsp(0x9A12, 279140000, pcg.send("OMU", 0x0A12, "<Content><LocalIP>"));
        // The refused edits must leave server.xml byte for byte as restored.
        assertEquals(new String(original, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void logLevelIsSetForItsTimeWindow() throws Exception
    {
        long now = System.currentTimeMillis();
        // The window opens 1 s ago and closes 2 s ahead, so the level goes to DEBUG at once and
        // back to INFO after the window ends. The 5 s and 6 s waits cover both changes.
        assertRsp(0x9A35, 0, pcg.send("OMU", 0x0A35, logLevel("PCG", "001", "run", now - 1000, now + 2000)));
        waitFor(() -> debugLog().contains("level:DEBUG set success"), 5000);
        waitFor(() -> debugLog().contains("level:INFO set success"), 6000);
        assertRsp(0x9A35, 279141005, pcg.send("OMU", 0x0A35, null));
        // Node 002, log type debug, begin after end, a window wholly in the past and a non-numeric
        // BeginTime are each refused; only the node and the log type get codes of their own.
        assertRsp(0x9A35, 279141001, pcg.send("OMU", 0x0A35, logLevel("PCG", "002", "run", now, now + 2000)));
        assertRsp(0x9A35, 279141002, pcg.send("OMU", 0x0A35, logLevel("PCG", "001", "debug", now, now + 2000)));
        assertRsp(0x9A35, 279141005, pcg.send("OMU", 0x0A35, logLevel("PCG", "001", "run", now + 9000, now + 2000)));
        assertRsp(0x9A35, 279141005, pcg.send("OMU", 0x0A35, logLevel("PCG", "001", "run", now - 9000, now - 2000)));
        assertRsp(0x9A35, 279141005, pcg.send("OMU", 0x0A35, logLevel("PCG", "001", "run", now, now + 2000)
                .replaceFirst("<BeginTime>\\d+", "<BeginTime>2020-01-01")));
        // a grade that names no level
        now = System.currentTimeMillis();
        // A fresh now and a 60 s window keep the time checks from refusing first, so grade 9 alone
        // causes the refusal.
        assertRsp(0x9A35, 279141005, pcg.send("OMU", 0x0A35, logLevel("PCG", "001", "run", now, now + 60000)
                .replace("<LogGrade>7<", "<LogGrade>9<")));
    }

    @Test
    public void configurationIsQueriedByType() throws Exception
    {
        NssBaseMessage all = pcg.send("OMU", 0x0A10, null);
        assertRsp(0x9A10, 0, all);
        // Seven settings in all, which the typed queries below split as five LOG_CFG and two
        // SYS_PROPERTY.
        assertTrue(PcgRun.body(all).contains("<ConfigNumber>7</ConfigNumber>"));
        String log = PcgRun.body(pcg.send("OMU", 0x0A10, "<Content><ConfigType>LOG_CFG</ConfigType></Content>"));
        assertTrue(log, log.contains("<ConfigNumber>5</ConfigNumber>") && log.contains(
                "<ConfigName>ServerAddr</ConfigName><ConfigType>LOG_CFG</ConfigType><ConfigValue>127.0.0.1</ConfigValue>"));
        String sys = PcgRun.body(pcg.send("OMU", 0x0A10, "<Content><ConfigType>SYS_PROPERTY</ConfigType></Content>"));
        assertTrue(sys, sys.contains("<ConfigNumber>2</ConfigNumber>") && sys.contains("<ConfigName>StrongPassword</ConfigName>"));
        NssBaseMessage unknown = pcg.send("OMU", 0x0A10, "<Content><ConfigType>OTHER</ConfigType></Content>");
        assertRsp(0x9A10, 279141003, unknown);
        // An unknown type gets an error code and an empty body, not a partial list.
        assertEquals("", PcgRun.body(unknown));
    }

    @Test
    public void systemPropertyEditIsWrittenAndApplied() throws Exception
    {
        try
        {
            // The StrongPassword setting is stored as pcg.exDoaminPwd.isStrong and shows in the
            // next query.
            assertRsp(0x9A11, 0, pcg.send("OMU", 0x0A11, config("StrongPassword", "SYS_PROPERTY", "false")));
            assertEquals("false", load(properties).getProperty("pcg.exDoaminPwd.isStrong"));
            assertTrue(PcgRun.body(pcg.send("OMU", 0x0A10, "<Content><ConfigType>SYS_PROPERTY</ConfigType></Content>"))
                    .contains("<ConfigName>StrongPassword</ConfigName><ConfigType>SYS_PROPERTY</ConfigType><ConfigValue>false"));
        }
        finally
        {
            // Sets it back to true even if a check above failed; the last assertion checks the
            // file kept true.
            assertRsp(0x9A11, 0, pcg.send("OMU", 0x0A11, config("StrongPassword", "SYS_PROPERTY", "true")));
        }
        // No body gets no reply at all. A truncated body, an unknown type, a non-boolean value and
        // an unknown name each get an error code, and none changes the file.
        assertNull(quiet("OMU", 0x0A11, null));
        assertRsp(0x9A11, 279139001, pcg.send("OMU", 0x0A11, "<Content><ConfigName>"));
        assertRsp(0x9A11, 279141003, pcg.send("OMU", 0x0A11, config("StrongPassword", "OTHER", "true")));
        assertRsp(0x9A11, 279141006, pcg.send("OMU", 0x0A11, config("StrongPassword", "SYS_PROPERTY", "maybe")));
        assertRsp(0x9A11, 279141006, pcg.send("OMU", 0x0A11, config("Unknown", "LOG_CFG", "1")));
        assertEquals("true", load(properties).getProperty("pcg.exDoaminPwd.isStrong"));
    }

    @Test
    public void invalidSftpAddressIsRefusedWithAConfigAlarm() throws Exception
    {
        // 300 is out of range for an address octet, so the edit is refused and a config alarm
        // carries both the refused and the default value.
        assertRsp(0x9A11, 279141006, pcg.send("OMU", 0x0A11, config("ServerAddr", "LOG_CFG", "300.1.1.1")));
        assertTrue(alarms().stream().anyMatch(a -> a.contains("ALARM_PCG_CONFIG_READ_FAIL")
                && a.contains("ParaName=pcg.logback.ftpServer") && a.contains("CurrentValue=300.1.1.1,DefaultValue=127.0.0.1")));
        assertEquals("127.0.0.1", load(properties).getProperty("pcg.logback.ftpServer"));
    }

    @Test
    public void sftpPasswordIsStoredEncrypted() throws Exception
    {
        byte[] before = Files.readAllBytes(properties.toPath());
        try
        {
            // The reply is not asserted; only what was saved matters here.
            pcg.send("OMU", 0x0A11, config("Password", "LOG_CFG", "Other@Sftp2"));
            Properties saved = load(properties);
            String key = load(new File(properties.getParentFile(), "cbb_keys.properties")).getProperty("PCG_LogBackFtpKey");
            assertFalse(saved.getProperty("pcg.logback.ftpPwd").contains("Other@Sftp2"));
            assertEquals("Other@Sftp2", CipherPcg.getInstance(key, (String) null).decrypt(saved.getProperty("pcg.logback.ftpPwd")));
        }
        finally
        {
            // Restores the bytes, because the edit replaced the stored SFTP password.
            Files.write(properties.toPath(), before);
        }
    }

    @Test
    public void sftpSettingEditReconnectsTheLogUploadSession()
    {
        assertRsp(0x9A11, 0, sftpEdit);
        // The setup edit reached the file, and the first login afterwards was user ivslog.
        assertEquals(String.valueOf(sftp.getPort()), load(properties).getProperty("pcg.logback.ftpPort"));
        assertEquals("ivslog", LOGINS.get(0));
    }

    @Test
    public void rolledLogsAreZippedAndUploadedAndAFailedUploadRaisesAnAlarm() throws Exception
    {
        Path uploaded = sftpRoot.resolve("home/ivslog/backup/PCG/001/run/" + zip("run").getName());
        // 75 s covers a one-minute scan plus the upload. The wait also needs an alarm that the
        // debug upload failed.
        waitFor(() -> Files.exists(uploaded) && !alarms().isEmpty() && alarms().stream()
                .anyMatch(a -> a.contains("ALARM_PCG_LOG_BCK_FAIL_ON")), 75000);
        // The oldest run file and its zip are gone after upload while file 2 remains, so that scan
        // took only the oldest file.
        assertFalse(rolled("run", 1).exists());
        assertFalse(zip("run").exists());
        assertTrue(rolled("run", 2).exists());
        // The debug upload fails because setup left a plain file where the debug folder belongs;
        // the alarm names the debug zip.
        assertTrue(alarms().stream().anyMatch(a -> a.contains("ALARM_PCG_LOG_BCK_FAIL_ON")
                && a.contains("FileName=" + zip("debug").getName())));
        String status = new String(Files.readAllBytes(new File(pcg.base, "temp/alarm_status_pcg.dat").toPath()),
                StandardCharsets.UTF_8);
        // The status file keeps the alarm as raised (true), keyed by the zip's path relative to
        // the PCG's working folder.
        assertTrue(status, status.contains("ALARM_PCG_LOG_BCK_FAIL,../logs/PCG/debug/" + zip("debug").getName() + ",true"));
    }

    @Test
    public void licenceCountComesFromTheDatabaseAndTheSmuStillRefuses() throws Exception
    {
        // Sleeps only the part of the 32 s since setup that has not yet passed.
        Thread.sleep(Math.max(0, countedAfter - System.currentTimeMillis()));
        int applies = pcg.peer.received((short) 0x0E24).size();
        // Deleting IVS_A sends one apply at once. Of five devices two belonged to IVS_A, so it
        // asks for 3.
        assertRsp(0x9E14, 0, pcg.send("SMU", 0x0E14, delete(IVS_A)));
        List<NssBaseMessage> sent = pcg.peer.received((short) 0x0E24);
        assertEquals(applies + 1, sent.size());
        assertTrue(PcgRun.body(sent.get(applies)).contains("<ApplyNumber>3</ApplyNumber>"));
        // The log confirms that the answer to that apply granted 0.
        waitFor(() -> debugLog().contains("the applyNum is 3 the response available num is : 0"), 2000);
        assertRsp(0x9E14, 0, pcg.send("SMU", 0x0E14, delete(IVS_B)));
        // Deleting IVS_B leaves no shared devices, so the next apply asks for 0, and both domains'
        // rows are gone.
        assertTrue(PcgRun.body(pcg.awaitReceived(0x0E24, 1000)).contains("<ApplyNumber>0</ApplyNumber>"));
        assertTrue(PcgRun.rows("SELECT id FROM share_dev_info WHERE ex_domain_code IN (?, ?)", IVS_A, IVS_B).isEmpty());
        // the licence status notify gets no reply
        assertNull(quiet("SMU", 0x0C8F, "<Content><LicenseStatus>1</LicenseStatus>"
                + "<ExdomainCameraAccessNum>0</ExdomainCameraAccessNum></Content>"));
    }

    private static NssBaseMessage quiet(String element, int msgType, String xml) throws Exception
    {
        // The peer waits 1500 ms and gives null when nothing comes back, which callers assert for
        // messages that get no reply.
        return pcg.peer.send(element, (short) msgType, xml, 1500);
    }

    private static void assertRsp(int msgType, int rspCode, NssBaseMessage rsp)
    {
        assertEquals(msgType, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(rspCode, rsp.getRspCode());
    }

    private static String config(String name, String type, String value)
    {
        // Values go into the XML unescaped, so tests pass only plain text.
        return "<Content><ConfigName>" + name + "</ConfigName><ConfigType>" + type + "</ConfigType><ConfigValue>" + value
                + "</ConfigValue></Content>";
    }

    private static String logLevel(String module, String node, String type, long begin, long end)
    {
        // Times go out as UTC yyyyMMddHHmmss whatever the JVM zone. LogGrade is fixed at 7 and
        // tests that need another grade replace the text.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<Content><ModuleName>" + module + "</ModuleName><NodeCode>" + node + "</NodeCode><LogType>" + type
                + "</LogType><LogGrade>7</LogGrade><BeginTime>" + utc.format(new Date(begin)) + "</BeginTime><EndTime>"
                + utc.format(new Date(end)) + "</EndTime></Content>";
    }

    private static String delete(String code)
    {
        return "<Content><ExDomainInfo><ExDomainCode>" + code + "</ExDomainCode></ExDomainInfo></Content>";
    }

    /** The i-th made-up rolled file of the run or debug log, named as the appender rolls it. */
    private static File rolled(String type, int i)
    {
        // Uses the JVM default zone, as a rolled name does. ROLLED_AT is fixed at class load, so
        // the same i gives the same name in setup, tests and teardown; i=2 is one second after
        // i=1.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss");
        return new File(pcg.base, "logs/PCG/" + type + "/PCG#001_" + type + "_" + stamp.format(new Date(ROLLED_AT + i * 1000L))
                + ".log");
    }

    /** The zip the oldest rolled file becomes. */
    private static File zip(String type)
    {
        // Replacing the suffix gives the name the PCG gives the zip of that file.
        return new File(rolled(type, 1).getPath().replace(".log", ".zip"));
    }

    /** The alarm reports (0x1008) the OMU got, as text (the body is fixed-width binary slots). */
    private static List<String> alarms()
    {
        List<String> texts = new ArrayList<>();
        for (NssBaseMessage m : pcg.peer.received((short) 0x1008))
        {
            // ISO-8859-1 maps each byte to one char, so the binary slots survive and contains can
            // find text inside them.
            texts.add(new String(m.getBody(), StandardCharsets.ISO_8859_1));
        }
        return texts;
    }

    private static String debugLog()
    {
        try
        {
            return new String(Files.readAllBytes(new File(pcg.base, "logs/PCG/debug/PCG#001_debug.log").toPath()),
                    StandardCharsets.UTF_8);
        }
        catch (java.io.IOException e)
        {
            // Unchecked, so debugLog can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static Properties load(File file)
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            p.load(in);
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
        return p;
    }

    private static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException
    {
        // Polls every 200 ms. The condition is tested before the deadline, so a condition that
        // turns true late still passes, and the wait can run up to one sleep past ms.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("not within " + ms + " ms");
            }
            Thread.sleep(200);
        }
    }
}
