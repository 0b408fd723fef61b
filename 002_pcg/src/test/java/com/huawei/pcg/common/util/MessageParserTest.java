/*
 * Checks how MessageParser reads the CmdType, SN and DeviceID fields out of a MANSCDP XML body,
 * and what it returns for broken or DOCTYPE-bearing input.
 */
package com.huawei.pcg.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The MANSCDP body fields the SIP intake reads before it picks a processor.
 */
public class MessageParserTest
{
    /**
     * The CmdType value is padded with spaces, so the first test also shows it comes back trimmed.
     */
    private static final String QUERY = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n<Query>\r\n"
            + "<CmdType> Catalog </CmdType>\r\n<SN>17</SN>\r\n<DeviceID>34020000001320000001</DeviceID>\r\n</Query>\r\n";

    @Test
    public void readsCmdTypeSnAndDeviceIdOfAQuery()
    {
        assertEquals("Catalog", MessageParser.getCmdType(QUERY));
        // The SN text is read as an int, so "17" compares equal to the number 17.
        assertEquals(17, MessageParser.getSn(QUERY));
        assertEquals("34020000001320000001", MessageParser.getDeviceId(QUERY));
    }

    @Test
    public void bodyThatDoesNotParseGivesNoCmdTypeAndSnZero()
    {
        // An unclosed CmdType makes the body unparseable, which gives null rather than the partial
        // text.
        assertNull(MessageParser.getCmdType("<Query><CmdType>Catalog</Query>"));
        // Non-XML input makes the SN come back as 0, with no exception.
        assertEquals(0, MessageParser.getSn("not xml"));
    }

    @Test
    public void bodyWithADoctypeIsRefused()
    {
        String withEntity = "<?xml version=\"1.0\"?><!DOCTYPE Query [<!ENTITY x SYSTEM \"file:///etc/hostname\">]>"
                + "<Query><CmdType>&x;</CmdType></Query>";
        // Any DOCTYPE gets null back, so the entity in the body is never expanded into CmdType.
        assertNull(MessageParser.getCmdType(withEntity));
    }
}
