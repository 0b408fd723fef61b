package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javax.sip.header.ExpiresHeader;
import javax.sip.header.Header;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Shared steps of the catalog program tests (J18-J26): the local GB/T 28181 domain code, upper
 * domains the PCG registers to, lower domains that register to the PCG, and message bodies.
 */
final class CatalogSupport
{
    /** The local domain of the platform peer stand-in (its domain route reply). */
    static final String SMU_DOMAIN = "8a9b3c4d5e6f47a8b9c0d1e2f3a4b5c6";

    private CatalogSupport()
    {
    }

    /**
     * The local domain code of a protocol (3 GB/T 28181, 6 DB33), configured through 0x0E15 with
     * ours if no other test did it first (it cannot change while domains of that protocol exist).
     */
    static String localCode(PcgRun pcg, int protocol) throws Exception
    {
        String code = (String) PcgRun.rows("SELECT conn_domain_code FROM domain_protocol_info WHERE potocol_type = ?",
                protocol).get(0).get("conn_domain_code");
        if (null == code)
        {
            code = 6 == protocol ? "330100130000000000" : "34020000002000130000";
            assertEquals(0, pcg.send("SMU", 0x0E15, "<Content><ExDomainProtocolList><ExDomainProtocolInfo><ProtocolType>"
                    + protocol + "</ProtocolType><ExDomainCode>" + code + "</ExDomainCode></ExDomainProtocolInfo>"
                    + "</ExDomainProtocolList></Content>").getRspCode());
        }
        return code;
    }

    /** An upper domain: added with needRegister 1, the PCG's REGISTER answered 200. */
    static SipPeer upper(PcgRun pcg, String code, int port) throws Exception
    {
        SipPeer peer = new SipPeer(code, port);
        assertEquals(0, pcg.addDomain(code, 3, port, 1, "").getRspCode());
        assertNotNull(peer.await("REGISTER", 5000));
        Thread.sleep(300);
        return peer;
    }

    /** A lower domain: added with needRegister 0, then registered to the PCG with MD5 digest. */
    static SipPeer lower(PcgRun pcg, String code, int port) throws Exception
    {
        return lower(pcg, code, port, 3);
    }

    static SipPeer lower(PcgRun pcg, String code, int port, int protocol) throws Exception
    {
        SipPeer peer = new SipPeer(code, port);
        assertEquals(0, pcg.addDomain(code, protocol, port, 0, "").getRspCode());
        PcgRun.registerToPcg(peer);
        Thread.sleep(300);
        return peer;
    }

    /**
     * Answers the next request of a held method: 200 with the request's Expires (JAIN-SIP wants
     * it on a 2xx to SUBSCRIBE), or the given error status.
     */
    static CompletableFuture<SipPeer.Incoming> answer(SipPeer peer, String method, int status)
    {
        return CompletableFuture.supplyAsync(() ->
        {
            try
            {
                SipPeer.Incoming in = peer.await(method, 5000);
                if (Response.OK != status)
                {
                    in.respond(status, null, null);
                    return in;
                }
                Response ok = peer.messages.createResponse(Response.OK, in.request);
                if (null != in.request.getHeader(ExpiresHeader.NAME))
                {
                    ok.addHeader((Header) in.request.getHeader(ExpiresHeader.NAME).clone());
                }
                in.transaction.sendResponse(ok);
                return in;
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits up to timeoutMs for a condition on the program's state. */
    static void eventually(long timeoutMs, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            Thread.sleep(100);
        }
    }

    /** A catalog NOTIFY from a domain to the PCG (J25); returns the final response. */
    static Response catalogNotify(SipPeer peer, String toUser, String state, String body) throws Exception
    {
        Request notify = peer.request("NOTIFY", toUser, "Application/MANSCDP+xml", body);
        notify.addHeader(peer.headers.createEventHeader("Catalog"));
        notify.addHeader(peer.headers.createSubscriptionStateHeader(state));
        return peer.send(notify);
    }

    /** A local camera/group of the platform for a 0x0E17 list. */
    static String dev(String origin, String type, String extra)
    {
        return "<ShareDevInfo><DeviceType>" + type + "</DeviceType><Name>n" + origin + "</Name><OriginDevCode>" + origin
                + "</OriginDevCode><OriginDomainCode>" + SMU_DOMAIN + "</OriginDomainCode>" + extra + "</ShareDevInfo>";
    }

    /** Shares (add) and unshares (del) devices to a domain (J18, 0x0E17). */
    static NssBaseMessage share(PcgRun pcg, String domain, String add, String del) throws Exception
    {
        return pcg.send("SMU", 0x0E17, "<Content><ExDomainInfo><ExDomainCode>" + domain
                + "</ExDomainCode></ExDomainInfo><DevType>01,99</DevType><AddShareDevList>" + add
                + "</AddShareDevList><DelShareDevList>" + del + "</DelShareDevList></Content>");
    }

    /** A MANSCDP body. */
    static String manscdp(String root, String cmd, int sn, String deviceId, String extra)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><CmdType>" + cmd + "</CmdType><SN>" + sn
                + "</SN><DeviceID>" + deviceId + "</DeviceID>" + extra + "</" + root + ">";
    }

    /** A catalog item of a Response/Notify DeviceList. */
    static String item(String deviceId, String parent, String extra)
    {
        return "<Item><DeviceID>" + deviceId + "</DeviceID><Name>n" + deviceId.substring(14) + "</Name><ParentID>" + parent
                + "</ParentID>" + extra + "</Item>";
    }

    /** Paged list request (PagerUtil form). */
    static String pager(int from, int to, String... fieldValues)
    {
        StringBuilder cond = new StringBuilder();
        for (int i = 0; i < fieldValues.length; i += 2)
        {
            cond.append("<QueryField><Field>").append(fieldValues[i]).append("</Field><Value>").append(fieldValues[i + 1])
                    .append("</Value><QueryType>EXACT</QueryType></QueryField>");
        }
        return "<Content><PageInfo><FromIndex>" + from + "</FromIndex><ToIndex>" + to + "</ToIndex><QueryCond>" + cond
                + "</QueryCond></PageInfo></Content>";
    }

    static List<Map<String, Object>> shares(String domain, int direct) throws Exception
    {
        return PcgRun.rows("SELECT * FROM share_dev_info WHERE ex_domain_code = ? AND direct = ? ORDER BY id", domain, direct);
    }
}
