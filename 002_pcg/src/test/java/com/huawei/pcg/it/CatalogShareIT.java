/*
 * Integration tests that drive a running gateway through PcgRun: a test registers an upper domain
 * with addDomain, shares or unshares devices to it through CatalogSupport.share, then checks the
 * reply and the rows in share_dev_info and extern_domain_info. The lookup tests work on a lower
 * domain whose group and two cameras arrive through a catalog NOTIFY. receiveGroupWithTwoCameras
 * sets that domain up once and returns the "#" plus domain id suffix that is appended to every
 * received code. Each test has its own domain code and SIP port, so the rows a test counts belong
 * to it alone. start must run first, since every test and helper uses the static pcg.
 */
package com.huawei.pcg.it;

import static com.huawei.pcg.it.CatalogSupport.dev;
import static com.huawei.pcg.it.CatalogSupport.pager;
import static com.huawei.pcg.it.CatalogSupport.share;
import static com.huawei.pcg.it.CatalogSupport.shares;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sharing local devices to external domains and the platform's lookups on shares (J18-J20).
 */
public class CatalogShareIT
{
    /** A lower domain whose group and two cameras the lookups of J20 work on. */
    private static final String LOW = "34020000002000130011";

    /**
     * Group announced under LOW in the setup NOTIFY; CAM1 (status ON) and CAM2 (status OFF) are
     * announced under this group, which gives the lookups one online and one offline camera.
     */
    private static final String GROUP = "34020000002150000013";

    private static final String CAM1 = "34020000001310000013";

    private static final String CAM2 = "34020000001310000014";

    /**
     * Set once in start and shared by all tests and by the static helper
     * receiveGroupWithTwoCameras.
     */
    private static PcgRun pcg;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        CatalogSupport.localCode(pcg, 3);
    }

    @Test
    public void reshareKeepsTheDeviceId() throws Exception
    {
        String up = "34020000002000130001";
        assertEquals(0, pcg.addDomain(up, 3, 15250, 0, "").getRspCode());
        String main = "<MainDevCode>m13s01</MainDevCode>";
        // Both devices name the same main device; the second argument of share, empty here, is the
        // list of devices to remove.
        NssBaseMessage rsp = share(pcg, up, dev("c13s01", "01", main) + dev("c13s02", "01", main), "");
        // The mask keeps the low 16 bits of the message type before comparing it with the expected
        // reply type.
        assertEquals(0x9E17, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        String id = deviceId(up, "c13s01");
        assertEquals(20, id.length());
        // The assigned id must be 20 characters long with "131" at positions 10 to 12 (substring
        // end index 13 is exclusive).
        assertEquals("131", id.substring(10, 13));
        // Two devices under one main device are expected to give three share rows for this domain.
        assertEquals(3, shares(up, 1).size());

        // Passing the device only in the remove list deletes its share row, so deviceId returns
        // null next.
        assertEquals(0, share(pcg, up, "", dev("c13s01", "01", "")).getRspCode());
        assertEquals(null, deviceId(up, "c13s01"));
        assertEquals(0, share(pcg, up, dev("c13s01", "01", main), "").getRspCode());
        // Re-sharing after removal must hand back the identical id, so ids stay stable across
        // remove and re-add.
        assertEquals(id, deviceId(up, "c13s01"));
    }

    @Test
    public void shareRejectsItemsWithTheirErrorCodes() throws Exception
    {
        String up = "34020000002000130002";
        assertEquals(0, pcg.addDomain(up, 3, 15251, 0, "").getRspCode());
        assertEquals(0, share(pcg, up, dev("c13s11", "01", ""), "").getRspCode());
        // The id already assigned to c13s11; c13s14 below asks for it explicitly to make the share
        // conflict.
        String taken = deviceId(up, "c13s11");
        // Appended after "#" below to build an origin code that points at this very domain.
        Object domainId = PcgRun.rows("SELECT id FROM extern_domain_info WHERE ex_domain_code = ?", up).get(0).get("id");

        assertEquals(279139001, pcg.send("SMU", 0x0E17, "").getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x0E17, "<Content>").getRspCode());
        // The upper domain code was never added, so all three items (two to add, one to remove)
        // fail.
        NssBaseMessage rsp = share(pcg, "34020000002000139999", dev("c13s12", "01", "") + dev("c13s13", "01", ""),
                dev("c13s11", "01", ""));
        assertEquals(3, rsp.getRspCode());
        // Counts occurrences by splitting: a body with the code three times in its middle splits
        // into four parts, so length - 1 = 3.
        assertEquals(3, PcgRun.body(rsp).split("112045").length - 1);

        // Six faulty items: one without an origin code, a requested id already taken, a code
        // carrying this domain's own id, a code carrying an unknown domain id, device type 07, and
        // removal of a device never shared.
        rsp = share(pcg, up, "<ShareDevInfo><DeviceType>01</DeviceType><Name>x</Name></ShareDevInfo>"
                + dev("c13s14", "01", "<DeviceID>" + taken + "</DeviceID>")
                + dev("c13s15#" + domainId, "01", "")
                + dev("c13s16#99999", "01", "")
                + dev("c13s17", "07", ""), dev("c13s18", "01", ""));
        // The response code equals the number of rejected items here, 6.
        assertEquals(6, rsp.getRspCode());
        Map<String, String> errors = errors(PcgRun.body(rsp));
        assertEquals("112038", errors.get("c13s14"));
        assertEquals("112039", errors.get("c13s15#" + domainId));
        assertEquals("112040", errors.get("c13s16#99999"));
        assertEquals("112025", errors.get("c13s17"));
        assertEquals("112041", errors.get("c13s18"));
        // The item without an origin code has no DevCode to key it by, so its code is only
        // searched for in the body.
        assertTrue(PcgRun.body(rsp).contains("112037"));
        // Still the two rows made by sharing c13s11, so no rejected item left a row behind.
        assertEquals(2, shares(up, 1).size());
    }

    @Test
    public void listAndExportShares() throws Exception
    {
        String up = "34020000002000130003";
        assertEquals(0, pcg.addDomain(up, 3, 15252, 0, "").getRspCode());
        assertEquals(0, share(pcg, up, dev("c13s21", "01", "") + dev("c13s22", "01", ""), "").getRspCode());
        // Page from 1 to 2 filtered by this domain and DIRECT 1; the total must be 3 while the
        // page holds only 2 entries.
        NssBaseMessage rsp = pcg.send("SMU", 0x0E18, pager(1, 2, "EXDOMAINCODE", up, "DIRECT", "1"));
        assertEquals(0x9E18, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        assertTrue(PcgRun.body(rsp).contains("<RealNum>3</RealNum>"));
        assertEquals(2, PcgRun.body(rsp).split("<ShareDevInfo>").length - 1);
        rsp = pcg.send("SMU", 0x0182, pager(1, 10, "EXDOMAINCODE", up, "DEVICETYPE", "01"));
        assertEquals(0x9182, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        assertTrue(PcgRun.body(rsp).contains("<RealNum>2</RealNum>"));
        // The device shared as c13s22 is expected to be listed under the camera name nc13s22.
        assertTrue(PcgRun.body(rsp).contains("<CameraName>nc13s22</CameraName>"));

        assertEquals(279139001, pcg.send("SMU", 0x0E18, "").getRspCode());
        // A page whose start lies past its end (2 to 1) is answered with a code of its own, as is
        // DIRECT 3 below.
        assertEquals(279139000, pcg.send("SMU", 0x0E18, pager(2, 1)).getRspCode());
        assertEquals(279140000, pcg.send("SMU", 0x0E18, pager(1, 2, "DIRECT", "3")).getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x0182, "").getRspCode());
        assertEquals(279139001, pcg.send("SMU", 0x0182, pager(0, 1)).getRspCode());
    }

    @Test
    public void lookupsOnReceivedDevices() throws Exception
    {
        String id = receiveGroupWithTwoCameras();
        // Each row holds the request type, the request body, the expected reply type and a
        // fragment the reply body must contain; every code sent carries the domain suffix except
        // the name search in 0x0274.
        String[][] lookups = {
            {"0x0E1B", "<Content><ShareDevInfo><OriginDevCode>" + CAM1 + id + "</OriginDevCode></ShareDevInfo></Content>",
                "0x9E1B", "<Protocol>3</Protocol>"},
            {"0x0E1F", "<Content><ChannelCode>" + CAM1 + id + "</ChannelCode></Content>", "0x9E1F", GROUP + id},
            {"0x0000", "<Content><ExDevCode>" + CAM1 + id + "</ExDevCode><ExDevGrpList>x," + GROUP + "</ExDevGrpList></Content>",
                "0x9000", "<Result>1</Result>"},
            {"0x0356", "<Content><UserDevList>" + group(GROUP + id) + "</UserDevList><CheckDevList><DevInfo><DevCode>" + CAM1 + id
                + "</DevCode></DevInfo></CheckDevList></Content>", "0x9356", "<HasPrivilege>1</HasPrivilege>"},
            {"0x0274", "<Content><DevType>01</DevType><PageInfo><FromIndex>1</FromIndex><ToIndex>10</ToIndex><QueryCond>"
                + "<QueryField><Field>DevName</Field><Value>n000013</Value><QueryType>EXACT</QueryType></QueryField></QueryCond>"
                + "</PageInfo></Content>", "0x9274", "<DeviceID>" + CAM1 + "</DeviceID>"},
            {"0x0275", "<Content><ExDomainCode>" + LOW + "</ExDomainCode><UserDevList>" + group(GROUP + id) + "</UserDevList></Content>",
                "0x9275", "<IPCOnlineNum>1</IPCOnlineNum><IPCTotalNum>2</IPCTotalNum>"},
            {"0x0112", "<Content><CameraCode>" + CAM1 + id + "</CameraCode></Content>", "0x9112", "<ParentCode>" + GROUP},
            {"0x2102", devList(CAM1 + id), "0xB102", "<DevName>n000013</DevName>"},
            {"0x2105", devList(CAM2 + id), "0xB104", "<IsOnline>OFF</IsOnline>"},
            {"0x0C60", "<Content><DevCode>" + CAM1 + id + "</DevCode></Content>", "0x9C60", "<DeviceID>" + CAM1 + "</DeviceID>"}};
        // Integer.decode reads the "0x" strings as hex; lookup[0] is the assertion message, so a
        // failure names the request type.
        for (String[] lookup : lookups)
        {
            NssBaseMessage rsp = pcg.send("SMU", Integer.decode(lookup[0]), lookup[1]);
            // The expected reply type differs by request; 0x2105, for instance, is answered with
            // 0xB104.
            assertEquals(lookup[0], Integer.decode(lookup[2]).intValue(), rsp.getNssHeader().getMsgType() & 0xFFFF);
            assertEquals(lookup[0], 0, rsp.getRspCode());
            assertTrue(lookup[0] + PcgRun.body(rsp), PcgRun.body(rsp).contains(lookup[3]));
        }
    }

    @Test
    public void lookupsRejectBadRequests() throws Exception
    {
        String id = receiveGroupWithTwoCameras();
        // Empty bodies, unclosed tags, an empty Content, a code without "#", an empty UserDevList,
        // a page from 2 to 1 and a missing UserDevList must all give 279139001.
        String[][] cases = {
            {"0x0E1B", ""}, {"0x0E1F", ""}, {"0x0000", ""}, {"0x0356", ""}, {"0x0274", ""}, {"0x0275", ""}, {"0x0112", ""},
            {"0x2102", ""}, {"0x2105", ""}, {"0x2102", "<a"}, {"0x2105", "<Content/>"},
            {"0x0112", "<Content><CameraCode>x13</CameraCode></Content>"},
            {"0x0E1F", "<a"}, {"0x0000", "<a"}, {"0x0356", "<a"}, {"0x0274", "<a"}, {"0x0275", "<a"}, {"0x0112", "<a"},
            {"0x0356", "<Content><UserDevList/></Content>"},
            {"0x0274", "<Content><DevType>01</DevType><PageInfo><FromIndex>2</FromIndex><ToIndex>1</ToIndex></PageInfo></Content>"},
            {"0x0275", "<Content><ExDomainCode>" + LOW + "</ExDomainCode></Content>"}};
        for (String[] bad : cases)
        {
            assertEquals(bad[0] + " " + bad[1], 279139001, pcg.send("SMU", Integer.decode(bad[0]), bad[1]).getRspCode());
        }
        // Well-formed, but the device code before the suffix is unknown, so the reply code is 1
        // instead.
        String unknown = "<Content><ShareDevInfo><OriginDevCode>x13" + id + "</OriginDevCode></ShareDevInfo></Content>";
        assertEquals(1, pcg.send("SMU", 0x0E1B, unknown).getRspCode());
        assertEquals("", PcgRun.body(pcg.send("SMU", 0x0E1F, "<Content><ChannelCode/></Content>")));
        // An unknown camera gives the same code whether the suffix names this domain or the
        // unknown id 99999.
        assertEquals(279139018, pcg.send("SMU", 0x0112, "<Content><CameraCode>x13" + id + "</CameraCode></Content>").getRspCode());
        assertEquals(279139018, pcg.send("SMU", 0x0112, "<Content><CameraCode>x13#99999</CameraCode></Content>").getRspCode());
        assertEquals(1, pcg.send("SMU", 0x2102, devList("x13" + id)).getRspCode());
        assertEquals(1, pcg.send("SMU", 0x2105, devList("x13" + id)).getRspCode());
        assertEquals(1, pcg.send("SMU", 0x0C60, "<a").getRspCode());
        // send returns null when no reply comes within 1000 ms, so neither of these 0x0C60
        // requests is answered.
        assertNull(pcg.peer.send("SMU", (short) 0x0C60, "", 1000));
        assertNull(pcg.peer.send("SMU", (short) 0x0C60, "<Content><DevCode>x13" + id + "</DevCode></Content>", 1000));
    }

    /**
     * A lower domain (once) with a group and two cameras under it, received by catalog NOTIFY;
     * returns "#" and the domain's id, the suffix of their local codes.
     */
    private static synchronized String receiveGroupWithTwoCameras() throws Exception
    {
        // Only the first caller sends the NOTIFY; the method is synchronized so that two callers
        // cannot both see an empty table and set up the domain twice.
        if (shares(LOW, 2).isEmpty())
        {
            SipPeer peer = CatalogSupport.lower(pcg, LOW, 15253);
            try
            {
                // Three catalog items in one NOTIFY: the group under LOW, then the cameras under
                // the group with statuses ON and OFF.
                assertEquals(200, CatalogSupport.catalogNotify(peer, CatalogSupport.localCode(pcg, 3), "active", CatalogSupport.manscdp(
                        "Notify", "Catalog", 1, LOW, "<SumNum>3</SumNum><DeviceList Num=\"3\">"
                                + CatalogSupport.item(GROUP, LOW, "<Event>ADD</Event>")
                                + CatalogSupport.item(CAM1, GROUP, "<Event>ADD</Event><Status>ON</Status>")
                                + CatalogSupport.item(CAM2, GROUP, "<Event>ADD</Event><Status>OFF</Status>")
                                + "</DeviceList>")).getStatusCode());
                // The rows are stored after the 200 reply, so this polls for up to 5000 ms until
                // all three received rows exist.
                CatalogSupport.eventually(5000, () -> shares(LOW, 2).size() == 3);
            }
            finally
            {
                // Stopped even when an assertion fails, so the port is released.
                peer.stop();
            }
        }
        // The stored domain's row id forms the suffix, e.g. id 7 gives "#7"; a missing domain row
        // throws IndexOutOfBoundsException here.
        return "#" + PcgRun.rows("SELECT id FROM extern_domain_info WHERE ex_domain_code = ?", LOW).get(0).get("id");
    }

    private static String group(String code)
    {
        // A user device entry that names a whole group (IsTotalGroup 1).
        return "<DevInfo><DevGroupCode>" + code + "</DevGroupCode><IsTotalGroup>1</IsTotalGroup></DevInfo>";
    }

    private static String devList(String code)
    {
        return "<Content><DevList><DevInfo><DevCode>" + code + "</DevCode></DevInfo></DevList></Content>";
    }

    private static String deviceId(String domain, String origin) throws Exception
    {
        List<Map<String, Object>> rows = PcgRun.rows(
                "SELECT device_id FROM share_dev_info WHERE ex_domain_code = ? AND origin_dev_code = ?", domain, origin);
        // Null when the device is not shared to that domain; with several rows the first one wins.
        return rows.isEmpty() ? null : (String) rows.get(0).get("device_id");
    }

    private static Map<String, String> errors(String body)
    {
        Map<String, String> errors = new HashMap<>();
        // Pairs each DevCode with the nearest DevErrorCode after it; the lazy .*? stops at the
        // first match and, without DOTALL, both tags must be on one line.
        Matcher m = Pattern.compile("<DevCode>([^<]*)</DevCode>.*?<DevErrorCode>([^<]*)</DevErrorCode>").matcher(body);
        while (m.find())
        {
            // A DevCode that occurs twice keeps the code of its last occurrence.
            errors.put(m.group(1), m.group(2));
        }
        return errors;
    }
}
