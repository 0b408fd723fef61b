/*
 * Drives the running PCG the way the platform does: it sends ExDomainInfo, local-code and node XML
 * requests on the SMU link through PcgRun, checks the reply type and code, and then reads the
 * tables directly to confirm what was stored, changed or removed. SipPeer instances answer as
 * external domains or nodes, so the tests can see the REGISTER and MESSAGE traffic the PCG
 * produces. start must run before any test because it fetches the shared PcgRun and makes sure
 * protocol 3 has a local domain code. stop sends a delete for each PREFIX or j11 domain still
 * stored, removes j11 nodes and writes back the saved protocol 3 code.
 */
package com.huawei.pcg.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.nss.bean.NssBaseMessage;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * External-domain management from the platform over NSS (J09-J14): add, modify, delete and query
 * external domains, the local domain code per protocol, and the nodes of a domain.
 */
public class ExternalDomainIT
{
    /**
     * Each test appends four digits to this prefix to get its own 20-character code, e.g. PREFIX +
     * "0001"; stop finds leftover domains by this prefix.
     */
    private static final String PREFIX = "3402000000200011";

    /** A code one character over the 32 the code rule allows. */
    private static final String LONG_CODE = "j11" + "012345678901234567890123456789";

    /**
     * Shared by all tests and set only in start.
     */
    private static PcgRun pcg;

    /** Local domain code of GB/T 28181 (protocol 3) before this class ran, put back after. */
    private static Object oldLocal;

    @BeforeClass
    public static void start() throws Exception
    {
        pcg = PcgRun.get();
        // localCode reads row 0, so domain_protocol_info must already hold a row for protocol 3,
        // or get(0) throws.
        oldLocal = localCode(3);
        // Null means no code is set; oldLocal stays null and stop writes that null back.
        if (null == oldLocal)
        {
            // REGISTER and modify need the local domain of the protocol
            setLocal(3, "34020000002000000001");
        }
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Deleting with a 0x0E14 request rather than SQL also removes the rows tied to each
        // domain, as the delete test shows.
        for (Map<String, Object> row : PcgRun.rows("SELECT ex_domain_code FROM extern_domain_info "
                + "WHERE ex_domain_code LIKE ? OR ex_domain_code LIKE 'j11%'", PREFIX + "%"))
        {
            exdomain(0x0E14, (String) row.get("ex_domain_code"), "");
        }
        // The node tests store nodes under codes that are never added as domains, so the loop
        // above does not reach them; they are matched by node code instead.
        PcgRun.rows("DELETE FROM ex_domain_node_info WHERE node_code LIKE 'j11%' RETURNING 1");
        setLocal(3, oldLocal);
    }

    /** Sets the local domain code of a protocol as a fixture (J13 itself is tested below). */
    private static void setLocal(int protocol, Object code) throws Exception
    {
        // Writes the table directly and skips the 0x0E15 checks, so it also works for a protocol a
        // domain uses and for a null code.
        PcgRun.rows("UPDATE domain_protocol_info SET conn_domain_code = ? WHERE potocol_type = ? RETURNING id", code,
                protocol);
    }

    private static Object localCode(int protocol) throws Exception
    {
        // Only the first row is read; a protocol with no row makes get(0) throw.
        return PcgRun.rows("SELECT conn_domain_code FROM domain_protocol_info WHERE potocol_type = ?", protocol)
                .get(0).get("conn_domain_code");
    }

    private static Map<String, Object> domain(String code) throws Exception
    {
        List<Map<String, Object>> rows = PcgRun.rows("SELECT * FROM extern_domain_info WHERE ex_domain_code = ?",
                code);
        // Null when no row has the code; tests use this to show that a refused add stored nothing.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static int count(String table, String where, Object... args) throws Exception
    {
        // Going through Number works whichever integer type the driver returns for COUNT.
        return ((Number) PcgRun.rows("SELECT COUNT(*) AS n FROM " + table + " WHERE " + where, args).get(0)
                .get("n")).intValue();
    }

    private static void assertReply(int msgType, int rspCode, NssBaseMessage rsp)
    {
        // Comparing hex strings makes a failure read as e.g. 9e12 against 9e13; the mask undoes
        // the sign of the short, so 0x9E12 read as -25070 becomes 40466 again.
        assertEquals(Integer.toHexString(msgType), Integer.toHexString(rsp.getNssHeader().getMsgType() & 0xFFFF));
        assertEquals(rspCode, rsp.getRspCode());
    }

    /** Body of a reply with the whitespace between elements taken out. */
    private static String body(NssBaseMessage rsp)
    {
        // Only whitespace between a closing and an opening tag is dropped, so contains checks can
        // match adjacent elements however the reply is indented.
        return PcgRun.body(rsp).replaceAll(">\\s+<", "><");
    }

    /** Sends an ExDomainInfo request (modify 0x0E13, delete 0x0E14, detail 0x0E11). */
    private static NssBaseMessage exdomain(int msgType, String code, String fields) throws Exception
    {
        // code and fields are inserted as given, which lets tests send an empty code or LONG_CODE.
        return pcg.send("SMU", msgType, "<Content><ExDomainInfo><ExDomainCode>" + code + "</ExDomainCode>" + fields
                + "</ExDomainInfo></Content>");
    }

    /** The fields of a modify request besides the code (no password). */
    private static String modFields(String name, int port, int protocolType)
    {
        // Without UserPWD a modify must keep the stored password; protocolType lets a test switch
        // to 2 or send the unknown 9.
        return "<ExDomainName>" + name + "</ExDomainName><IP>127.0.0.1</IP><Port>" + port
                + "</Port><ExDomainLevel>2</ExDomainLevel><MaxSession>32</MaxSession><ProtocolType>" + protocolType
                + "</ProtocolType><NeedRegister>0</NeedRegister><EncodeType>GB2312</EncodeType>";
    }

    private static NssBaseMessage nodes(int msgType, String code, String... nodes) throws Exception
    {
        StringBuilder xml = new StringBuilder("<Content><ExDomainCode>" + code + "</ExDomainCode><ExDomainNodeList>");
        for (String node : nodes)
        {
            String[] f = node.split(",");
            xml.append("<ExDomainNodeInfo><NodeCode>").append(f[0]).append("</NodeCode><NodeName>").append(f[1])
                    .append("</NodeName><IP>").append(f[2]).append("</IP><Port>15162</Port></ExDomainNodeInfo>");
        }
        // With no node strings the list is empty, which is how the 0x0C63 query is sent.
        return pcg.send("SMU", msgType, xml + "</ExDomainNodeList></Content>");
    }

    private static NssBaseMessage localConfig(Object protocol, Object code) throws Exception
    {
        // Both parameters are Objects so that a database value or an invalid protocol such as 7
        // can be passed as it is.
        return pcg.send("SMU", 0x0E15, "<Content><ExDomainProtocolList><ExDomainProtocolInfo><ProtocolType>" + protocol
                + "</ProtocolType><ExDomainCode>" + code + "</ExDomainCode></ExDomainProtocolInfo>"
                + "</ExDomainProtocolList></Content>");
    }

    /** A page of the domains whose name contains "j11lst". */
    private static NssBaseMessage list(int from, int to) throws Exception
    {
        // The indexes are passed through unchanged; the tests expect list(2, 2) to give the second
        // match and list(0, 2) to be refused.
        return pcg.send("SMU", 0x0E10, "<Content><PageInfo><FromIndex>" + from + "</FromIndex><ToIndex>" + to
                + "</ToIndex><QueryCond><QueryField><Field>DOMAINNAME</Field><Value>j11lst</Value>"
                + "<QueryType>INEXACT</QueryType></QueryField></QueryCond></PageInfo></Content>");
    }

    /** Waits for a message of this msgType from the PCG whose body holds the text. */
    private static void awaitBody(int msgType, String text) throws Exception
    {
        // Polls 50 times at 100 ms, about 5 s, over everything of that type the peer has received,
        // so a match that arrived earlier also passes.
        for (int i = 0; i < 50; i++)
        {
            for (NssBaseMessage m : pcg.peer.received((short) msgType))
            {
                if (PcgRun.body(m).contains(text))
                {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no 0x" + Integer.toHexString(msgType) + " with " + text);
    }

    private static String expires(SipPeer.Incoming register)
    {
        assertNotNull("REGISTER", register);
        // Keeps only the digits of the header text, e.g. "Expires: 3600" gives "3600".
        return register.request.getHeader("Expires").toString().replaceAll("\\D", "");
    }

    @Test
    public void addStoresTheDomainWithThePasswordEncryptedAndRegisters() throws Exception
    {
        // The peer listens on its port under the domain's code, so the PCG's REGISTER for that
        // domain arrives here.
        SipPeer peer = new SipPeer(PREFIX + "0001", 15150);
        try
        {
            assertReply(0x9E12, 0, pcg.addDomain(peer.code, 3, peer.port, 1, ""));
            Map<String, Object> row = domain(peer.code);
            assertEquals(peer.port, row.get("conn_port"));
            assertNotNull(row.get("conn_user_password"));
            // This only shows that the stored value is not the plain text; how it is encrypted is
            // not checked.
            assertNotEquals("Pcg@1234", row.get("conn_user_password"));
            assertEquals("3600", expires(peer.await("REGISTER", 5000)));
        }
        finally
        {
            peer.stop();
        }
    }

    @Test
    public void addRefusesBadFieldsWeakPasswordsDuplicatesAndTooMany() throws Exception
    {
        String code = PREFIX + "0010";
        // A body cut off after <ExDomainInfo> gets the reply 279139001.
        assertReply(0x9E12, 279139001, pcg.send("SMU", 0x0E12, "<Content><ExDomainInfo>"));
        // Each extra field is invalid on its own and must be refused with 279140000; the field is
        // used as the assert message.
        for (String bad : new String[] {"<ProtocolType>7</ProtocolType>", "<AlarmNotifyType>3</AlarmNotifyType>",
            "<DeviceCountPerSIP>11</DeviceCountPerSIP>", "<ExDomainName>a--b</ExDomainName>",
            "<EncodeType>ASCII</EncodeType>", "<ExDomainCode>" + LONG_CODE + "</ExDomainCode>"})
        {
            assertEquals(bad, 279140000, pcg.addDomain(code, 3, 15151, 0, bad).getRspCode());
        }
        // The last weak password is reused below as a domain name.
        for (String weak : new String[] {"abcdefgh", "Ab1@@1bA", "d00110010"})
        {
            assertEquals(weak, 279139013,
                    pcg.addDomain(code, 3, 15151, 0, "<UserPWD>" + weak + "</UserPWD>").getRspCode());
        }
        // None of the refused adds may leave a row behind.
        assertNull(domain(code));

        assertEquals(0, pcg.addDomain(code, 3, 15151, 0, "").getRspCode());
        // The same code again is refused with 279139003, even under a new name.
        assertEquals(279139003, pcg.addDomain(code, 3, 15151, 0, "<ExDomainName>j11other</ExDomainName>")
                .getRspCode());
        assertEquals(279139021, pcg.addDomain(PREFIX + "0011", 3, 15151, 0, "<ExDomainName>d00110010</ExDomainName>")
                .getRspCode());
        // a local domain code is no external domain's code
        assertEquals(279139003, pcg.addDomain((String) localCode(3), 3, 15151, 0, "<ExDomainName>j11local</ExDomainName>")
                .getRspCode());

        // Milestone (5): no strong password, the code is the user name plus the address
        assertEquals(0, pcg.addDomain("j11msuser", 5, 15199, 0, "<UserPWD>abc</UserPWD>").getRspCode());
        Map<String, Object> ms = domain("j11msuser16777343");
        assertNotNull(ms);
        assertEquals("j11msuser", ms.get("conn_user_code_extern"));
        // The detail reply shows the code without the address suffix.
        assertTrue(body(exdomain(0x0E11, "j11msuser16777343", "")).contains("<ExDomainCode>j11msuser</ExDomainCode>"));

        // Fills the table to 128 rows with protocol 1 dummies j11f1, j11f2, …; the series runs up
        // to 128 minus the current count, e.g. 5 stored rows add 123. If 128 or more are already
        // stored, it adds none.
        PcgRun.rows("INSERT INTO extern_domain_info (domain_name, ex_domain_code, protocol_type) SELECT 'j11f' || g, "
                + "'j11f' || g, 1 FROM generate_series(1, 128 - (SELECT COUNT(*) FROM extern_domain_info)) g "
                + "RETURNING id");
        try
        {
            // With 128 domains stored, one more add is refused with 279139004.
            assertEquals(279139004, pcg.addDomain(PREFIX + "0012", 3, 15151, 0, "").getRspCode());
        }
        finally
        {
            // Runs in finally so the dummies go even when the assert fails; otherwise every later
            // add in the run would be refused.
            PcgRun.rows("DELETE FROM extern_domain_info WHERE ex_domain_code LIKE 'j11f%' RETURNING id");
        }
    }

    @Test
    public void modifyChangesTheStoredDomain() throws Exception
    {
        String code = PREFIX + "0020";
        assertEquals(0, pcg.addDomain(code, 3, 15152, 0, "").getRspCode());
        // Saved so that the last check can show the modify left the password as it was.
        String password = (String) domain(code).get("conn_user_password");
        assertReply(0x9E13, 0, exdomain(0x0E13, code, modFields("j11renamed", 15153, 3)));
        Map<String, Object> row = domain(code);
        assertEquals("j11renamed", row.get("domain_name"));
        assertEquals(15153, row.get("conn_port"));
        // 32 comes from modFields; the detail test shows 64 after a plain add.
        assertEquals(32, row.get("max_session"));
        assertEquals("GB2312", row.get("encode_type"));
        assertEquals(password, row.get("conn_user_password"));

        assertEquals(0, pcg.addDomain(PREFIX + "0021", 3, 15152, 0, "").getRspCode());
        // None of the refused modifies below may change the row; the last line checks that the
        // name is still j11renamed.
        assertReply(0x9E13, 279139021, exdomain(0x0E13, code, modFields("d00110021", 15153, 3)));
        assertReply(0x9E13, 279140000, exdomain(0x0E13, code, modFields("j11renamed", 15153, 9)));
        assertReply(0x9E13, 279139001, pcg.send("SMU", 0x0E13, "<Content><ExDomainInfo>"));
        // Unlike the types in emptyRequestsGetNoReply, a modify with no body still gets the reply
        // 279139001, so the wait here is up to 5 s.
        assertReply(0x9E13, 279139001, silent(0x0E13, 5000));
        assertEquals("j11renamed", domain(code).get("domain_name"));
    }

    @Test
    public void modifyToAnotherProtocolNeedsItsLocalCodeAndDropsTheDomainState() throws Exception
    {
        String code = PREFIX + "0025";
        // Saved because the test blanks and then sets protocol 2's code; finally writes it back.
        Object old = localCode(2);
        assertEquals(0, pcg.addDomain(code, 3, 15158, 0, "").getRspCode());
        // The status and the subscription row let the test see that the switch resets both.
        PcgRun.rows("UPDATE extern_domain_info SET status = 1 WHERE ex_domain_code = ? RETURNING id", code);
        PcgRun.rows("INSERT INTO catalog_sub (ex_domain_code, device_id) VALUES (?, 'j11sub') RETURNING id", code);
        try
        {
            // While protocol 2 has an empty local code, the switch is refused with 279140000.
            setLocal(2, "");
            assertReply(0x9E13, 279140000, exdomain(0x0E13, code, modFields("j11proto", 15158, 2)));
            setLocal(2, "j11local2");
            assertReply(0x9E13, 0, exdomain(0x0E13, code, modFields("j11proto", 15158, 2)));
            Map<String, Object> row = domain(code);
            assertEquals(2, row.get("protocol_type"));
            assertEquals(0, row.get("status"));
            assertEquals(0, count("catalog_sub", "ex_domain_code = ?", code));
        }
        finally
        {
            setLocal(2, old);
        }
    }

    @Test
    public void deleteRemovesWhatIsTiedToTheDomainAndLogsOut() throws Exception
    {
        SipPeer peer = new SipPeer(PREFIX + "0030", 15154);
        try
        {
            assertEquals(0, pcg.addDomain(peer.code, 3, peer.port, 1, "").getRspCode());
            assertNotNull(peer.await("REGISTER", 5000));
            // The numeric id is needed because the rows for the received device are keyed as
            // "j11in#" + id.
            Object id = domain(peer.code).get("id");
            String code = peer.code;
            // One share with direct 1 (j11out) and one with direct 2 (j11in), whose local code is
            // "j11in#" + id.
            PcgRun.rows("INSERT INTO share_dev_info (device_id, device_type, ex_domain_code, direct, local_dev_code) "
                    + "VALUES ('j11out', '01', ?, 1, 'j11loc'), ('j11in', '01', ?, 2, 'j11in#' || ?) RETURNING id",
                    code, code, id);
            PcgRun.rows("INSERT INTO catalog_sub (ex_domain_code, device_id) VALUES (?, 'j11in') RETURNING id", code);
            PcgRun.rows("INSERT INTO event_sub (extdomain_code, device_id) VALUES (?, 'j11in') RETURNING id", code);
            PcgRun.rows("INSERT INTO ptz_preset_info (camera_code, preset_index) VALUES ('j11in#' || ?, 1) "
                    + "RETURNING 1", id);
            PcgRun.rows("INSERT INTO share_dev_relation (device_id, ex_domain_code) VALUES ('j11out', ?) RETURNING id",
                    code);

            assertReply(0x9E14, 0, exdomain(0x0E14, code, ""));
            assertNull(domain(code));
            assertEquals(0, count("share_dev_info", "ex_domain_code = ?", code));
            assertEquals(0, count("catalog_sub", "ex_domain_code = ?", code));
            assertEquals(0, count("event_sub", "extdomain_code = ?", code));
            assertEquals(0, count("ptz_preset_info", "camera_code = 'j11in#' || ?", id));
            // The relation row survives the delete, with its cancel time set to a string of
            // exactly 14 digits.
            assertEquals(1, count("share_dev_relation", "ex_domain_code = ? AND delete_or_cancel_share_time ~ '^\\d{14}$'",
                    code));
            // the platform hears the received devices are gone, the domain is logged out
            awaitBody(0x0192, "j11in#" + id);
            // The second REGISTER, with Expires 0, logs the domain out.
            assertEquals("0", expires(peer.await("REGISTER", 5000)));
        }
        finally
        {
            peer.stop();
            // The delete keeps the relation row, so it is removed here.
            PcgRun.rows("DELETE FROM share_dev_relation WHERE ex_domain_code = ? RETURNING id", peer.code);
        }
    }

    @Test
    public void deleteOfAnUnknownOrBadCodeIsAnsweredDone() throws Exception
    {
        // An unknown code is still answered with 0.
        assertReply(0x9E14, 0, exdomain(0x0E14, PREFIX + "0039", ""));
        // the code rule is not applied on delete (validation runs for another msgType)
        assertReply(0x9E14, 0, exdomain(0x0E14, LONG_CODE, ""));
        assertReply(0x9E14, 279139001, pcg.send("SMU", 0x0E14, "<Content><ExDomainInfo>"));
    }

    @Test
    public void listAndDetailOfDomains() throws Exception
    {
        String a = PREFIX + "0040";
        String b = PREFIX + "0041";
        assertEquals(0, pcg.addDomain(a, 3, 15155, 0, "<ExDomainName>j11lstA</ExDomainName>").getRspCode());
        assertEquals(0, pcg.addDomain(b, 3, 15156, 0, "<ExDomainName>j11lstB</ExDomainName>").getRspCode());
        // Both names contain j11lst; the test expects page 2 to 2 to hold only b, the second
        // domain added, while RealNum still counts both matches.
        NssBaseMessage page = list(2, 2);
        assertReply(0x9E10, 0, page);
        String xml = body(page);
        assertTrue(xml, xml.contains("<RealNum>2</RealNum>"));
        assertTrue(xml, xml.contains("<ExDomainInfo><ExDomainCode>" + b + "</ExDomainCode><ExDomainName>j11lstB<"));
        assertTrue(xml, !xml.contains(a));

        NssBaseMessage detail = exdomain(0x0E11, a, "");
        assertReply(0x9E11, 0, detail);
        xml = body(detail);
        assertTrue(xml, xml.contains("<ExDomainName>j11lstA</ExDomainName><IP>127.0.0.1</IP><Port>15155</Port>"));
        // The detail shows the default of 64 sessions and no password element.
        assertTrue(xml, xml.contains("<MaxSession>64</MaxSession>") && !xml.contains("PWD"));

        // A FromIndex of 0 is refused with 279139000.
        assertReply(0x9E10, 279139000, list(0, 2));
        assertReply(0x9E11, 279139001, pcg.send("SMU", 0x0E11, "<Content><ExDomainInfo>"));
        // An empty code gives 279139001, while an over-long code gives 279140000 instead.
        assertReply(0x9E11, 279139001, exdomain(0x0E11, "", ""));
        assertReply(0x9E11, 279140000, exdomain(0x0E11, LONG_CODE, ""));
        NssBaseMessage unknown = exdomain(0x0E11, PREFIX + "0049", "");
        assertReply(0x9E11, 0, unknown);
        // An unknown code gets 0 and an empty body.
        assertEquals("", PcgRun.body(unknown));
    }

    @Test
    public void localDomainCodePerProtocol() throws Exception
    {
        // a protocol no external domain uses, put back as it was after
        Map<String, Object> free = PcgRun.rows("SELECT potocol_type, conn_domain_code FROM domain_protocol_info p "
                + "WHERE NOT EXISTS (SELECT 1 FROM extern_domain_info e WHERE e.protocol_type = p.potocol_type) "
                + "ORDER BY potocol_type DESC LIMIT 1").get(0);
        Object protocol = free.get("potocol_type");
        // 32 characters, the longest code the rule allows.
        String code = "j11local000000000000000000000001";
        try
        {
            assertReply(0x9E15, 0, localConfig(protocol, code));
            NssBaseMessage query = pcg.send("SMU", 0x0E16, "<Content/>");
            assertReply(0x9E16, 0, query);
            assertTrue(body(query).contains("<ProtocolType>" + protocol + "</ProtocolType><ExDomainCode>" + code + "<"));
            // Once it is configured as a local code, the same code cannot be added as an external
            // domain.
            assertEquals(279139003, pcg.addDomain(code, 3, 15157, 0, "<ExDomainName>j11loc</ExDomainName>")
                    .getRspCode());
        }
        finally
        {
            // Written back by SQL, with the PCG's checks skipped; the cast expects potocol_type to
            // be read as an Integer.
            setLocal((Integer) protocol, free.get("conn_domain_code"));
        }

        // protocol 3 is used by a domain: its local code may not change
        assertEquals(0, pcg.addDomain(PREFIX + "0050", 3, 15157, 0, "").getRspCode());
        // Once a protocol 3 domain exists, 0x0E15 is refused with 279139006 and the stored code
        // must stay as it was.
        assertReply(0x9E15, 279139006, localConfig(3, code));
        // start stored 34020000002000000001 when protocol 3 had no code.
        assertEquals(oldLocal == null ? "34020000002000000001" : oldLocal, localCode(3));
        assertReply(0x9E15, 279140000, localConfig(7, code));
        assertReply(0x9E15, 279140000, localConfig(3, LONG_CODE));
        assertReply(0x9E15, 279139001, pcg.send("SMU", 0x0E15, "<Content><ExDomainProtocolList>"));
    }

    @Test
    public void nodesOfADomainAreConfiguredQueriedAndDeleted() throws Exception
    {
        String code = PREFIX + "0060";
        assertReply(0x9C61, 0, nodes(0x0C61, code, "j11n1,one,127.0.0.1", "j11n2,two,127.0.0.1"));
        // Sending j11n1 again replaces its name and IP instead of adding a second row.
        assertReply(0x9C61, 0, nodes(0x0C61, code, "j11n1,uno,127.0.0.2"));
        NssBaseMessage got = nodes(0x0C63, code);
        assertReply(0x9C63, 0, got);
        assertTrue(body(got), body(got).contains("<NodeCode>j11n1</NodeCode><NodeName>uno</NodeName><IP>127.0.0.2</IP>"
                + "<Port>15162</Port>"));
        assertTrue(body(got).contains("<NodeCode>j11n2</NodeCode>"));
        assertReply(0x9C62, 0, nodes(0x0C62, code, "j11n2,two,127.0.0.1"));
        assertTrue(!body(nodes(0x0C63, code)).contains("j11n2"));

        // node owned by another domain, bad fields, too many, undecodable
        assertReply(0x9C61, 279139016, nodes(0x0C61, PREFIX + "0061", "j11n1,one,127.0.0.1"));
        assertReply(0x9C61, 279140000, nodes(0x0C61, code, "j11n3,three,127.0.0.300"));
        assertReply(0x9C61, 279140000, nodes(0x0C61, code, "j11n3,a--b,127.0.0.1"));
        // 128 nodes in one request are refused with 279139015 and none of them is stored: only
        // j11n1 remains, since j11n2 was deleted above.
        String[] many = new String[128];
        for (int i = 0; i < many.length; i++)
        {
            many[i] = "j11m" + i + ",m" + i + ",127.0.0.1";
        }
        assertReply(0x9C61, 279139015, nodes(0x0C61, code, many));
        assertEquals(1, count("ex_domain_node_info", "ex_domain_code = ?", code));
        assertReply(0x9C61, 279139001, pcg.send("SMU", 0x0C61, "<Content><ExDomainCode>"));
        assertReply(0x9C63, 279139001, pcg.send("SMU", 0x0C63, "<Content><ExDomainCode>"));
        assertReply(0x9C62, 279139001, pcg.send("SMU", 0x0C62, "<Content><ExDomainCode>"));
    }

    @Test
    public void aNodeSpeaksForItsRegisteredDomain() throws Exception
    {
        SipPeer domain = new SipPeer(PREFIX + "0062", 15161);
        // Listens on 15162, the port that nodes() writes for every node.
        SipPeer node = new SipPeer("j11node62", 15162);
        // A DeviceInfo query addressed to protocol 3's local domain code.
        String query = "<?xml version=\"1.0\"?><Query><CmdType>DeviceInfo</CmdType><SN>7</SN><DeviceID>" + localCode(3)
                + "</DeviceID></Query>";
        try
        {
            assertEquals(0, pcg.addDomain(domain.code, 3, domain.port, 1, "").getRspCode());
            assertNotNull(domain.await("REGISTER", 5000));
            // While j11node62 is not a node of any domain, its MESSAGE gets 400; once configured,
            // the same MESSAGE gets 200.
            assertEquals(400, node.send("MESSAGE", (String) localCode(3), "Application/MANSCDP+xml", query)
                    .getStatusCode());
            assertReply(0x9C61, 0, nodes(0x0C61, domain.code, "j11node62,n62,127.0.0.1"));
            assertEquals(200, node.send("MESSAGE", (String) localCode(3), "Application/MANSCDP+xml", query)
                    .getStatusCode());
        }
        finally
        {
            domain.stop();
            node.stop();
        }
    }

    private static NssBaseMessage silent(int msgType, long ms) throws Exception
    {
        // Sends with a null body and waits ms for a reply; null means that none came in time.
        return pcg.peer.send("SMU", (short) msgType, (String) null, ms);
    }

    @Test
    public void emptyRequestsGetNoReply() throws Exception
    {
        // 0x0E13 is not in the list because a modify with no body is answered.
        for (int msgType : new int[] {0x0E12, 0x0E14, 0x0E10, 0x0E11, 0x0E15, 0x0C61, 0x0C63, 0x0C62})
        {
            assertNull(Integer.toHexString(msgType), silent(msgType, 500));
        }
    }
}
