package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
    public void methodWithNoHandlerGets400() throws Exception
    {
        Response response = stranger.send("UPDATE", "34020000002000000001", "Application/MANSCDP+xml", "<a/>");
        assertEquals(400, response.getStatusCode());
    }
}
