/*
 * Checks the program as a host started it: the liveness answer over HTTP, NSS routing over the
 * peer link, and how the SIP intake treats senders and bodies. A stranger peer whose code no
 * domain was added for is opened for the class; one test makes a known peer by adding a domain and
 * waiting for the PCG to register to it.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.sip.message.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as started by the host: J01 on the web side, the shared SIP intake rules on the SIP
 * side.
 */
public class ProgramStartIT
{
    private static PcgRun pcg;

    /**
     * SIP peer on port 15070 whose domain code the PCG does not know, used for requests it must
     * refuse.
     */
    private static SipPeer stranger;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        stranger = new SipPeer("99990000002000000001", 15070);
    }

    @AfterClass
    public static void stop()
    {
        stranger.stop();
    }

    @Test
    public void livenessProbeAnswersOneSpace() throws Exception
    {
        // Any POST to PCG.do is answered 200 with a body of a single space.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + pcg.httpPort + "/PCG.do?x=1")
                .openConnection();
        http.setRequestMethod("POST");
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream())
        {
            assertEquals(" ", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void startDialsTheOmuAndNssRequestsReachTheirListeners() throws Exception
    {
        // the OMU link is up: the PCG asks it for the SMU's address
        pcg.awaitReceived(0x100B, 20000);
        // Unknown type 0x7777 gets no answer within 1.5 s, while 0x0E16 is answered with type
        // 0x9E16.
        assertNull(pcg.peer.send("SMU", (short) 0x7777, "<Content/>", 1500));
        NssBaseMessage rsp = pcg.send("SMU", 0x0E16, "<Content/>");
        assertEquals(0x9E16, rsp.getNssHeader().getMsgType() & 0xFFFF);
    }

    @Test
    public void messageFromAnUnknownDomainGets400() throws Exception
    {
        Response response = stranger.send("MESSAGE", "34020000002000000001", "Application/MANSCDP+xml",
                "<?xml version=\"1.0\"?><Notify><CmdType>Keepalive</CmdType><SN>1</SN>"
                        + "<DeviceID>99990000002000000001</DeviceID><Status>OK</Status></Notify>");
        assertEquals(400, response.getStatusCode());
    }

    @Test
    public void intakeRefusesBodiesItCannotRouteAndPassesRegisterOn() throws Exception
    {
        SipPeer known = new SipPeer("34020000002000090001", 15071);
        try
        {
            // the PCG registers to the new domain (answered 200), which makes the domain known to the SIP side
            assertEquals(0, pcg.addDomain(known.code, 3, known.port, 1, "").getRspCode());
            assertNotNull(known.await("REGISTER", 10000));
            // Half a second after the REGISTER, so the domain is known before the MESSAGEs arrive.
            Thread.sleep(500);
            String head = "<?xml version=\"1.0\"?><Query>";
            String tail = "<DeviceID>34020000002000090001</DeviceID></Query>";
            // An empty CmdType, a non-numeric SN, SN 0 and an unknown command each get 400. The
            // body is the assertion message, so a failure names its case.
            for (String body : new String[] {head + "<CmdType></CmdType><SN>1</SN>" + tail,
                head + "<CmdType>Catalog</CmdType><SN>x</SN>" + tail, head + "<CmdType>Catalog</CmdType><SN>0</SN>" + tail,
                head + "<CmdType>NoSuchCmd</CmdType><SN>1</SN>" + tail})
            {
                assertEquals(body, 400,
                        known.send("MESSAGE", "34020000002000000001", "Application/MANSCDP+xml", body).getStatusCode());
            }
            // a REGISTER reaches the registration handler, which challenges it
            Response challenge = known.send("REGISTER", "34020000002000000001", null, null);
            assertEquals(401, challenge.getStatusCode());
            // The 401 must carry a nonce for the digest challenge.
            assertTrue(challenge.getHeader("WWW-Authenticate").toString().contains("nonce="));
        }
        finally
        {
            known.stop();
        }
    }

    @Test
    public void methodWithNoHandlerGets400() throws Exception
    {
        // The stranger sends UPDATE, and it is refused with 400.
        Response response = stranger.send("UPDATE", "34020000002000000001", "Application/MANSCDP+xml", "<a/>");
        assertEquals(400, response.getStatusCode());
    }
}
