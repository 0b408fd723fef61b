// Stand-in for the in-house GB/T 28181 SDP helper library (com.huawei.sip.sdp), which can't be had.
package com.huawei.sip.sdp;

import com.huawei.sip.sdp.field.SDPParam;

import java.util.ArrayList;
import java.util.List;

import javax.sdp.Connection;
import javax.sdp.Media;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;

/**
 * Decodes and encodes the GB/T 28181 SDP over JAIN SDP ({@code javax.sdp}). JAIN SDP rejects the
 * GB/T 28181 {@code y=} (SSRC) and {@code f=} (media format) lines, so they are set aside before
 * parsing and written back after the other lines.
 */
public final class SDPManager
{
    private SDPManager()
    {
    }

    /**
     * Parses an SDP text.
     *
     * @throws SdpException when the text is not an SDP JAIN SDP can parse
     */
    public static SDPParam decodeSDP(String sdp) throws SdpException
    {
        if (sdp == null)
        {
            throw new SdpException("No SDP");
        }
        StringBuilder standard = new StringBuilder();
        List<String> gbLines = new ArrayList<String>();
        for (String line : sdp.split("\r?\n"))
        {
            line = line.trim();
            if (line.startsWith("y=") || line.startsWith("f="))
            {
                gbLines.add(line);
            }
            else if (!line.isEmpty())
            {
                standard.append(line).append("\r\n");
            }
        }
        SessionDescription description = SdpFactory.getInstance().createSessionDescription(standard.toString());
        // JAIN SDP skips lines without '=', so any text would pass without this check.
        if (description.getVersion() == null)
        {
            throw new SdpException("Not an SDP: no v= line");
        }
        return new SDPParam(description, gbLines);
    }

    /**
     * Writes a decoded SDP back with the server IP ({@code c=} lines) and the video and audio
     * ports ({@code m=} lines) of the given param.
     */
    public static String encodeSDP(SDPParam param) throws SdpException
    {
        SessionDescription description = param.getSessionDescription();
        String ip = IpConversionUtil.convertIpaddr2String(param.getServerIP());
        boolean mediaConnection = false;
        List<?> medias = description.getMediaDescriptions(false);
        for (Object item : (medias != null) ? medias : new ArrayList<Object>())
        {
            MediaDescription mediaDescription = (MediaDescription) item;
            Media media = mediaDescription.getMedia();
            if ("video".equalsIgnoreCase(media.getMediaType()))
            {
                media.setMediaPort(param.getServerVideoPort());
            }
            else if ("audio".equalsIgnoreCase(media.getMediaType()))
            {
                media.setMediaPort(param.getServerAudioPort());
            }
            if (mediaDescription.getConnection() != null)
            {
                mediaDescription.getConnection().setAddress(ip);
                mediaConnection = true;
            }
        }
        Connection connection = description.getConnection();
        if (connection != null)
        {
            connection.setAddress(ip);
        }
        else if (!mediaConnection)
        {
            description.setConnection(SdpFactory.getInstance().createConnection(ip));
        }
        StringBuilder sdp = new StringBuilder(description.toString());
        for (String line : param.getGbLines())
        {
            sdp.append(line).append("\r\n");
        }
        return sdp.toString();
    }
}
