package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.milestone.MilestoneServer;
import stub.milestone.MilestoneServer.Camera;
import stub.milestone.MilestoneServer.Recording;

/**
 * External domains of protocol type 5 against the Milestone VMS stand-in: the add with its SOAP
 * login token (J09) and the catalog pull (J21), which the licence server's refusal leaves empty.
 */
public class MilestoneIT
{
    /** The add codes a type-5 domain as user name + the int form of its IP (127.0.0.1). */
    private static final String IP_PART = "16777343";

    private static PcgRun pcg;

    private static MilestoneServer vms;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        vms = new MilestoneServer(0, 0, "msadmin1", "Pcg@1234", List.of(
                new Camera("0c0a5b1e-0000-4000-8000-000000000001", "gate",
                        List.of(new Recording(1_700_000_000_000L, 1_700_000_600_000L))),
                new Camera("0c0a5b1e-0000-4000-8000-000000000002", "yard", List.of())));
        vms.start();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        vms.stop();
    }

    @Test
    public void addLogsInAndCatalogPullMeetsLicenceRefusal() throws Exception
    {
        assertEquals(0, pcg.addDomain("msadmin1", 5, vms.getHttpPort(), 0, "").getRspCode());
        Map<String, Object> row = domain("msadmin1" + IP_PART);
        assertEquals(1, row.get("status"));
        assertEquals("msadmin1", row.get("conn_user_code_extern"));

        int applies = pcg.peer.received((short) 0x0E24).size();
        NssBaseMessage rsp = pull("msadmin1" + IP_PART);
        assertEquals(0x9E1C, rsp.getNssHeader().getMsgType() & 0xFFFF);
        assertEquals(0, rsp.getRspCode());
        // both cameras were read and a licence asked for them; the refusal keeps them out
        assertTrue(pcg.peer.received((short) 0x0E24).size() > applies);
        assertEquals(0, PcgRun.rows("SELECT id FROM share_dev_info WHERE ex_domain_code = ?", "msadmin1" + IP_PART)
                .size());

        // same user at the same IP gives the same code, whatever the name
        assertEquals(279139003, add("msadmin1", "msagain1", "Pcg@1234", vms.getHttpPort()).getRspCode());
    }

    @Test
    public void wrongPasswordIsRefusedAndDomainStaysOffline() throws Exception
    {
        // a weak password passes the add for type 5 (no strength check), but the server refuses it
        assertEquals(0, add("msadmin2", "msweak2", "abc", vms.getHttpPort()).getRspCode());
        assertEquals(0, domain("msadmin2" + IP_PART).get("status"));
        assertEquals(279139010, pull("msadmin2" + IP_PART).getRspCode());
    }

    private static NssBaseMessage add(String user, String name, String password, int port) throws Exception
    {
        return pcg.send("SMU", 0x0E12, "<Content><ExDomainInfo><ExDomainName>" + name + "</ExDomainName><UserPWD>"
                + password + "</UserPWD><EncryptionType>1</EncryptionType><IP>127.0.0.1</IP><Port>" + port
                + "</Port><ExDomainLevel>1</ExDomainLevel><MaxSession>64</MaxSession><ProtocolType>5</ProtocolType>"
                + "<ExDomainCode>" + user + "</ExDomainCode><NeedRegister>0</NeedRegister><EncodeType>UTF-8"
                + "</EncodeType></ExDomainInfo></Content>");
    }

    private static NssBaseMessage pull(String code) throws Exception
    {
        return pcg.send("SMU", 0x0E1C, "<Content><ExDomainInfo><ExDomainCode>" + code
                + "</ExDomainCode></ExDomainInfo></Content>");
    }

    private static Map<String, Object> domain(String code) throws Exception
    {
        List<Map<String, Object>> rows = PcgRun.rows("SELECT * FROM extern_domain_info WHERE ex_domain_code = ?", code);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
