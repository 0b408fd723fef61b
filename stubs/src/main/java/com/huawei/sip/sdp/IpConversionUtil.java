// Stand-in for the in-house GB/T 28181 SDP helper library (com.huawei.sip.sdp), which can't be had.
package com.huawei.sip.sdp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between dotted IPv4 text and the int form the project keeps IPs in.
 * <p>
 * Byte order: the int holds the address in network byte order as it lies in memory on a
 * little-endian host, like C {@code inet_addr()} on x86: the first octet is the lowest byte, so
 * "192.168.1.10" is {@code 0x0A01A8C0}. JNA writes this int unchanged into the native RTSP
 * client's {@code MediaAddr}/{@code InetAddr} ({@code ip} commented "network byte order"), and the
 * same int goes into the NSS beans ({@code AddrInfoBean}, {@code NssStreamSetupReqBean}) and back.
 */
public final class IpConversionUtil
{
    private static final Pattern DOTTED = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

    private IpConversionUtil()
    {
    }

    /**
     * The int form of a dotted IPv4 address, or 0 (0.0.0.0) when the text is not one.
     */
    public static int convertString2Ipaddr(String ip)
    {
        Matcher m = (ip == null) ? null : DOTTED.matcher(ip.trim());
        if (m == null || !m.matches())
        {
            return 0;
        }
        int addr = 0;
        for (int i = 0; i < 4; i++)
        {
            int octet = Integer.parseInt(m.group(i + 1));
            if (octet > 255)
            {
                return 0;
            }
            addr |= octet << (8 * i);
        }
        return addr;
    }

    /**
     * The dotted text of an int-form address. Every int is an IPv4 address, so this never returns
     * null (callers test for null).
     */
    public static String convertIpaddr2String(int ip)
    {
        return (ip & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + (ip >>> 24);
    }
}
