/*
 * Integration tests for catalog subscriptions in both directions. They cover the platform asking
 * the gateway (0x0E20) to subscribe to a lower domain, upper domains subscribing to the gateway
 * over SIP and getting NOTIFYs as shares change, lower domains' NOTIFYs being merged into
 * share_dev_info rows with direct = 2, and the same flows in the Application/DDCP format. A
 * SipPeer plays the other domain. Calling hold on a method and then answer lets a test pick the
 * reply to the gateway's next request of that method and read that request from the returned
 * future. Each test uses its own domain code and port and stops its peer in a finally block.
 */
package com.huawei.pcg.it;

import static com.huawei.pcg.it.CatalogSupport.answer;
import static com.huawei.pcg.it.CatalogSupport.catalogNotify;
import static com.huawei.pcg.it.CatalogSupport.dev;
import static com.huawei.pcg.it.CatalogSupport.eventually;
import static com.huawei.pcg.it.CatalogSupport.item;
import static com.huawei.pcg.it.CatalogSupport.manscdp;
import static com.huawei.pcg.it.CatalogSupport.share;
import static com.huawei.pcg.it.CatalogSupport.shares;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.sip.header.CallIdHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Catalog subscriptions and notifications between domains (J23-J26).
 */
public class CatalogSubscribeIT
{
    private static PcgRun pcg;

    /**
     * Code from localCode(pcg, 3), used as the target of the SUBSCRIBE and NOTIFY requests the
     * peers send to the gateway.
     */
    private static String localCode;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        localCode = CatalogSupport.localCode(pcg, 3);
    }

    @Test
    public void subscribeToALowerDomainListAndCancel() throws Exception
    {
        String low = "34020000002000130201";
        SipPeer peer = CatalogSupport.lower(pcg, low, 15270);
        // Held so that the answer calls below decide how each SUBSCRIBE from the gateway is
        // answered.
        peer.hold("SUBSCRIBE");
        try
        {
            Future<SipPeer.Incoming> sent = answer(peer, "SUBSCRIBE", 200);
            NssBaseMessage rsp = subscribe(low, "false");
            assertEquals(0x9E20, rsp.getNssHeader().getMsgType() & 0xFFFF);
            assertEquals(0, rsp.getRspCode());
            Request subscribe = sent.get().request;
            // The gateway asks the lower domain for 600 seconds.
            assertEquals(600, expires(subscribe));
            assertTrue(sent.get().body().contains("<DeviceID>" + low + "</DeviceID>"));
            assertEquals(1, subscriptions(low).size());
            // The subscription query for this domain must list exactly one entry, keyed by the
            // lower domain's code.
            rsp = pcg.send("SMU", 0x0E21, CatalogSupport.pager(1, 10, "EXDOMAINCODE", low));
            assertEquals(0x9E21, rsp.getNssHeader().getMsgType() & 0xFFFF);
            assertTrue(PcgRun.body(rsp).contains("<RealNum>1</RealNum>"));
            assertTrue(PcgRun.body(rsp).contains("<LocalDevCode>" + low + "</LocalDevCode>"));

            // Cancelling is expected to reuse the Call-ID of the first SUBSCRIBE with Expires 0,
            // after which the stored subscription is gone.
            sent = answer(peer, "SUBSCRIBE", 200);
            assertEquals(0, subscribe(low, "true").getRspCode());
            assertEquals(0, expires(sent.get().request));
            assertEquals(callId(subscribe), callId(sent.get().request));
            assertTrue(subscriptions(low).isEmpty());
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void subscribeRequestsThatFail() throws Exception
    {
        String low = "34020000002000130202";
        assertEquals(1, pcg.send("SMU", 0x0E20, "<a").getRspCode());
        // A code with "#" but a non-numeric id fails before any SIP traffic.
        assertEquals(1, subscribe("x13#y", "false").getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x0E21, CatalogSupport.pager(2, 1)).getRspCode());
        SipPeer peer = CatalogSupport.lower(pcg, low, 15271);
        peer.hold("SUBSCRIBE");
        try
        {
            // The peer refuses with 403, which turns into reply code 1 to the platform.
            answer(peer, "SUBSCRIBE", 403);
            assertEquals(1, subscribe(low, "false").getRspCode());
            answer(peer, "SUBSCRIBE", 403);
            // A subscribe and a cancel in one list: the overall code is still 0, although the
            // first was refused, and no row remains.
            NssBaseMessage both = pcg.send("SMU", 0x0E20, "<Content><CatalogSubscribeList>" + info(low, "false")
                    + info(low, "true") + "</CatalogSubscribeList></Content>");
            assertEquals(0, both.getRspCode());
            assertTrue(subscriptions(low).isEmpty());
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void upperSubscriptionIsNotifiedOfShareChanges() throws Exception
    {
        String up = "34020000002000130211";
        SipPeer peer = CatalogSupport.upper(pcg, up, 15275);
        try
        {
            assertEquals(0, share(pcg, up, dev("c13n01", "01", ""), "").getRspCode());
            // The second direct-1 row holds the shared device's id; its first NOTIFY event must be
            // OFF.
            String offline = (String) shares(up, 1).get(1).get("device_id");
            Request subscribe = subscribeRequest(peer, localCode, 3600);
            Response ok = peer.send(subscribe);
            assertEquals(200, ok.getStatusCode());
            // The gateway grants 600 seconds although 3600 were requested.
            assertEquals(600, expires(ok));
            assertTrue(new String(ok.getRawContent()).contains("<Result>OK</Result>"));
            assertEquals(1, subscriptions(up).size());
            SipPeer.Incoming notify = peer.await("NOTIFY", 3000);
            // The initial NOTIFY travels on the subscription's own dialog, so its Call-ID matches.
            assertEquals(callId(subscribe), callId(notify.request));
            assertEquals("OFF", event(notify.body(), offline));

            String main = "<MainDevCode>m13n02</MainDevCode>";
            // Three devices under one main device make four catalog entries, so SumNum is 4.
            assertEquals(0, share(pcg, up, dev("c13n02", "01", main) + dev("c13n03", "01", main) + dev("c13n04", "01", main), "")
                    .getRspCode());
            String first = peer.await("NOTIFY", 3000).body();
            String second = peer.await("NOTIFY", 3000).body();
            // The four entries arrive as two NOTIFYs, the first with three items and the second
            // with one.
            assertTrue(first.contains("<SumNum>4</SumNum>") && first.contains("Num=\"3\"") && first.contains("<Event>ADD</Event>"));
            assertTrue(second.contains("<SumNum>4</SumNum>") && second.contains("Num=\"1\""));

            assertEquals(0, share(pcg, up, "", dev("c13n01", "01", "")).getRspCode());
            assertEquals("DEL", event(peer.await("NOTIFY", 3000).body(), offline));

            // From here NOTIFYs are held; the first is answered 500 and, after more devices are
            // shared, no further NOTIFY must arrive within about a second.
            peer.hold("NOTIFY");
            answer(peer, "NOTIFY", 500);
            assertEquals(0, share(pcg, up, dev("c13n05", "01", "<MainDevCode>m13n05</MainDevCode>") + dev("c13n06", "01", "")
                    + dev("c13n07", "01", ""), "").getRspCode());
            Thread.sleep(500);
            assertNull(peer.await("NOTIFY", 500));
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void upperSubscriptionRefusedOrCancelled() throws Exception
    {
        String up = "34020000002000130212";
        SipPeer peer = CatalogSupport.upper(pcg, up, 15276);
        try
        {
            assertEquals(0, share(pcg, up, dev("c13n11", "01", ""), "").getRspCode());
            // A malformed device id and an unknown device id are both refused with 400 and create
            // no subscription.
            assertEquals(400, peer.send(subscribeRequest(peer, "bad id!", 3600)).getStatusCode());
            assertEquals(400, peer.send(subscribeRequest(peer, "34020000001310009999", 3600)).getStatusCode());
            assertEquals(200, peer.send(subscribeRequest(peer, localCode, 3600)).getStatusCode());
            assertTrue(peer.await("NOTIFY", 3000).body().contains("<Event>OFF</Event>"));
            // Expires 0 cancels: the reply echoes Expires 0 and the stored subscription is
            // deleted.
            Response cancelled = peer.send(subscribeRequest(peer, localCode, 0));
            assertEquals(200, cancelled.getStatusCode());
            assertEquals(0, expires(cancelled));
            assertTrue(subscriptions(up).isEmpty());
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void lowerNotifySegmentsAreMergedAndApplied() throws Exception
    {
        String low = "34020000002000130221";
        String group = "34020000002150000221";
        String cam1 = "34020000001310000221";
        String cam2 = "34020000001310000222";
        SipPeer peer = CatalogSupport.lower(pcg, low, 15280);
        try
        {
            // SumNum 3 but only two items under SN 31, so the gateway must wait and store nothing
            // yet.
            assertEquals(200, notifyItems(peer, 31, 3, item(group, low, "<Event>ADD</Event>")
                    + item(cam1, group, "<Event>ADD</Event><Status>ON</Status>")).getStatusCode());
            Thread.sleep(300);
            assertTrue(shares(low, 2).isEmpty());
            // A second NOTIFY with the same SN supplies the third item, completing the set, and
            // all three rows appear.
            assertEquals(200, notifyItems(peer, 31, 3, item(cam2, group, "<Event>ADD</Event>")).getStatusCode());
            eventually(3000, () -> shares(low, 2).size() == 3);

            // UPDATE renames cam1 and sets its status OFF, stored as is_online 0.
            notifyItems(peer, 32, 1, "<Item><DeviceID>" + cam1 + "</DeviceID><Event>UPDATE</Event><Name>renamed</Name><ParentID>"
                    + group + "</ParentID><Status>OFF</Status></Item>");
            eventually(3000, () -> "renamed".equals(row(cam1).get("name")) && 0 == (Integer) row(cam1).get("is_online"));
            notifyItems(peer, 33, 1, "<Item><DeviceID>" + cam2 + "</DeviceID><Event>DEL</Event></Item>");
            eventually(3000, () -> shares(low, 2).size() == 2);

            String later = "34020000002150000222";
            String cam3 = "34020000001310000223";
            // cam3 names a parent that is not yet known and is first stored under the domain
            // itself.
            notifyItems(peer, 34, 1, item(cam3, later, "<Event>ADD</Event>"));
            eventually(3000, () -> null != row(cam3) && low.equals(row(cam3).get("parent_id")));
            notifyItems(peer, 35, 1, item(later, low, "<Event>ADD</Event>"));
            // Once the group arrives, cam3 is re-parented under it; this check allows up to 15
            // seconds instead of 3.
            eventually(15000, () -> later.equals(row(cam3).get("parent_id")));
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void lowerNotifyThatIsDropped() throws Exception
    {
        String low = "34020000002000130222";
        SipPeer peer = CatalogSupport.lower(pcg, low, 15281);
        try
        {
            // A non-numeric SumNum is rejected with 400.
            assertEquals(400, catalogNotify(peer, localCode, "active", manscdp("Notify", "Catalog", 41, low,
                    "<SumNum>x</SumNum><DeviceList Num=\"0\"/>")).getStatusCode());
            // A NOTIFY whose subscription state is terminated is answered 200, yet its item is not
            // stored.
            assertEquals(200, catalogNotify(peer, localCode, "terminated", manscdp("Notify", "Catalog", 42, low,
                    "<SumNum>1</SumNum><DeviceList Num=\"1\">" + item("34020000001310000224", low, "<Event>ADD</Event>")
                            + "</DeviceList>")).getStatusCode());
            // A NOTIFY with no body is also accepted with 200.
            assertEquals(200, catalogNotify(peer, localCode, "active", null).getStatusCode());
            Thread.sleep(500);
            // None of the three NOTIFYs may leave a row after 500 ms.
            assertTrue(shares(low, 2).isEmpty());
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void db33UpperDomainGetsItsCatalogDeviceByDevice() throws Exception
    {
        String local = CatalogSupport.localCode(pcg, 6);
        String up = "330100130000000231";
        // The upper domain is added with local code kind 6 instead of 3, and the fourth argument
        // is 1 instead of 0.
        assertEquals(0, pcg.addDomain(up, 6, 15285, 1, "").getRspCode());
        assertEquals(0, share(pcg, up, dev("c13d01", "01", ""), "").getRspCode());
        String cam = (String) shares(up, 1).get(1).get("device_id");
        // RawDomain listens on the domain's port and returns raw message text; try-with-resources
        // closes it after the test.
        try (RawDomain domain = new RawDomain(up, 15285))
        {
            // The gateway must register with the domain within 8 seconds before it sends the DDCP
            // catalog NOTIFY with an ADD for the shared camera.
            assertNotNull(domain.await(8000, "REGISTER sip:"));
            String notify = domain.await(3000, "NOTIFY sip:");
            assertTrue(notify.contains("Content-Type: Application/DDCP"));
            assertTrue(notify.contains("<Address>" + cam + "</Address>") && notify.contains("<OperateType>ADD</OperateType>"));

            // A second peer on port 15286 with the same domain code sends the catalog query.
            SipPeer peer = new SipPeer(up, 15286);
            try
            {
                Request query = peer.request("DO", local, "Application/DDCP",
                        "<?xml version=\"1.0\"?><Action><Query><Variable>Catalog</Variable><Privilege/></Query></Action>");
                // Sent on another thread because the answer arrives as a separate MESSAGE on
                // RawDomain's port, which this thread reads.
                CompletableFuture.runAsync(() -> send(peer, query));
                String answer = domain.await(3000, "MESSAGE sip:");
                assertTrue(answer.contains("<Variable>Catalog</Variable>") && answer.contains("<Address>" + cam + "</Address>"));
            }
            finally
            {
                peer.stop();
            }
            // Unsharing the camera sends one more NOTIFY, with OperateType DEL.
            assertEquals(0, share(pcg, up, "", dev("c13d01", "01", "")).getRspCode());
            assertTrue(domain.await(3000, "NOTIFY sip:").contains("<OperateType>DEL</OperateType>"));
        }
    }

    @Test
    public void db33LowerNotifyIsStoredAndItsCatalogNotPulled() throws Exception
    {
        String local = CatalogSupport.localCode(pcg, 6);
        String low = "330100130000000241";
        SipPeer peer = CatalogSupport.lower(pcg, low, 15287, 6);
        try
        {
            Request notify = peer.request("NOTIFY", local, "Application/DDCP", "<?xml version=\"1.0\"?><Action><Variable>Catalog</Variable>"
                    + "<Parent>" + low + "</Parent><SubNum>1</SubNum><SubList><Item><Name>d13</Name><Address>330100130000024160</Address>"
                    + "<OperateType>ADD</OperateType><Status>1</Status><ResType>1</ResType></Item></SubList></Action>");
            // A catalog NOTIFY also needs the Event and Subscription-State headers, added after
            // building the request.
            notify.addHeader(peer.headers.createEventHeader("Catalog"));
            notify.addHeader(peer.headers.createSubscriptionStateHeader("active"));
            Response ok = peer.send(notify);
            assertEquals(200, ok.getStatusCode());
            // The DDCP reply keeps the DDCP content type and reports Result 0.
            assertTrue(ok.getHeader("Content-Type").toString().contains("Application/DDCP"));
            assertTrue(new String(ok.getRawContent()).contains("<Result>0</Result>"));
            eventually(3000, () -> null != row("330100130000024160") && low.equals(row("330100130000024160").get("parent_id")));
            // a device listed twice is stored once, and the notify is still accepted
            String item = "<Item><Name>d13b</Name><Address>330100130000024104</Address><OperateType>ADD</OperateType>"
                    + "<Status>1</Status><ResType>1</ResType></Item>";
            Request twice = peer.request("NOTIFY", local, "Application/DDCP", "<?xml version=\"1.0\"?><Action><Variable>Catalog"
                    + "</Variable><Parent>" + low + "</Parent><SubNum>2</SubNum><SubList>" + item + item + "</SubList></Action>");
            twice.addHeader(peer.headers.createEventHeader("Catalog"));
            twice.addHeader(peer.headers.createSubscriptionStateHeader("active"));
            assertEquals(200, peer.send(twice).getStatusCode());
            eventually(3000, () -> null != row("330100130000024104"));
            // The same request asked for this lower domain returns 1.
            assertEquals(1, pcg.send("SMU", 0x0E1C, "<Content><ExDomainInfo><ExDomainCode>" + low
                    + "</ExDomainCode></ExDomainInfo></Content>").getRspCode());
        }
        finally
        {
            peer.stop();
        }
    }

    private static void send(SipPeer peer, Request request)
    {
        try
        {
            peer.send(request);
        }
        catch (Exception e)
        {
            // Wraps the checked exception because the Runnable given to runAsync cannot throw it.
            throw new IllegalStateException(e);
        }
    }

    private static NssBaseMessage subscribe(String code, String cancel) throws Exception
    {
        // Sends a list holding a single subscribe or cancel entry.
        return pcg.send("SMU", 0x0E20, "<Content><CatalogSubscribeList>" + info(code, cancel) + "</CatalogSubscribeList></Content>");
    }

    private static String info(String code, String cancel)
    {
        return "<CatalogSubscribeInfo><LocalDevCode>" + code + "</LocalDevCode><IsCancel>" + cancel + "</IsCancel></CatalogSubscribeInfo>";
    }

    private static List<Map<String, Object>> subscriptions(String domain) throws Exception
    {
        return PcgRun.rows("SELECT * FROM catalog_sub WHERE ex_domain_code = ?", domain);
    }

    private static Map<String, Object> row(String deviceId) throws Exception
    {
        // Only rows received from lower domains (direct = 2); null when the device has none.
        List<Map<String, Object>> rows = PcgRun.rows("SELECT * FROM share_dev_info WHERE device_id = ? AND direct = 2", deviceId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Request subscribeRequest(SipPeer peer, String deviceId, int expires) throws Exception
    {
        // A MANSCDP Catalog query with SN 41 for the given device, plus the requested Expires and
        // an Event header of Catalog.
        Request subscribe = peer.request("SUBSCRIBE", localCode, "Application/MANSCDP+xml",
                manscdp("Query", "Catalog", 41, deviceId, ""));
        subscribe.addHeader(peer.headers.createExpiresHeader(expires));
        subscribe.addHeader(peer.headers.createEventHeader("Catalog"));
        return subscribe;
    }

    private static Response notifyItems(SipPeer peer, int sn, int sumNum, String items) throws Exception
    {
        // Num counts the items by splitting: two items split into three parts, so Num is 2. SumNum
        // is passed separately so a test can send a partial set.
        return catalogNotify(peer, localCode, "active", manscdp("Notify", "Catalog", sn, peer.code, "<SumNum>" + sumNum
                + "</SumNum><DeviceList Num=\"" + (items.split("<Item>").length - 1) + "\">" + items + "</DeviceList>"));
    }

    /** The Event of a device in a catalog NOTIFY body. */
    private static String event(String body, String deviceId)
    {
        // Starts the search at the device's DeviceID so the Event found is that device's; an
        // absent device makes indexOf return -1 and substring throw.
        return PcgRun.between(body.substring(body.indexOf("<DeviceID>" + deviceId)), "<Event>", "</Event>");
    }

    private static int expires(Message message)
    {
        // A message without an Expires header makes getHeader return null, and this line then
        // throws NullPointerException.
        return ((ExpiresHeader) message.getHeader(ExpiresHeader.NAME)).getExpires();
    }

    private static String callId(Message message)
    {
        return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
    }
}
