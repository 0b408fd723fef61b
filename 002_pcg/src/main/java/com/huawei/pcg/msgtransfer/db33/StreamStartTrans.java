/*
 * Translates DB33 real-time media setup messages. executeHttpToSipReq builds an Action RealMedia
 * request that advertises fixed formats, bitrate and codecs plus the receive socket.
 * executeSipReqXmlToBean parses such a request into a stream start bean with address, port,
 * transport and numeric codec codes. Codec names are translated through two static tables filled
 * once in the static initializer and only read afterwards. The remaining interface methods return
 * null or false.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.pcg.common.constants.AudioType;
import com.huawei.pcg.common.constants.VideoType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipTimeBean;
import com.huawei.pcg.msgtransfer.t28181common.constants.MediaMapCache;
import com.huawei.sip.sdp.IpConversionUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class StreamStartTrans implements MsgTransProcessor
{
	/**
	 * Splits on runs of whitespace, so the double spaces written by executeHttpToSipReq still
	 * split into single tokens.
	 */
	private static final String STREAM_SPLIT = "\\s+";
	private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Maps DB33 codec names to the names passed to VideoType.getValueByName and
     * AudioType.getValueByName.
     */
    private static Map<String, String> videoMap = new HashMap<String, String>();
    private static Map<String, String> audioMap = new HashMap<String, String>();
    static
    {
        videoMap.put("H.265", "H265");
        videoMap.put("H.264", "H264");
        videoMap.put("M-JPEG", "MJPEG");
        videoMap.put("MPEG-4", "MPEG4");
        videoMap.put("MPEG-2", "MPEG2");
        
        audioMap.put("G.711U", "PCMU");
        audioMap.put("G.711A", "PCMA");
    }
    
    private static Document parseXml(String text) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(text));
    }
    
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        SipStreamStartReqBean streamStartReqBean = null;
        try
        {
        	Element rootElement = parseXml(sipData).getRootElement();
        	// Video, Audio and Socket are required. A missing element throws NullPointerException,
        	// which the DocumentException catch below does not handle, so it reaches the caller.
        	String[] videos = rootElement.element("Video").getText().split(STREAM_SPLIT);
        	String[] audios = rootElement.element("Audio").getText().split(STREAM_SPLIT);
        	// Socket is "ip transport port": index 0 is the IP, 1 is the transport and 2 is the
        	// one port that takes both video and audio.
        	String[] receiveSocket = rootElement.element("Socket").getText().split(STREAM_SPLIT);

        	streamStartReqBean = new SipStreamStartReqBean();
            // Service and media types are always looked up under the Play key.
            streamStartReqBean.setServiceType(MediaMapCache.getIvsServiceType("Play"));
            streamStartReqBean.setMediaType(MediaMapCache.getIvsMediaType("Play"));
            streamStartReqBean.setLocalIp(receiveSocket[0]);
            streamStartReqBean.setServerIP(IpConversionUtil.convertString2Ipaddr(receiveSocket[0]));
            // The port is parsed as an int and narrowed to 16 bits, so ports above 32767 are accepted.
            streamStartReqBean.setServerVideoPort((short) Integer.parseInt(receiveSocket[2]));
            // Audio uses the same port as video.
            streamStartReqBean.setServerAudioPort(streamStartReqBean.getServerVideoPort());
            
            // Default time bean for messages that carry no time
            SipTimeBean sipTimeBean = new SipTimeBean();
            streamStartReqBean.setSipTimeBean(sipTimeBean);
            
            // Only TCP in all upper or all lower case sets transport 1. Any other value keeps the
            // bean's default.
            if ("TCP".equals(receiveSocket[1]) || "tcp".equals(receiveSocket[1]))
            {
            	streamStartReqBean.setTransType(1);
            }
            
            // Unmapped video names, and mapped names that VideoType rejects, become 99. For
            // example, "H.264 XYZ" gives the H264 code followed by 99.
            int[] intVideo = new int[videos.length];
            for (int j = 0; j < videos.length; j++)
            {
                if (videoMap.containsKey(videos[j]))
                {
                    try
                    {
                        intVideo[j] = VideoType.getValueByName(videoMap.get(videos[j]));
                    } catch (EIVSException e)
                    {
                        intVideo[j] = 99;
                    }
                } else
                {
                    intVideo[j] = 99;
                }
            }

            // Unmapped audio names become 0. G.722, which executeHttpToSipReq advertises, is not
            // in the table, so it parses as 0.
            int[] intAudio = new int[audios.length];
            for (int j = 0; j < audios.length; j++)
            {
                if (audioMap.containsKey(audios[j]))
                {
                    intAudio[j] = AudioType.getValueByName(audioMap.get(audios[j])).getValue();
                } else
                {
                    intAudio[j] = 0;
                }
            }
            
            streamStartReqBean.setVideos(intVideo);
            streamStartReqBean.setAudios(intAudio);
            return streamStartReqBean;
        } 
        catch (DocumentException e)
        {
            // Only XML parse failures are caught here; they are logged with the raw message, and
            // null is returned.
            LOGGER.error("db33 parse invite message failed, sipData= " + sipData, e);
            return null;
        }
    }
    
    @Override
    public String commonErrorResp(Object obj)
    {
        // Always returns null.
        return null;
    }
    
    @Override
    public String executeHttpToSipReq(Object obj)
    {
        // The argument must be an NssStreamSetupReqBean.
        NssStreamSetupReqBean gStreamSetupRequestBean = (NssStreamSetupReqBean) obj;
        Document doc = MessageUtil.constructDB33RequestSchema("Action");
        doc.getRootElement().addElement("Variable").setText("RealMedia");
        doc.getRootElement().addElement("Privilege").setText("");
        
        // Format list, bitrate limit and codec lists are fixed values, not taken from the bean.
        doc.getRootElement().addElement("Format").setText("1080 720 D1 HALFD1 CIF 2CIF 4CIF QCIF");
        doc.getRootElement().addElement("MaxBitrate").setText("20480");
        // Builds "ip  UDP  port" from the bean's server IP and video port. The transport is always
        // written as UDP.
        StringBuffer receiveSocket = new StringBuffer();
        receiveSocket.append(IpConversionUtil.convertIpaddr2String(gStreamSetupRequestBean.getServerIP()));
        receiveSocket.append("  ");
        receiveSocket.append("UDP  ");
        receiveSocket.append(gStreamSetupRequestBean.getServerVideoPort());
        doc.getRootElement().addElement("Socket").setText(receiveSocket.toString());

        doc.getRootElement().addElement("Video").setText("MPEG-2 MPEG-4 M-JPEG H.264 H.265");
        doc.getRootElement().addElement("Audio").setText("G.711A G.711U G.722");
        return StringUtil.modifyMessageEncodeType(
                "UTF-8", doc);
    }
    
    @Override
    public String executeHttpToSipResp(Object obj)
    {
        // No response is built; this always returns null.
        return null;
    }
    
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        // Always returns null.
        return null;
    }
    
    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Always reports false.
        return false;
    }
}
