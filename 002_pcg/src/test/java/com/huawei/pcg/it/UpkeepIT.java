/*
 * Integration test that the PCG's periodic task corrects a device's parent when the device was
 * reported before its parent. A peer on port 15609 is added as a domain and waits for the PCG's
 * REGISTER. It then sends two Catalog NOTIFYs: a camera whose parent is a group, then the group
 * whose parent is the domain itself. After the first, the camera's row holds the domain code as
 * parent; the test then polls until that becomes the group. The class teardown sends the PCG one
 * more message naming the domain.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Map;

import javax.sip.message.Request;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Periodic data upkeep (J60): the task that sets the parent of a device that arrived before it.
 */
public class UpkeepIT
{
    /**
     * Used as the peer's From user, as the Notify DeviceID and as the ex_domain_code filter in
     * parentOf.
     */
    private static final String CODE = "34020000002000180009";

    private static PcgRun pcg;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        pcg.send("SMU", 0x0E14, "<Content><ExDomainInfo><ExDomainCode>" + CODE + "</ExDomainCode></ExDomainInfo></Content>");
    }

    /**
     * Builds a one-item ADD catalog; sn fills the SN element, deviceId and parentId fill the item.
     */
    private static String catalog(int sn, String deviceId, String parentId)
    {
        return "<?xml version=\"1.0\"?><Notify><CmdType>Catalog</CmdType><SN>" + sn + "</SN><DeviceID>" + CODE
                + "</DeviceID><SumNum>1</SumNum><DeviceList Num=\"1\"><Item><DeviceID>" + deviceId + "</DeviceID>"
                + "<Event>ADD</Event><Name>j18late</Name><ParentID>" + parentId + "</ParentID><Status>ON</Status>"
                + "</Item></DeviceList></Notify>";
    }

    /**
     * Returns an empty list until the PCG has stored the device for this domain.
     */
    private static List<Map<String, Object>> parentOf(String deviceId) throws Exception
    {
        return PcgRun.rows("SELECT parent_id FROM share_dev_info WHERE ex_domain_code = ? AND device_id = ? AND direct = 2",
                CODE, deviceId);
    }

    @Test
    public void aDeviceThatCameBeforeItsParentGetsItWhenTheParentArrives() throws Exception
    {
        SipPeer lower = new SipPeer(CODE, 15609);
        try
        {
            assertEquals(0, pcg.addDomain(CODE, 3, lower.port, 1, "").getRspCode());
            // The PCG registers to the new domain; the peer answers that REGISTER with 200
            // automatically.
            assertNotNull(lower.await("REGISTER", 10000));
            Thread.sleep(500);
            String camera = "34020000001318000009";
            String group = "34020000002158000009";
            // Order matters: the camera (SN 61) is sent before its parent group (SN 62), so the
            // group is unknown when the camera is stored.
            for (String[] item : new String[][] {{"61", camera, group}, {"62", group, CODE}})
            {
                Request notify = lower.request("NOTIFY", PcgRun.LOCAL_CODE, "Application/MANSCDP+xml",
                        catalog(Integer.parseInt(item[0]), item[1], item[2]));
                // request() adds no Event or Subscription-State header, so both are added here.
                notify.addHeader(lower.headers.createHeader("Event", "presence"));
                notify.addHeader(lower.headers.createHeader("Subscription-State", "active"));
                assertEquals(200, lower.send(notify).getStatusCode());
                // Polls up to 50 × 100 ms = 5 s for the device row to appear.
                for (int i = 0; i < 50 && parentOf(item[1]).isEmpty(); i++)
                {
                    Thread.sleep(100);
                }
                if (camera.equals(item[1]))
                {
                    // stored under the domain until its parent is known
                    assertEquals(CODE, parentOf(camera).get(0).get("parent_id"));
                }
            }
            // the task looks every 10 s
            for (int i = 0; i < 150 && CODE.equals(parentOf(camera).get(0).get("parent_id")); i++)
            {
                Thread.sleep(100);
            }
            assertEquals(group, parentOf(camera).get(0).get("parent_id"));
        }
        finally
        {
            // Stops the peer so that its port and stack are released even when an assertion fails.
            lower.stop();
        }
    }
}
