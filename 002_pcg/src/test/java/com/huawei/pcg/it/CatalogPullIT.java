/*
 * Drives catalog exchanges through a running PCG and simulated SIP domains. In the pull tests,
 * each SMU request 0x0E1C makes the PCG send a Catalog query to a lower-domain peer. The test
 * answers it with Response pages built by respond, then checks the rows stored in share_dev_info
 * and the follow-up MESSAGE the PCG sends. The upper-domain test reverses the roles: the peer
 * queries the PCG and gathers the items it sends back in batches. The pcg and localCode fields are
 * set once before any test, and every test reads them.
 */
package com.huawei.pcg.it;

import static com.huawei.pcg.it.PcgRun.between;
import static com.huawei.pcg.it.CatalogSupport.dev;
import static com.huawei.pcg.it.CatalogSupport.item;
import static com.huawei.pcg.it.CatalogSupport.manscdp;
import static com.huawei.pcg.it.CatalogSupport.share;
import static com.huawei.pcg.it.CatalogSupport.shares;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Catalog queries between domains: the PCG pulls a lower domain's catalog (J21) and answers an
 * upper domain's query (J22).
 */
public class CatalogPullIT
{
    /**
     * Set in start, so tests must not run before it.
     */
    private static PcgRun pcg;

    private static String localCode;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        localCode = CatalogSupport.localCode(pcg, 3);
    }

    @Test
    public void pullStoresTheResponsePagesThenConfiguresACamera() throws Exception
    {
        String low = "34020000002000130101";
        SipPeer peer = CatalogSupport.lower(pcg, low, 15260);
        try
        {
            assertEquals(0, share(pcg, low, dev("c13p01", "01", ""), "").getRspCode());
            String shared = (String) shares(low, 1).get(1).get("device_id");
            Set<String> followUps = new HashSet<>();
            for (int pull = 0; pull < 2; pull++)
            {
                NssBaseMessage rsp = pull(low);
                // The mask reads the reply type as unsigned 16 bits, so 0x9E1C matches whatever
                // sign the header gives it.
                assertEquals(0x9E1C, rsp.getNssHeader().getMsgType() & 0xFFFF);
                assertEquals(0, rsp.getRspCode());
                SipPeer.Incoming query = peer.await("MESSAGE", 3000);
                assertTrue(query.body().contains("<CmdType>Catalog</CmdType>"));
                int sn = Integer.parseInt(between(query.body(), "<SN>", "</SN>"));
                String group = "34020000002150000101";
                // SumNum 3 is spread over two pages: two items here, one in the next. The
                // follow-up config MESSAGE is awaited only after the third item has arrived.
                assertEquals(200, respond(peer, sn, 3, item(group, low, "") + item("34020000001310000101", group, "<Status>ON</Status>"))
                        .getStatusCode());
                assertEquals(200, respond(peer, sn, 3, item("34020000001310000102", group, "<Status>OFF</Status>")).getStatusCode());
                SipPeer.Incoming config = peer.await("MESSAGE", 3000);
                assertTrue(config.body().contains("<DeviceID>" + shared + "</DeviceID>"));
                followUps.add(between(config.body(), "<CmdType>", "</CmdType>"));
                // Three received rows: the group and its two cameras. The second camera's parent
                // is the group.
                assertEquals(3, shares(low, 2).size());
                assertEquals(group, PcgRun.rows("SELECT parent_id FROM share_dev_info WHERE device_id = ?", "34020000001310000102")
                        .get(0).get("parent_id"));
            }
            // Across the two pulls, one ends with DeviceConfig and the other with ConfigDownload;
            // one kind twice fails this set equality.
            assertEquals(new HashSet<>(java.util.Arrays.asList("DeviceConfig", "ConfigDownload")), followUps);
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void pullIsRefusedOrEndedOnBadInputAndAnswers() throws Exception
    {
        String low = "34020000002000130102";
        // An empty body draws no reply within 1 s, so send gives null.
        assertNull(pcg.peer.send("SMU", (short) 0x0E1C, "", 1000));
        assertEquals(279139001, pcg.send("SMU", 0x0E1C, "<a").getRspCode());
        assertEquals(112045, pull("34020000002000139998").getRspCode());
        assertEquals(0, pcg.addDomain("34020000002000130103", 3, 15262, 0, "").getRspCode());
        assertEquals(279139010, pull("34020000002000130103").getRspCode());

        SipPeer peer = CatalogSupport.lower(pcg, low, 15261);
        try
        {
            assertEquals(0, pull(low).getRspCode());
            int sn = Integer.parseInt(between(peer.await("MESSAGE", 3000).body(), "<SN>", "</SN>"));
            // While the first pull is still waiting for its answer, another pull of the same
            // domain is refused.
            assertEquals(279139007, pull(low).getRspCode());
            respond(peer, sn + 1000, 1, item("34020000001310000103", low, ""));
            // A response with a foreign SN does not end the pending pull.
            assertEquals(279139007, pull(low).getRspCode());
            // The matching SN ends the pull. Its one item has an empty Name, and after 300 ms no
            // received row exists.
            respond(peer, sn, 1, "<Item><DeviceID>34020000001310000103</DeviceID><Name/></Item>");
            Thread.sleep(300);
            assertTrue(shares(low, 2).isEmpty());

            peer.hold("MESSAGE");
            CatalogSupport.answer(peer, "MESSAGE", 488);
            // While the peer answers the query with 488, the pull reports 1. Once the peer answers
            // 200 again, the pull succeeds.
            assertEquals(1, pull(low).getRspCode());
            CatalogSupport.answer(peer, "MESSAGE", 200);
            assertEquals(0, pull(low).getRspCode());
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void upperQueryIsAnsweredInBatches() throws Exception
    {
        String up = "34020000002000130111";
        // Query bodies and answers are both compared as plain text, so the XML layout of manscdp
        // decides the matches.
        SipPeer peer = CatalogSupport.upper(pcg, up, 15263);
        try
        {
            assertEquals(200, peer.send("MESSAGE", localCode, "Application/MANSCDP+xml",
                    manscdp("Query", "Catalog", 20, localCode, "")).getStatusCode());
            // Before anything is shared, the answer still comes, with SumNum 0 and no items.
            assertTrue(peer.await("MESSAGE", 3000).body().contains("<SumNum>0</SumNum>"));
            String main = "<MainDevCode>m13p11</MainDevCode>";
            assertEquals(0, share(pcg, up, dev("c13p11", "01", main) + dev("c13p12", "01", main) + dev("c13p13", "01", main), "")
                    .getRspCode());
            assertEquals(200, peer.send("MESSAGE", localCode, "Application/MANSCDP+xml",
                    manscdp("Query", "Catalog", 21, localCode, "")).getStatusCode());
            Set<String> ids = new HashSet<>();
            // SumNum is 4 although three devices were named. The collected ids are therefore
            // compared with every row shares returns, not with those three codes.
            for (int batch = 0; batch < 2; batch++)
            {
                String body = peer.await("MESSAGE", 3000).body();
                assertTrue(body.contains("<SN>21</SN>"));
                assertTrue(body.contains("<SumNum>4</SumNum>"));
                // Splitting on "<Item>" leaves the header as the first part. Only parts holding
                // "</Item>" are items.
                for (String part : body.split("<Item>"))
                {
                    if (part.contains("</Item>"))
                    {
                        ids.add(between(part, "<DeviceID>", "</DeviceID>"));
                    }
                }
            }
            Set<String> shared = new HashSet<>();
            for (Map<String, Object> row : shares(up, 1))
            {
                shared.add((String) row.get("device_id"));
            }
            assertEquals(shared, ids);
            // Two batches carry all items; no third MESSAGE may follow within 300 ms.
            assertNull(peer.await("MESSAGE", 300));

            assertEquals(200, peer.send("MESSAGE", localCode, "Application/MANSCDP+xml",
                    manscdp("Query", "Catalog", 22, "bad id!", "")).getStatusCode());
            String error = peer.await("MESSAGE", 3000).body();
            assertTrue(error.contains("<Result>ERROR</Result>"));
            // The error answer names the local code, not the bad DeviceID from the query.
            assertTrue(error.contains("<DeviceID>" + localCode + "</DeviceID>"));
        }
        finally
        {
            peer.stop();
        }
    }

    private static NssBaseMessage pull(String domain) throws Exception
    {
        return pcg.send("SMU", 0x0E1C, "<Content><ExDomainInfo><ExDomainCode>" + domain + "</ExDomainCode></ExDomainInfo></Content>");
    }

    /**
     * Builds a catalog Response page. SumNum is taken as given, so one page can announce more
     * items than it carries. Num counts the items: two "<Item>" tags split the text into three
     * parts, which gives Num 2.
     */
    private static javax.sip.message.Response respond(SipPeer peer, int sn, int sumNum, String items) throws Exception
    {
        int num = items.split("<Item>").length - 1;
        return peer.send("MESSAGE", localCode, "Application/MANSCDP+xml", manscdp("Response", "Catalog", sn, peer.code,
                "<SumNum>" + sumNum + "</SumNum><DeviceList Num=\"" + num + "\">" + items + "</DeviceList>"));
    }
}
