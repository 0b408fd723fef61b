// Stand-in for the in-house GB/T 28181 SDP helper library (com.huawei.sip.sdp), which can't be had.
package com.huawei.sip.sdp.field;

import com.huawei.sip.sdp.IpConversionUtil;

import gov.nist.javax.sdp.fields.OriginField;
import gov.nist.javax.sdp.fields.TimeField;
import gov.nist.javax.sdp.fields.URIField;

import java.util.List;
import java.util.Vector;

import javax.sdp.Connection;
import javax.sdp.Key;
import javax.sdp.Media;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;
import javax.sdp.TimeDescription;

/**
 * The values the gateway reads from a GB/T 28181 SDP, taken from a parsed JAIN SDP description.
 * The description and the lines JAIN SDP can't parse ({@code y=}, {@code f=}) are kept, so that
 * {@code SDPManager.encodeSDP} writes the SDP back with the server address and ports set here.
 */
public class SDPParam
{
    private final SessionDescription sessionDescription;

    private final List<String> gbLines;

    /** The {@code c=} address, int form of {@link IpConversionUtil}. */
    private int serverIP;

    private int serverVideoPort;

    private int serverAudioPort;

    private int[] videos = new int[0];

    private int[] audios = new int[0];

    private String localIp;

    private String sesssionID;

    private String sessionName;

    private String url;

    /** 0: RTP over UDP, 1: a TCP transport in an {@code m=} line. */
    private int transType;

    private int sdpVideoTrackID;

    private int sdpAudioTrackID;

    private int downloadSpeed = 1;

    private String videoEncryptKey;

    private String audioEncryptKey;

    private SDPTimeInfo sdpTimeInfo = new SDPTimeInfo(0, 0);

    /**
     * Reads the values from a parsed description; gbLines are the lines set aside before parsing.
     */
    public SDPParam(SessionDescription sessionDescription, List<String> gbLines) throws SdpException
    {
        this.sessionDescription = sessionDescription;
        this.gbLines = gbLines;
        if (sessionDescription.getOrigin() != null)
        {
            localIp = sessionDescription.getOrigin().getAddress();
            sesssionID = ((OriginField) sessionDescription.getOrigin()).getSessIdAsString();
        }
        if (sessionDescription.getSessionName() != null)
        {
            sessionName = sessionDescription.getSessionName().getValue();
        }
        if (sessionDescription.getURI() != null)
        {
            url = ((URIField) sessionDescription.getURI()).getURI();
        }
        Vector<?> times = sessionDescription.getTimeDescriptions(false);
        if (times != null && !times.isEmpty())
        {
            TimeField time = (TimeField) ((TimeDescription) times.get(0)).getTime();
            sdpTimeInfo = new SDPTimeInfo(time.getStartTime(), time.getStopTime());
        }
        Connection connection = sessionDescription.getConnection();
        String speed = sessionDescription.getAttribute("downloadspeed");
        Key sessionKey = sessionDescription.getKey();
        Vector<?> medias = sessionDescription.getMediaDescriptions(false);
        for (Object item : (medias != null) ? medias : new Vector<Object>())
        {
            MediaDescription description = (MediaDescription) item;
            Media media = description.getMedia();
            connection = (connection != null) ? connection : description.getConnection();
            speed = (speed != null) ? speed : description.getAttribute("downloadspeed");
            if (media.getProtocol().toUpperCase().contains("TCP"))
            {
                transType = 1;
            }
            Key key = (description.getKey() != null) ? description.getKey() : sessionKey;
            String encryptKey = (key != null) ? key.getKey() : null;
            int trackID = trackID(description.getAttribute("control"));
            if ("video".equalsIgnoreCase(media.getMediaType()))
            {
                serverVideoPort = media.getMediaPort();
                videos = payloads(media);
                sdpVideoTrackID = trackID;
                videoEncryptKey = encryptKey;
            }
            else if ("audio".equalsIgnoreCase(media.getMediaType()))
            {
                serverAudioPort = media.getMediaPort();
                audios = payloads(media);
                sdpAudioTrackID = trackID;
                audioEncryptKey = encryptKey;
            }
        }
        if (connection != null)
        {
            serverIP = IpConversionUtil.convertString2Ipaddr(connection.getAddress());
        }
        if (speed != null)
        {
            downloadSpeed = toInt(speed.trim());
        }
    }

    private static int[] payloads(Media media) throws SdpException
    {
        Vector<?> formats = media.getMediaFormats(false);
        int[] result = new int[(formats != null) ? formats.size() : 0];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = toInt(String.valueOf(formats.get(i)).trim());
        }
        return result;
    }

    /**
     * The N of {@code a=control:trackID=N} (also at the end of a URL), 0 when absent.
     */
    private static int trackID(String control) throws SdpException
    {
        int index = (control != null) ? control.lastIndexOf("trackID=") : -1;
        return (index < 0) ? 0 : toInt(control.substring(index + "trackID=".length()).trim());
    }

    private static int toInt(String text) throws SdpException
    {
        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e)
        {
            throw new SdpException("Not a number in SDP: " + text, e);
        }
    }

    /**
     * The parsed description, written back by {@code SDPManager.encodeSDP}.
     */
    public SessionDescription getSessionDescription()
    {
        return sessionDescription;
    }

    /**
     * The GB/T 28181 lines ({@code y=}, {@code f=}) set aside before parsing, in their order.
     */
    public List<String> getGbLines()
    {
        return gbLines;
    }

    public int getServerIP()
    {
        return serverIP;
    }

    public void setServerIP(int serverIP)
    {
        this.serverIP = serverIP;
    }

    public int getServerVideoPort()
    {
        return serverVideoPort;
    }

    public void setServerVideoPort(int serverVideoPort)
    {
        this.serverVideoPort = serverVideoPort;
    }

    public int getServerAudioPort()
    {
        return serverAudioPort;
    }

    public void setServerAudioPort(int serverAudioPort)
    {
        this.serverAudioPort = serverAudioPort;
    }

    /**
     * Payload numbers of the {@code m=video} line; empty when there is none. The array itself is
     * returned (RtspCallback rewrites element 0).
     */
    public int[] getVideos()
    {
        return videos;
    }

    /**
     * Payload numbers of the {@code m=audio} line; empty when there is none.
     */
    public int[] getAudios()
    {
        return audios;
    }

    /**
     * The {@code o=} address.
     */
    public String getLocalIp()
    {
        return localIp;
    }

    /**
     * The {@code o=} sess-id.
     */
    public String getSesssionID()
    {
        return sesssionID;
    }

    /**
     * The {@code s=} line: "Play", "Playback", "Download", "Talk", ...
     */
    public String getSessionName()
    {
        return sessionName;
    }

    /**
     * The {@code u=} line (GB/T 28181 "deviceId:param").
     */
    public String getUrl()
    {
        return url;
    }

    public int getTransType()
    {
        return transType;
    }

    public int getSdpVideoTrackID()
    {
        return sdpVideoTrackID;
    }

    public int getSdpAudioTrackID()
    {
        return sdpAudioTrackID;
    }

    /**
     * {@code a=downloadspeed:N}, 1 when absent.
     */
    public int getDownloadSpeed()
    {
        return downloadSpeed;
    }

    /**
     * The {@code k=} key of the video media (or of the session), null when absent.
     */
    public String getVideoEncryptKey()
    {
        return videoEncryptKey;
    }

    /**
     * The {@code k=} key of the audio media (or of the session), null when absent.
     */
    public String getAudioEncryptKey()
    {
        return audioEncryptKey;
    }

    public SDPTimeInfo getSdpTimeInfo()
    {
        return sdpTimeInfo;
    }

    /**
     * The SDP text as parsed, GB/T 28181 lines last (for logs).
     */
    @Override
    public String toString()
    {
        return sessionDescription + String.join("\r\n", gbLines);
    }
}
