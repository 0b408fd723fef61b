/*
 * Unit tests that pass SDP bodies to StreamStartTrans.executeSipReqXmlToBean and check the
 * SipStreamStartReqBean it returns. They cover a playback offer over TCP, a broadcast variant of
 * it with an audio line, and a body that is not SDP.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.pcg.common.constants.MediaCommonConstants;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.sip.sdp.IpConversionUtil;

import org.junit.Test;

/**
 * An upper domain's INVITE SDP (GB/T 28181, with the y= SSRC and f= media lines) as the media
 * serving path reads it (J35).
 */
public class StreamStartTransTest
{
    /**
     * The c= line gives the server address, m= gives port 30000 and payload types 96 and 98, t=
     * gives start and end seconds, and y= gives the SSRC.
     */
    private static final String PLAYBACK = "v=0\r\n"
            + "o=34020000001320000001 0 0 IN IP4 192.168.7.20\r\n"
            + "s=Playback\r\n"
            + "u=34020000001320000001:3\r\n"
            + "c=IN IP4 192.168.7.21\r\n"
            + "t=1700000000 1700003600\r\n"
            + "m=video 30000 TCP/RTP/AVP 96 98\r\n"
            + "a=recvonly\r\n"
            + "a=rtpmap:96 PS/90000\r\n"
            + "a=rtpmap:98 H264/90000\r\n"
            + "a=setup:passive\r\n"
            + "a=connection:new\r\n"
            + "y=1100000001\r\n"
            + "f=v/2/4///a///\r\n";

    @Test
    public void playbackSdpWithSsrcAndMediaLinesIsRead()
    {
        SipStreamStartReqBean bean = (SipStreamStartReqBean) new StreamStartTrans().executeSipReqXmlToBean(PLAYBACK);

        // The bean holds the address in a form that IpConversionUtil turns back into dotted text.
        assertEquals("192.168.7.21", IpConversionUtil.convertIpaddr2String(bean.getServerIP()));
        assertEquals(30000, bean.getServerVideoPort());
        assertEquals("1100000001", bean.getSsrc());
        assertEquals(1700000000L, bean.getSipTimeBean().getStartTime());
        assertEquals(1700003600L, bean.getSipTimeBean().getEndTime());
        // Payload types are kept in the order they appear on the m= line.
        assertArrayEquals(new int[] {96, 98}, bean.getVideos());
        // TCP with a:setup:passive means the upper domain listens
        assertEquals(1, bean.getTransType());
        assertEquals("TCP/RTP/AVP", bean.getTransTypeStr());
    }

    @Test
    public void broadcastSdpIsReadAsBroadcast()
    {
        // The broadcast variant changes only the session name and swaps in an audio m= line over
        // RTP/AVP; only the media type is checked.
        SipStreamStartReqBean bean = (SipStreamStartReqBean) new StreamStartTrans().executeSipReqXmlToBean(
                PLAYBACK.replace("s=Playback", "s=Broadcast").replace("m=video 30000 TCP/RTP/AVP 96 98", "m=audio 30002 RTP/AVP 8"));
        assertEquals(MediaCommonConstants.MEDIA_BROADCAST, bean.getMediaType());
    }

    @Test
    public void bodyThatIsNoSdpGivesNoRequest()
    {
        // A body that is not SDP yields null rather than a bean.
        assertNull(new StreamStartTrans().executeSipReqXmlToBean("<Query/>"));
    }
}
