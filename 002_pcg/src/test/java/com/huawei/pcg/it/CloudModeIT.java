package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.host.Launcher;

/**
 * J08 cloud (CSP) mode, in its own failsafe run: the program started with pcg.platform.isVCN500=3,
 * MML commands from the OM console stand-in, alarms to the alarm SDK, log levels through the
 * handler.
 */
public class CloudModeIT
{
    private static final String CODE = "34020000002000060001";

    private static final String ADD = "mml ExDomainInfo addExDomainInfo exDomainCode=%s exDomainName=%s"
            + " connUserPassword=Pcg@1234 encryptionType=1 connIp=127.0.0.1 connPort=15450 exDomainLevel=1"
            + " maxSession=64 protocolType=%d encodeType=UTF-8 needRegister=0 alarmNotifyType=1";

    private static PcgRun pcg;

    private static File base;

    private static Path properties;

    private static byte[] original;

    /** The webapp's class loader, where the program's and the CSP stand-ins' classes live. */
    private static ClassLoader webapp;

    @BeforeClass
    public static void start() throws Exception
    {
        base = new File(System.getProperty("pcg.base", "target/base"));
        properties = new File(base, "webapps/pcg/WEB-INF/classes/pcg.properties").toPath();
        original = Files.readAllBytes(properties);
        Files.write(properties, new String(original, StandardCharsets.UTF_8)
                .replace("pcg.platform.isVCN500=0", "pcg.platform.isVCN500=3").getBytes(StandardCharsets.UTF_8));
        pcg = PcgRun.get();
        // CspRegistThread registers the MML configurations after the start
        long end = System.currentTimeMillis() + 60000;
        while (null == webapp)
        {
            try
            {
                webapp = Launcher.console("mml ExDomainInfo queryExDomainInfo").getClass().getClassLoader();
            }
            catch (InvocationTargetException e)
            {
                if (System.currentTimeMillis() > end)
                {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void restore() throws Exception
    {
        Files.write(properties, original);
        Files.deleteIfExists(new File(base, "peer-replies/0x1008.xml").toPath());
    }

    @Test
    public void smuLinkComesFromTheCloudConfig() throws Exception
    {
        // cloudconfig.xml names the SMU; the OMU is not asked for it (0x100B)
        pcg.awaitReceived(0x0004, 10000);
        assertTrue(pcg.peer.received((short) 0x100B).isEmpty());
    }

    @Test
    public void mmlAddAndQueryOfAnExternalDomainReachTheDatabase() throws Exception
    {
        assertEquals(0, result(Launcher.console(String.format(ADD, CODE, "cloud0001", 1))));
        assertEquals(15450, PcgRun.rows("SELECT conn_port FROM extern_domain_info WHERE ex_domain_code = ?", CODE)
                .get(0).get("conn_port"));
        Object query = Launcher.console("mml ExDomainInfo queryExDomainInfo");
        assertEquals(0, result(query));
        assertTrue(get(query, "getReturnData").toString().contains("\"exDomainCode\":\"" + CODE + "\""));
        // the J09 codes come back in the result
        assertEquals(279139021, result(Launcher.console(String.format(ADD, "34020000002000060002", "cloud0001", 1))));
        assertEquals(279139003, result(Launcher.console(String.format(ADD, CODE, "cloud0002", 1))));
        assertEquals(279140000, result(Launcher.console(String.format(ADD, "34020000002000060003", "cloud0003", 7))));
        assertEquals(0, PcgRun.rows("SELECT 1 FROM extern_domain_info WHERE domain_name IN ('cloud0002', 'cloud0003')")
                .size());
    }

    @Test
    public void alarmInCloudModeReachesTheAlarmSdk() throws Exception
    {
        pcg.reply("0x1008", "");
        // a config edit with an invalid SFTP address raises ALARM_PCG_CONFIG_READ_FAIL (CSP 308522705);
        // alarms sent before the alarm SDK is up are lost, so it is raised until one arrives
        String alarms = "";
        for (int i = 0; i < 10 && !alarms.contains("GENERATE 308522705"); i++)
        {
            NssBaseMessage rsp = pcg.send("OMU", 0x0A11, "<Content><ConfigType>LOG_CFG</ConfigType>"
                    + "<ConfigName>ServerAddr</ConfigName><ConfigValue>300.1.1.1</ConfigValue></Content>");
            assertEquals(279141006, rsp.getRspCode());
            alarms = Launcher.console("alarms").toString();
        }
        assertTrue(alarms, alarms.contains("GENERATE 308522705"));
        pcg.awaitReceived(0x1008, 1000);
    }

    @Test
    public void logLevelChangeThroughTheHandler() throws Exception
    {
        try
        {
            assertEquals(true, Launcher.console("loglevel PCG DEBUG"));
            assertEquals("DEBUG,DEBUG", level("runLogger") + "," + level("debugLogger"));
            // another service's request is not applied
            assertEquals(false, Launcher.console("loglevel OTHER WARN"));
            assertEquals("DEBUG", level("runLogger"));
        }
        finally
        {
            assertEquals(true, Launcher.console("loglevel PCG INFO"));
        }
        assertEquals("INFO", level("debugLogger"));
    }

    private static int result(Object maintainOperationResult) throws Exception
    {
        return (Integer) get(maintainOperationResult, "getResult");
    }

    private static Object get(Object target, String getter) throws Exception
    {
        return target.getClass().getMethod(getter).invoke(target);
    }

    /** The level of a log4j logger of the webapp. */
    private static String level(String logger) throws Exception
    {
        Object log = webapp.loadClass("org.apache.log4j.Logger").getMethod("getLogger", String.class)
                .invoke(null, logger);
        return String.valueOf(get(log, "getLevel"));
    }
}
