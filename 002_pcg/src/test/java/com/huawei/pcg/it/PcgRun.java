package com.huawei.pcg.it;

import com.huawei.nss.bean.NssBaseMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

import javax.sip.message.Request;

import org.apache.commons.codec.digest.DigestUtils;

import stub.host.Launcher;
import stub.peer.PlatformPeer;

/**
 * The program as it runs: started once per test JVM from the run directory the build lays out
 * (target/base), with a fresh database, the platform peer stand-in as OMU/SMU and the SIP side on
 * the Connector address of conf/server.xml.
 */
public final class PcgRun
{
    /** OMU port the PCG dials (nss_link.xml); the SMU port is fixed in the code. */
    public static final int OMU_PORT = 19930;

    public static final int SMU_PORT = 9934;

    public static final int MU_PORT = 19904;

    public static final String SIP_HOST = "127.0.0.1";

    public static final int SIP_PORT = 5061;

    /** The PCG's own SIP domain code, for every protocol. */
    public static final String LOCAL_CODE = "34020000002000000001";

    private static PcgRun instance;

    public final PlatformPeer peer;

    public final File replies;

    public final File base;

    public final int httpPort;

    private PcgRun() throws Exception
    {
        base = new File(System.getProperty("pcg.base", "target/base")).getCanonicalFile();
        resetDatabase(new File(base, "webapps/pcg/WEB-INF/classes/sql/pcg_schema.sql"));
        replies = new File(base, "peer-replies");
        replies.mkdirs();
        for (File sample : new File(System.getProperty("peer.replies")).listFiles())
        {
            Files.copy(sample.toPath(), new File(replies, sample.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        new File(base, "logs").mkdirs();
        // a fresh start: no alarm status left from an earlier run
        new File(base, "temp/alarm_status_pcg.dat").delete();
        new File(base, "temp").mkdirs();
        peer = new PlatformPeer(OMU_PORT, SMU_PORT, replies.getPath());
        peer.start();
        httpPort = Launcher.start(base, "127.0.0.1", 0).getHttpPort();
        // as an operator would: the local domain code for every SIP protocol (J13, 0x0E15), once the
        // PCG has dialled the SMU
        StringBuilder codes = new StringBuilder("<Content><ExDomainProtocolList>");
        for (int protocolType : new int[] {1, 2, 3, 4, 6})
        {
            codes.append("<ExDomainProtocolInfo><ProtocolType>").append(protocolType)
                    .append("</ProtocolType><ExDomainCode>" + LOCAL_CODE + "</ExDomainCode></ExDomainProtocolInfo>");
        }
        codes.append("</ExDomainProtocolList></Content>");
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            try
            {
                if (0 != send("SMU", 0x0E15, codes.toString()).getRspCode())
                {
                    throw new IllegalStateException("local domain codes refused");
                }
                break;
            }
            catch (IOException noSmuLinkYet)
            {
                if (System.currentTimeMillis() > end)
                {
                    throw noSmuLinkYet;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * @return the running program, started on first use
     * @throws Exception when it does not start
     */
    public static synchronized PcgRun get() throws Exception
    {
        if (null == instance)
        {
            instance = new PcgRun();
        }
        return instance;
    }

    /**
     * Writes the peer's reply file for a msgType (see PlatformPeer).
     */
    public void reply(String msgType, String text) throws IOException
    {
        Files.write(new File(replies, msgType + ".xml").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends an XML request from the peer and returns the reply body, failing on no reply.
     */
    public NssBaseMessage send(String element, int msgType, String xml) throws Exception
    {
        NssBaseMessage rsp = peer.send(element, (short) msgType, xml, 10000);
        if (null == rsp)
        {
            throw new AssertionError("no reply to 0x" + Integer.toHexString(msgType));
        }
        return rsp;
    }

    /**
     * Waits until the PCG has sent a message of this msgType.
     */
    public NssBaseMessage awaitReceived(int msgType, long timeoutMs) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            List<NssBaseMessage> got = peer.received((short) msgType);
            if (!got.isEmpty())
            {
                return got.get(got.size() - 1);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the PCG sent no 0x" + Integer.toHexString(msgType));
    }

    /**
     * Adds an external domain the way the platform does (J09, NSS 0x0E12) at 127.0.0.1:port and
     * returns the reply. The password is "Pcg@1234"; extra elements of ExDomainInfo may be given.
     */
    public NssBaseMessage addDomain(String code, int protocolType, int port, int needRegister, String extra)
            throws Exception
    {
        return send("SMU", 0x0E12, "<Content><ExDomainInfo><ExDomainName>d" + code.substring(code.length() - 8) + "</ExDomainName>"
                + "<UserPWD>Pcg@1234</UserPWD><EncryptionType>1</EncryptionType><IP>127.0.0.1</IP><Port>" + port
                + "</Port><ExDomainLevel>1</ExDomainLevel><MaxSession>64</MaxSession><ProtocolType>" + protocolType
                + "</ProtocolType><ExDomainCode>" + code + "</ExDomainCode><NeedRegister>" + needRegister
                + "</NeedRegister><EncodeType>UTF-8</EncodeType>" + extra + "</ExDomainInfo></Content>");
    }

    /**
     * The domain registers to the PCG with an MD5 digest of its password Pcg@1234 (J16), which puts
     * it online and makes it known to the SIP side.
     */
    public static void registerToPcg(SipPeer peer) throws Exception
    {
        Request first = peer.request("REGISTER", LOCAL_CODE, null, null);
        first.addHeader(peer.headers.createExpiresHeader(3600));
        String challenge = peer.send(first).getHeader("WWW-Authenticate").toString();
        String realm = between(challenge, "realm=\"", "\"");
        String nonce = between(challenge, "nonce=\"", "\"");
        String uri = "sip:" + LOCAL_CODE + "@" + SIP_HOST + ":" + SIP_PORT;
        String response = DigestUtils.md5Hex(DigestUtils.md5Hex(peer.code + ":" + realm + ":Pcg@1234") + ":" + nonce
                + ":" + DigestUtils.md5Hex("REGISTER:" + uri));
        Request second = peer.request("REGISTER", LOCAL_CODE, null, null);
        second.addHeader(peer.headers.createExpiresHeader(3600));
        second.addHeader(peer.headers.createHeader("Authorization", "Digest username=\"" + peer.code + "\", realm=\""
                + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\", response=\"" + response + "\""));
        if (200 != peer.send(second).getStatusCode())
        {
            throw new AssertionError(peer.code + " not registered");
        }
    }

    public static String between(String text, String open, String close)
    {
        int start = text.indexOf(open) + open.length();
        return text.substring(start, text.indexOf(close, start));
    }

    public static String body(NssBaseMessage message)
    {
        return null == message.getBody() ? "" : new String(message.getBody(), StandardCharsets.UTF_8);
    }

    /**
     * Rows of a query on the program's database, each a column → value map.
     */
    public static List<Map<String, Object>> rows(String sql, Object... args) throws SQLException
    {
        try (Connection c = connect(); java.sql.PreparedStatement st = c.prepareStatement(sql))
        {
            for (int i = 0; i < args.length; i++)
            {
                st.setObject(i + 1, args[i]);
            }
            List<Map<String, Object>> result = new ArrayList<>();
            try (ResultSet rs = st.executeQuery())
            {
                while (rs.next())
                {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    {
                        row.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
                    }
                    result.add(row);
                }
            }
            return result;
        }
    }

    private static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty("jdbc.url"), "postgres", "");
    }

    private static void resetDatabase(File schema) throws Exception
    {
        try (Connection c = connect(); Statement st = c.createStatement())
        {
            st.execute("DROP SCHEMA public CASCADE");
            st.execute("CREATE SCHEMA public");
            st.execute(new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8));
        }
    }
}
