package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nist.javax.sip.message.SIPRequest;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ServerTransaction;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.huawei.nss.bean.NssBaseMessage;

/**
 * Registration and keepalive both ways (J15-J17): SIP peers play external domains that challenge
 * the PCG's REGISTER, register to the PCG and keep alive. The code's timers are fixed (register
 * cycle 30 s, offline after 90 s), so the class starts them in its set-up and the last test checks
 * the offline detection; the re-register period is the setting pcg.reregister.time, set to 0 for
 * one refresh and put back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationIT
{
    private static final String PASSWORD = "Pcg@1234";

    private static final int ALARM = 0x1008;

    private static PcgRun pcg;

    private static File settings;

    private static byte[] shipped;

    private static final List<SipPeer> PEERS = new ArrayList<>();

    /** Registered to the PCG at set-up and then silent: goes offline after 90 s. */
    private static SipPeer silent;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        for (int type : new int[] {2, 3, 6})
        {
            local(type);
        }
        settings = new File(pcg.base, "webapps/pcg/WEB-INF/classes/pcg.properties");
        shipped = Files.readAllBytes(settings.toPath());
        setting(new String(shipped, StandardCharsets.UTF_8).replaceAll("pcg.reregister.time=\\d+", "pcg.reregister.time=0"));
        silent = peer("0020", 15220);
        assertEquals(0, pcg.addDomain(silent.code, 3, silent.port, 0, "").getRspCode());
        assertEquals(200, register(silent, "MD5", PASSWORD, "3600").getStatusCode());
        assertEquals(1, status(silent.code));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        setting(new String(shipped, StandardCharsets.UTF_8));
        for (SipPeer peer : PEERS)
        {
            delete(peer.code);
            peer.stop();
        }
    }

    /**
     * J15: the PCG registers to domains of each protocol through the MD5 challenge, keeps alive
     * with the protocol's own request 30 s later, refreshes the registration (pcg.reregister.time)
     * answering the new challenge, and keeps re-registering with the fail alarm where the domain
     * answers 401 without a challenge.
     */
    @Test
    public void j15aRegistersThroughMd5ChallengeThenKeepsAlive() throws Exception
    {
        SipPeer gb = peer("0001", 15201);
        SipPeer db33 = peer("0002", 15202);
        SipPeer t669 = peer("0003", 15203);
        SipPeer refusing = peer("0004", 15204);
        assertEquals(0, pcg.addDomain(gb.code, 3, gb.port, 1, "<ReregisterControl>1</ReregisterControl>").getRspCode());
        assertEquals(0, pcg.addDomain(db33.code, 6, db33.port, 1, "").getRspCode());
        assertEquals(0, pcg.addDomain(t669.code, 2, t669.port, 1, "").getRspCode());
        assertEquals(0, pcg.addDomain(refusing.code, 3, refusing.port, 1, "").getRspCode());
        challenge(gb, 3, "MD5");
        challenge(db33, 6, "MD5");
        challenge(t669, 2, "MD5");
        SipPeer.Incoming first = refusing.await("REGISTER", 5000);
        answer(refusing, first, 401, null);

        SipPeer.Incoming keepalive = gb.await("MESSAGE", 40000);
        assertNotNull(keepalive);
        assertTrue(keepalive.body(), keepalive.body().contains("<CmdType>Keepalive</CmdType>")
                && keepalive.body().contains("<DeviceID>" + local(3) + "</DeviceID>"));
        SipPeer.Incoming doKeepalive = db33.await("DO", 5000);
        assertTrue(doKeepalive.body(), doKeepalive.body().replaceAll("\\s", "")
                .contains("<Action><Notify><Variable>KeepAlive</Variable></Notify></Action>"));
        SipPeer.Incoming again = t669.await("REGISTER", 5000);
        assertNotNull(again);
        answer(t669, again, 200, null);
        SipPeer.Incoming retry = refusing.await("REGISTER", 5000);
        assertNotNull(retry);
        answer(refusing, retry, 403, null);
        assertTrue(alarmed("ALARM_PCG_REGISTER_FAIL", refusing.code));

        challenge(gb, 3, "MD5");
        setting(new String(shipped, StandardCharsets.UTF_8));
    }

    /**
     * J15, the code's own SHA-256 branch: a challenge naming SHA-256 is answered with a SHA-256
     * digest.
     */
    @Test
    public void j15bAnswersSha256Challenge() throws Exception
    {
        SipPeer sha = peer("0005", 15205);
        assertEquals(0, pcg.addDomain(sha.code, 3, sha.port, 1, "").getRspCode());
        challenge(sha, 3, "SHA-256");
    }

    /**
     * J15 logout on delete (J11): deleting a registered domain sends REGISTER with Expires 0.
     */
    @Test
    public void j15cLogsOutOnDelete() throws Exception
    {
        SipPeer gone = peer("0006", 15206);
        assertEquals(0, pcg.addDomain(gone.code, 3, gone.port, 1, "").getRspCode());
        challenge(gone, 3, "MD5");
        // the PCG takes the 200 in on its own thread
        Thread.sleep(1000);
        assertEquals(0, delete(gone.code).getRspCode());
        SipPeer.Incoming logout = gone.await("REGISTER", 5000);
        assertNotNull(logout);
        assertEquals(0, ((ExpiresHeader) logout.request.getHeader(ExpiresHeader.NAME)).getExpires());
        answer(gone, logout, 200, null);
    }

    /**
     * J16: a domain registers to the PCG (401 with nonce, MD5 digest of the stored password, 200,
     * status 1) and logs out (Expires 0, status 0).
     */
    @Test
    public void j16aDomainRegistersAndLogsOut() throws Exception
    {
        SipPeer lower = peer("0010", 15210);
        assertEquals(0, pcg.addDomain(lower.code, 3, lower.port, 0, "").getRspCode());
        assertEquals(200, register(lower, "MD5", PASSWORD, "3600").getStatusCode());
        assertEquals(1, status(lower.code));
        assertEquals(200, register(lower, "MD5", PASSWORD, "0").getStatusCode());
        assertEquals(0, status(lower.code));
    }

    /**
     * J16 rules: SHA-256 digests are checked too; unknown domain 403; no nonce 400; a used nonce
     * gets a new 401; wrong password 403 and, after registerErrorCount failures, the sender's IP
     * (here 127.0.0.2, so 127.0.0.1 stays usable) is locked out while others still register.
     */
    @Test
    public void j16bDigestRulesAndLockout() throws Exception
    {
        SipPeer lower = peer("0011", 15211);
        assertEquals(0, pcg.addDomain(lower.code, 3, lower.port, 0, "").getRspCode());
        assertEquals(200, register(lower, "SHA-256", PASSWORD, "3600").getStatusCode());
        SipPeer unknown = peer("0012", 15212);
        assertEquals(403, unknown.send(registerRequest(unknown, null)).getStatusCode());

        Request noNonce = registerRequest(lower, null);
        noNonce.addHeader(lower.headers.createHeader("Authorization", "Digest username=\"" + lower.code + "\""));
        assertEquals(400, lower.send(noNonce).getStatusCode());

        Response challenge = lower.send(registerRequest(lower, null));
        WWWAuthenticateHeader www = (WWWAuthenticateHeader) challenge.getHeader(WWWAuthenticateHeader.NAME);
        assertEquals(200, lower.send(registerRequest(lower, authorization(lower, www, "MD5", PASSWORD))).getStatusCode());
        assertEquals(401, lower.send(registerRequest(lower, authorization(lower, www, "MD5", PASSWORD))).getStatusCode());

        try (DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 15249)))
        {
            other.setSoTimeout(5000);
            for (int i = 0; i < 5; i++)
            {
                String nonce = find(udpRegister(other, lower.code, null), "nonce=\"([^\"]+)\"");
                assertEquals("403", find(udpRegister(other, lower.code, nonce), "^SIP/2.0 (\\d+)"));
            }
            assertEquals("403", find(udpRegister(other, lower.code, null), "^SIP/2.0 (\\d+)"));
        }
        assertEquals(200, register(lower, "MD5", PASSWORD, "3600").getStatusCode());
    }

    /**
     * J17: a registered domain keeps alive with MESSAGE Keepalive, OPTIONS and DB33 DO KeepAlive;
     * one that never registered gets 400.
     */
    @Test
    public void j17aKeepalives() throws Exception
    {
        SipPeer gb = peer("0030", 15230);
        SipPeer db33 = peer("0031", 15231);
        assertEquals(0, pcg.addDomain(gb.code, 3, gb.port, 0, "").getRspCode());
        assertEquals(0, pcg.addDomain(db33.code, 6, db33.port, 0, "").getRspCode());
        assertEquals(400, gb.send("OPTIONS", local(3), null, null).getStatusCode());
        assertEquals(400, gb.send("MESSAGE", local(3), "Application/MANSCDP+xml", keepalive(gb.code)).getStatusCode());
        assertEquals(200, register(gb, "MD5", PASSWORD, "3600").getStatusCode());
        assertEquals(200, register(db33, "MD5", PASSWORD, "3600").getStatusCode());

        Response message = gb.send("MESSAGE", local(3), "Application/MANSCDP+xml", keepalive(gb.code));
        assertEquals(200, message.getStatusCode());
        assertNull(message.getRawContent());
        assertEquals(200, gb.send("OPTIONS", local(3), null, null).getStatusCode());
        Response db33Alive = db33.send("DO", local(6), "Application/DDCP",
                "<?xml version=\"1.0\"?><Action><Notify><Variable>KeepAlive</Variable></Notify></Action>");
        assertEquals(200, db33Alive.getStatusCode());
        String body = new String(db33Alive.getRawContent(), StandardCharsets.UTF_8);
        assertTrue(body, body.replaceAll("\\s", "").contains("<Response><Variable>KeepAlive</Variable><Status>0</Status></Response>"));
    }

    /**
     * J17 offline detection: the domain registered at set-up and silent since is marked offline
     * (status 0, offline alarm) by the 10 s scan once 90 s have passed, and its keepalive is then
     * refused.
     */
    @Test
    public void j17bSilentDomainGoesOffline() throws Exception
    {
        long end = System.currentTimeMillis() + 110000;
        while (status(silent.code) != 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(1000);
        }
        assertEquals(0, status(silent.code));
        assertTrue(alarmed("ALARM_PCG_EXDOMAIN_OFFLINE", silent.code));
        assertEquals(400, silent.send("OPTIONS", local(3), null, null).getStatusCode());
    }

    private static SipPeer peer(String suffix, int port) throws Exception
    {
        SipPeer peer = new SipPeer("3402000000200012" + suffix, port);
        peer.hold("REGISTER");
        PEERS.add(peer);
        return peer;
    }

    /**
     * The local domain code of a protocol, configured (J13) with one of ours if still empty.
     */
    private static String local(int protocolType) throws Exception
    {
        Object code = PcgRun.rows("SELECT conn_domain_code FROM domain_protocol_info WHERE potocol_type = ?",
                protocolType).get(0).get("conn_domain_code");
        if (null == code)
        {
            code = "34020000002000129" + protocolType + "00";
            assertEquals(0, pcg.send("SMU", 0x0E15, "<Content><ExDomainProtocolList><ExDomainProtocolInfo><ProtocolType>"
                    + protocolType + "</ProtocolType><ExDomainCode>" + code
                    + "</ExDomainCode></ExDomainProtocolInfo></ExDomainProtocolList></Content>").getRspCode());
        }
        return (String) code;
    }

    private static NssBaseMessage delete(String code) throws Exception
    {
        return pcg.send("SMU", 0x0E14, "<Content><ExDomainInfo><ExDomainCode>" + code + "</ExDomainCode></ExDomainInfo></Content>");
    }

    private static int status(String code) throws Exception
    {
        return (Integer) PcgRun.rows("SELECT status FROM extern_domain_info WHERE ex_domain_code = ?", code).get(0)
                .get("status");
    }

    private static boolean alarmed(String alarm, String code) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            for (NssBaseMessage m : pcg.peer.received((short) ALARM))
            {
                if (PcgRun.body(m).contains(alarm) && PcgRun.body(m).contains(code))
                {
                    return true;
                }
            }
            Thread.sleep(200);
        }
        return false;
    }

    private static void setting(String text) throws Exception
    {
        File next = new File(settings.getPath() + ".next");
        Files.write(next.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(next.toPath(), settings.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Plays the domain the PCG registers to: answers its REGISTER with a 401 digest challenge,
     * checks the digest of the next REGISTER (user = local code of the protocol, password
     * Pcg@1234) and answers 200.
     */
    private static void challenge(SipPeer peer, int protocolType, String algorithm) throws Exception
    {
        SipPeer.Incoming first = peer.await("REGISTER", 70000);
        assertNotNull(first);
        assertEquals(local(protocolType), ((SipURI) ((FromHeader) first.request.getHeader(FromHeader.NAME)).getAddress()
                .getURI()).getUser());
        WWWAuthenticateHeader www = peer.headers.createWWWAuthenticateHeader("Digest");
        www.setRealm("realm" + peer.code);
        www.setNonce(Long.toHexString(System.nanoTime()));
        www.setQop("auth");
        www.setAlgorithm(algorithm);
        answer(peer, first, 401, www);
        SipPeer.Incoming second = peer.await("REGISTER", 5000);
        assertNotNull(second);
        AuthorizationHeader auth = (AuthorizationHeader) second.request.getHeader(AuthorizationHeader.NAME);
        assertNotNull(auth);
        assertEquals(local(protocolType), auth.getUsername());
        assertEquals(www.getNonce(), auth.getNonce());
        String nc = String.format("%08x", auth.getNonceCount());
        assertEquals(digest(algorithm, auth.getUsername(), www.getRealm(), PASSWORD, www.getNonce(),
                auth.getURI().toString(), auth.getQop() == null ? null : nc + ":" + auth.getCNonce() + ":" + auth.getQop()),
                auth.getResponse());
        answer(peer, second, 200, null);
    }

    private static void answer(SipPeer peer, SipPeer.Incoming in, int status, Header header) throws Exception
    {
        Response response = peer.messages.createResponse(status, in.request);
        if (null != header)
        {
            response.addHeader(header);
        }
        ((ServerTransaction) ((SIPRequest) in.request).getTransaction()).sendResponse(response);
    }

    /**
     * Registers a domain to the PCG: REGISTER, the PCG's 401, REGISTER with the digest.
     */
    private static Response register(SipPeer peer, String algorithm, String password, String expires) throws Exception
    {
        Response challenge = peer.send(registerRequest(peer, null));
        assertEquals(401, challenge.getStatusCode());
        WWWAuthenticateHeader www = (WWWAuthenticateHeader) challenge.getHeader(WWWAuthenticateHeader.NAME);
        Request request = registerRequest(peer, authorization(peer, www, algorithm, password));
        request.setHeader(peer.headers.createExpiresHeader(Integer.parseInt(expires)));
        return peer.send(request);
    }

    private static Request registerRequest(SipPeer peer, Header authorization) throws Exception
    {
        Request request = peer.request("REGISTER", local(3), null, null);
        request.setHeader(peer.headers.createExpiresHeader(3600));
        if (null != authorization)
        {
            request.addHeader(authorization);
        }
        return request;
    }

    private static AuthorizationHeader authorization(SipPeer peer, WWWAuthenticateHeader www, String algorithm,
            String password) throws Exception
    {
        String uri = "sip:" + local(3) + "@" + PcgRun.SIP_HOST + ":" + PcgRun.SIP_PORT;
        AuthorizationHeader auth = peer.headers.createAuthorizationHeader("Digest");
        auth.setUsername(peer.code);
        auth.setRealm(www.getRealm());
        auth.setNonce(www.getNonce());
        auth.setURI(peer.addresses.createURI(uri));
        auth.setResponse(digest(algorithm, peer.code, www.getRealm(), password, www.getNonce(), uri, null));
        auth.setAlgorithm(algorithm);
        auth.setOpaque(www.getOpaque());
        return auth;
    }

    /** RFC 2617 digest of a REGISTER; qop is "nc:cnonce:qop" or null. */
    private static String digest(String algorithm, String user, String realm, String password, String nonce,
            String uri, String qop) throws Exception
    {
        String ha1 = hash(algorithm, user + ":" + realm + ":" + password);
        String ha2 = hash(algorithm, "REGISTER:" + uri);
        return hash(algorithm, ha1 + ":" + nonce + ":" + (null == qop ? "" : qop + ":") + ha2);
    }

    private static String hash(String algorithm, String text) throws Exception
    {
        return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String keepalive(String code)
    {
        return "<?xml version=\"1.0\"?><Notify><CmdType>Keepalive</CmdType><SN>1</SN><DeviceID>" + code
                + "</DeviceID><Status>OK</Status></Notify>";
    }

    /**
     * Sends a REGISTER as plain text from another source address and returns the final response;
     * with a nonce it carries a digest of a wrong password.
     */
    private static String udpRegister(DatagramSocket socket, String code, String nonce) throws Exception
    {
        String uri = "sip:" + local(3) + "@127.0.0.1:5061";
        String text = "REGISTER " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.2:15249;branch=z9hG4bK" + System.nanoTime()
                + "\r\nFrom: <sip:" + code + "@127.0.0.2:15249>;tag=1\r\nTo: <" + uri + ">\r\nCall-ID: " + System.nanoTime()
                + "\r\nCSeq: 1 REGISTER\r\nMax-Forwards: 70\r\nContact: <sip:" + code + "@127.0.0.2:15249>\r\nExpires: 3600\r\n"
                + (null == nonce ? "" : "Authorization: Digest username=\"" + code + "\",realm=\"x\",nonce=\"" + nonce
                        + "\",uri=\"" + uri + "\",response=\"00\",algorithm=MD5\r\n")
                + "Content-Length: 0\r\n\r\n";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), PcgRun.SIP_PORT));
        while (true)
        {
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            socket.receive(packet);
            String response = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (!response.startsWith("SIP/2.0 1"))
            {
                return response;
            }
        }
    }

    private static String find(String text, String regex)
    {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }
}
