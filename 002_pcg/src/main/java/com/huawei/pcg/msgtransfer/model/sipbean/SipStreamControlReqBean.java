/*
 * Parses one stream-control body, RTSP-style text carried in a SIP message, into the method, media
 * range, scale and CSeq. It also holds per-dialog state (a lock, an executing flag and the servlet
 * request) used when several INFO requests arrive for one dialog. parse28181SipXml takes the
 * method from the first line. For OPTIONS it stores only the method. Otherwise it loads the header
 * lines as Properties and sends Range to handlerRangeMsg for npt/smpte or handlerClockMsg for
 * clock, which fill a MediaRange in place.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.ivs.rtsp.client.MediaRange;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.model.BaseBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.sip.SipServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 单个SIP服务的Dialog可能有多个INFO消息的Body，这里主要设计对应Dialog，针对多个INFO请求消息（实际时序上逻辑处理）
 *
 *
 */
public class SipStreamControlReqBean
        extends BaseBean
{
    /**
     * Evaluates to 31,536,000; the product is computed in int and then widened to long.
     */
    public final static long SECONDS_PER_YEAR = 365 * 24 * 3600;
    
    /**
     * Stored, cast to int, as the begin offset meaning "play from the current position"; it is
     * also the default when no Range is sent.
     */
    public final static long OFFSET_CUR = -2;
    
    public final static String OPTIONS = "OPTIONS";
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Final and exposed through getLock; nothing in this class acquires it itself.
     */
    private final Lock lock = new ReentrantLock();
    
    private SipServletRequest streamCtrlServletRequest;
    
    private boolean excuting;
    
    private String method;
    
    private MediaRange mediaRange;
    
    private double scale;
    
    private String cseq;
    
    /**
     * 请求中是否携带Scale
     */
    private boolean hasScale;
    
    public String getMethod()
    {
        return method;
    }
    
    public void setMethod(String method)
    {
        this.method = method;
    }
    
    public MediaRange getMediaRange()
    {
        return mediaRange;
    }
    
    public void setMediaRange(MediaRange mediaRange)
    {
        this.mediaRange = mediaRange;
    }
    
    public double getScale()
    {
        return scale;
    }
    
    public void setScale(double scale)
    {
        this.scale = scale;
    }
    
    public String getCseq()
    {
        return cseq;
    }
    
    public void setCseq(String cseq)
    {
        this.cseq = cseq;
    }
    
    public boolean isExcuting()
    {
        return excuting;
    }
    
    public void setExcuting(boolean excuting)
    {
        this.excuting = excuting;
    }
    
    public Lock getLock()
    {
        return lock;
    }
    
    public SipServletRequest getStreamCtrlServletRequest()
    {
        return streamCtrlServletRequest;
    }
    
    public void setStreamCtrlServletRequest(SipServletRequest streamCtrlServletRequest)
    {
        this.streamCtrlServletRequest = streamCtrlServletRequest;
    }
    
    public boolean isHasScale()
    {
        return hasScale;
    }
    
    public void setHasScale(boolean hasScale)
    {
        this.hasScale = hasScale;
    }
    
    /**
     * Both an IOException while loading the headers and an unsupported Range form are reported as
     * EIVSException with code "2".
     */
    public void parse28181SipXml(String sipData, int protocolType)
            throws EIVSException
    {
        ByteArrayInputStream byteArrayIn = null;
        
        try
        {
            String[] rtspLines = sipData.split("\n");
            // The method is the first space-separated token of the first line; for example, "PLAY
            // RTSP/1.0" gives "PLAY".
            String methodE = rtspLines[0].trim().split(" ")[0];
            
            if (OPTIONS.equals(methodE))
            {
                // OPTIONS请求只记录方法;
                setMethod(methodE);
            }
            else
            {
                Properties properties = new Properties();
                // Properties.load splits each line at the first ':', '=' or whitespace; for
                // example, "Scale: 2.0" yields key "Scale" and value "2.0".
                byteArrayIn = new ByteArrayInputStream(sipData.getBytes());
                properties.load(byteArrayIn);
                
                // 默认npt类型，从当前位置播放;
                MediaRange gMediaRange = new MediaRange();
                // Range type 0 with OFFSET_CUR is what the message gets when it carries no Range
                // header.
                gMediaRange.rangType = 0;
                gMediaRange.mediaBeginOffset = (int) OFFSET_CUR;
                
                // 协议类型为4且携带PauseTime时按PAUSE处理;
                if (protocolType == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX && properties.containsKey("PauseTime"))
                {
                    // With this protocol type, a PauseTime header overrides whatever method the
                    // first line named.
                    methodE = "PAUSE";
                }
                
                if (properties.containsKey("Range"))
                {
                    String rangeStr = properties.getProperty("Range");
                    
                    // npt and smpte are tested before clock, so a value containing both kinds goes
                    // to handlerRangeMsg.
                    if (rangeStr.contains("npt=") || rangeStr.contains("smpte="))
                    {
                        handlerRangeMsg(gMediaRange, rangeStr);
                    }
                    else if (rangeStr.contains("clock="))
                    {
                        handlerClockMsg(gMediaRange, rangeStr);
                    }
                    else
                    {
                        // Any other range form rejects the whole message before any field is set.
                        throw new EIVSException("2", "un supported time range:" + rangeStr);
                    }
                    
                }
                
                // Scale和CSeq不一定携带，缺省时取默认值;
                String scaleString = properties.getProperty("Scale");
                String cseqE = properties.getProperty("CSeq");
                
                // hasScale is recorded before the default is applied, so a later step can tell a
                // sent "1" from the default one.
                setHasScale(!StringUtils.isEmpty(scaleString));
                scaleString = StringUtils.isEmpty(scaleString) ? "1" : scaleString;
                // Only a missing CSeq defaults to "0"; an empty CSeq value stays empty.
                cseqE = (null == cseqE) ? "0" : cseqE;
                // A non-numeric Scale throws NumberFormatException, which is not wrapped in
                // EIVSException.
                double scaleE = Double.parseDouble(scaleString);
                setCseq(cseqE);
                setMediaRange(gMediaRange);
                setMethod(methodE);
                setScale(scaleE);
            }
        }
        catch (IOException e)
        {
            throw new EIVSException("2", "Parse stream control message error.", e);
        }
        finally
        {
            try
            {
                if (null != byteArrayIn)
                {
                    // The stream is closed in finally, and a close failure is only logged.
                    byteArrayIn.close();
                }
            }
            catch (IOException e)
            {
                LOGGER.error("executeSipReqXmlToBean", "1", "close byteArrayInputStream fail.", e);
            }
        }
    }
    
    /**
     * Offsets must be whole numbers for Integer.parseInt. Examples: "npt=10-20" gives begin 10 and
     * end 20; "npt=now-" gives begin OFFSET_CUR and no end; "npt=-20" leaves the caller's begin
     * and sets end 20.
     */
    private void handlerRangeMsg(MediaRange gMediaRange, String rangeStr)
    {
        String[] rangeArray = rangeStr.trim().split("=");
        String methodE = rangeArray[0];
        // Every prefix other than "npt", which in practice means smpte, gives range type 2.
        int rangeType = "npt".equals(methodE) ? 0 : 2;
        gMediaRange.rangType = rangeType;
        
        // range没有取值时从当前位置播放;
        if (1 == rangeArray.length)
        {
            gMediaRange.mediaBeginOffset = (int) OFFSET_CUR;
            return;
        }
        
        // "10-" splits to just ["10"], so the end offset is left unset.
        String[] ranges = rangeArray[1].split("-");
        
        // now表示从当前位置播放;
        if ("now".equals(ranges[0]))
        {
            gMediaRange.mediaBeginOffset = (int) OFFSET_CUR;
        }
        else if (!StringUtils.isEmpty(ranges[0]))
        {
            gMediaRange.mediaBeginOffset = Integer.parseInt(ranges[0]);
        }
        
        // 携带结束位置时才设置结束偏移;
        if (ranges.length >= 2 && !StringUtils.isEmpty(ranges[1]))
        {
            gMediaRange.mediaEndOffset = Integer.parseInt(ranges[1]);
        }
    }
    
    private void handlerClockMsg(MediaRange gMediaRange, String rangeStr)
    {
        // The begin and end values are converted with DateUtils.utcStrToLong and cast to int; an
        // empty begin leaves the caller's OFFSET_CUR in place.
        gMediaRange.rangType = 1;
        String[] ranges = rangeStr.replace("clock=", "").split("-");
        
        if (!StringUtils.isEmpty(ranges[0]))
        {
            gMediaRange.mediaBeginOffset = (int) DateUtils.utcStrToLong(ranges[0]);
        }
        
        // 携带结束时间时才设置结束偏移;
        if (ranges.length >= 2 && !StringUtils.isEmpty(ranges[1]))
        {
            gMediaRange.mediaEndOffset = (int) DateUtils.utcStrToLong(ranges[1]);
        }
    }
    
    @Override
    public String toString()
    {
        // Delegates to BaseBean's reflective-style toString(Object) helper.
        return super.toString(this);
    }
    
}
