/*
 * Carries a stream-start request. decodeBody fills the request fields from a fixed-layout binary
 * body, and encodeBody writes a separate, shorter layout built from serviceID, the source video
 * and audio addresses, srcPktProtocol, streamID and mediaSecConsult. The two directions share only
 * serviceID and streamID, so a decoded object still needs its source addresses set before it can
 * be encoded. Text fields are fixed-width, zero-padded byte slots in the charset from Conf, and
 * the time window is read through TimeSpanBean.decode. transMode is neither read nor written by
 * either method and shows up only in toString.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.logger.MyLogger;

import java.nio.charset.CharacterCodingException;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

public class StreamStartReq extends NssMessage {
    /**
     * Capacity of the encoded body in bytes. encodeBody writes 60 bytes into it and returns the
     * whole backing array, so the remaining bytes go out as zeros.
     */
    private final static int SIZE = 404;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Starts as an empty string, so encodeBody works before any value is set and a failed decode
     * leaves it empty.
     */
    private String serviceID = ""; // 业务ID
    /**
     * Read from body bytes 32 to 63 and not written by encodeBody.
     */
    private String strCode; // 任务ID

    /*
     * 媒体组播业务 0 媒体点播业务 1 媒体直播业务 2
     */
    private int serviceType;

    /*
     * 目的传输地址 推送媒体 1 拉取媒体 2
     */
    private int mediaTransMode;

    /*
     * 组播目的地址 单播 0x55 组播 0xAA
     */
    private int dstCast;

    /*
     * 流ID
     */
    private int streamID;

    /*
     * 视频流编码格式 0为MPEG2 ；1为MPEG4
     */
    private int encodeMode;

    /*
     * 预留参数(原码流传输格式)
     */
    private int dataFormat;

    /*
     * 源传输协议 0为TCP，1为UDP
     */
    private int srcTransProtocol;

    /*
     * 目的传输协议 0为TCP，1为UDP
     */
    private int dstTransProtocol;

    /*
     * IP和端口信息 发送视频组播/单播RTP报文的IP和端口
     */
    private AddrInfoBean dstVideoIPPort;

    /*
     * 媒体组播目的地址和端口,优先填音频的信息
     */
    private AddrInfoBean dstAudioIPPort;

    /*
     * 视频点播文件名 文件名为字符串
     */
    private String fileName;

    /*
     * 视频点播的起始时间和结束时间
     */
    private TimeSpanBean timeSpan;

    /*
     * 媒体安全，预留
     */
    private int mediaSecurityEnable;

    /*
     * 媒体加密的算法类型
     */
    private int mediaSecurityAlgorithm;

    /*
     * 媒体文件加密密钥 如有编码方式（如BASE64）需说明使用什么编码
     */
    private String securityKeyOfMedia;

    /*
     * 音频文件加密密钥 如有编码方式（如BASE64）需说明使用什么编码
     */
    private String securityKeyOfAudio;
    //playtype=4时，打包后的情报信息接收Iop的地址
    public void setDstIntelIPPort(AddrInfoBean dstIntelIPPort) {
        // decodeBody fills this from the third address pair, at body bytes 112 to 119, and
        // encodeBody never writes it.
        this.dstIntelIPPort = dstIntelIPPort;
    }
    public AddrInfoBean getDstIntelIPPort() {
        return dstIntelIPPort;
    }
    
    //playtype=4时，打包后的情报信息接收Iop的地址
    private AddrInfoBean dstIntelIPPort;
    /*
     * 视频源的传输地址和端口
     */
    private AddrInfoBean srcVideoIPPort = null;

    /*
     * 音频源的传输地址和端口
     */
    private AddrInfoBean srcAudioIPPort = null;

    /*
     * 源传输协议
     */
    private int srcPktProtocol;

    /*
     * 源传输媒体安全算法
     */
    private int mediaSecConsult;

    /*
     * 目的传输模式
     */
    private int transMode = 1;

    /**
     * Reads the body front to back at fixed offsets, so the order of these calls is the wire
     * order, and moving one read shifts every later field. All fields together take 412 bytes: 64
     * of text, eight ints, three address pairs, a 64-byte file name, a 40-byte time window, two
     * ints and two 90-byte keys.
     */
    public void decodeBody(byte[] body) {
        IoBuffer ioBuffer = IoBuffer.wrap(body);
        // A freshly wrapped buffer starts at position 0, so textStart is 0 and the catch below
        // resumes at byte 64.
        int textStart = ioBuffer.position();
        try {
            // Each getString consumes the full field width and ends the text at the first zero
            // byte, so a short ID padded with zeros still leaves the next read at byte 32.
            serviceID = ioBuffer.getString(32, Conf.getCharsetDecoder());
            strCode = ioBuffer.getString(32, Conf.getCharsetDecoder());
        } catch (CharacterCodingException e) {
            // A decoding error is logged and decoding goes on from the end of both text fields.
            // Fields not assigned keep their previous values: serviceID stays "" and strCode stays
            // null unless set.
            LOGGER.error("serviceID or strCode decode error", e);
            ioBuffer.limit(body.length);
            ioBuffer.position(textStart + 64);
        }
        // Eight ints follow the text from byte 64: serviceType at 64, mediaTransMode at 68,
        // dstCast at 72 and streamID at 76, then encodeMode, dataFormat and the two transport
        // protocols up to byte 95.
        setServiceType(ioBuffer.getInt());
        setMediaTransMode(ioBuffer.getInt());
        dstCast = ioBuffer.getInt();

        streamID = ioBuffer.getInt();

        setEncodeMode(ioBuffer.getInt());

        setDataFormat(ioBuffer.getInt());

        setSrcTransProtocol(ioBuffer.getInt());

        setDstTransProtocol(ioBuffer.getInt());

        // Java evaluates arguments left to right, so in each pair the first int read is the IP and
        // the second the port; the pairs cover bytes 96 to 119 in video, audio, intel order.
        dstVideoIPPort = new AddrInfoBean(ioBuffer.getInt(), ioBuffer.getInt());
        setDstAudioIPPort(new AddrInfoBean(ioBuffer.getInt(), ioBuffer.getInt()));
        setDstIntelIPPort(new AddrInfoBean(ioBuffer.getInt(),ioBuffer.getInt()));
        try {
            // The file name is a 64-byte slot at bytes 120 to 183, and if it fails to decode,
            // fileName keeps its earlier value.
            setFileName(ioBuffer.getString(64, Conf.getCharsetDecoder()));// 视频点播文件名
        } catch (final CharacterCodingException e) {
            LOGGER.error("fileName error", e);
        }
        // The time window takes bytes 184 to 223, and timeSpan becomes null when either time fails
        // to decode.
        setTimeSpan(TimeSpanBean.decode(ioBuffer));
        setMediaSecurityEnable(ioBuffer.getInt());
        setMediaSecurityAlgorithm(ioBuffer.getInt());
        try {
            // The keys occupy bytes 232 to 321 and 322 to 411. If the media key fails to decode,
            // the audio key is not read, and both keep their earlier values.
            setSecurityKeyOfMedia(ioBuffer.getString(90, Conf.getCharsetDecoder()));
            setSecurityKeyOfAudio(ioBuffer.getString(90, Conf.getCharsetDecoder()));
        } catch (CharacterCodingException e) {
            LOGGER.error("securityKeyOfMedia or securityKeyOfAudio decode error", e);
        }
    }

    /**
     * Builds the outgoing body: a 32-byte serviceID slot, then the video and audio source
     * addresses as IP then port, then srcPktProtocol, streamID and mediaSecConsult, 60 bytes in
     * all. srcVideoIPPort and srcAudioIPPort start null and must be set first, or the getIp calls
     * throw.
     */
    protected byte[] encodeBody() {
        IoBuffer ioBuffer = IoBuffer.allocate(SIZE);
        // serviceid
        byte[] tempBytes = new byte[32];
        Arrays.fill(tempBytes, (byte) 0);
        // The ID is encoded with Conf's charset and copied into the zero-filled slot. A 40-byte
        // encoding keeps only its first 32 bytes, and a 5-byte one is followed by 27 zeros.
        byte[] serviceIDBytes = serviceID.getBytes(Conf.getCharset());
        System.arraycopy(serviceIDBytes, 0, tempBytes, 0, serviceIDBytes.length > 32 ? 32
                                                                                     : serviceIDBytes.length);
        ioBuffer.put(tempBytes);
        // 视频源的传输地址和端口
        ioBuffer.putInt(srcVideoIPPort.getIp());
        // The video pair fills bytes 32 to 39 and the audio pair 40 to 47.
        ioBuffer.putInt(srcVideoIPPort.getPort());
        // 音频源的传输地址和端口
        ioBuffer.putInt(srcAudioIPPort.getIp());
        ioBuffer.putInt(srcAudioIPPort.getPort());
        // 源传输协议
        ioBuffer.putInt(srcPktProtocol);
        // srcPktProtocol sits at byte 48, so streamID lands at 52 and mediaSecConsult at 56.
        ioBuffer.putInt(streamID);
        ioBuffer.putInt(mediaSecConsult);
        return ioBuffer.array();
    }

    @Override
    public String getMessage() {
        return null;
    }

    
    
    public void setDstCast(int dstCast) {
        this.dstCast = dstCast;
    }

    public int getDstCast() {
        return dstCast;
    }

    public void setStreamID(int streamID) {
        this.streamID = streamID;
    }

    public int getStreamID() {
        return streamID;
    }

    
    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    public String getStrCode() {
        return strCode;
    }

    public void setDstVideoIPPort(AddrInfoBean dstVideoIPPort) {
        this.dstVideoIPPort = dstVideoIPPort;
    }

    public AddrInfoBean getDstVideoIPPort() {
        return dstVideoIPPort;
    }

    public void setSrcVideoIPPort(AddrInfoBean srcVideoIPPort) {
        this.srcVideoIPPort = srcVideoIPPort;
    }

    public AddrInfoBean getSrcVideoIPPort() {
        return srcVideoIPPort;
    }

    public void setSrcAudioIPPort(AddrInfoBean srcAudioIPPort) {
        this.srcAudioIPPort = srcAudioIPPort;
    }

    public AddrInfoBean getSrcAudioIPPort() {
        return srcAudioIPPort;
    }

    public void setSrcPktProtocol(int srcPktProtocol) {
        this.srcPktProtocol = srcPktProtocol;
    }

    public int getSrcPktProtocol() {
        return srcPktProtocol;
    }

    public void setMediaSecConsult(int mediaSecConsult) {
        this.mediaSecConsult = mediaSecConsult;
    }

    public int getMediaSecConsult() {
        return mediaSecConsult;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setDstAudioIPPort(AddrInfoBean dstAudioIPPort) {
        this.dstAudioIPPort = dstAudioIPPort;
    }

    public AddrInfoBean getDstAudioIPPort() {
        return dstAudioIPPort;
    }

    public void setTransMode(int transMode) {
        this.transMode = transMode;
    }

    public int getTransMode() {
        return transMode;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setMediaTransMode(int mediaTransMode) {
        this.mediaTransMode = mediaTransMode;
    }

    public int getMediaTransMode() {
        return mediaTransMode;
    }

    public void setEncodeMode(int encodeMode) {
        this.encodeMode = encodeMode;
    }

    public int getEncodeMode() {
        return encodeMode;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setSrcTransProtocol(int srcTransProtocol) {
        this.srcTransProtocol = srcTransProtocol;
    }

    public int getSrcTransProtocol() {
        return srcTransProtocol;
    }

    public void setDstTransProtocol(int dstTransProtocol) {
        this.dstTransProtocol = dstTransProtocol;
    }

    public int getDstTransProtocol() {
        return dstTransProtocol;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTimeSpan(TimeSpanBean timeSpan) {
        this.timeSpan = timeSpan;
    }

    public TimeSpanBean getTimeSpan() {
        return timeSpan;
    }

    public void setMediaSecurityEnable(int mediaSecurityEnable) {
        this.mediaSecurityEnable = mediaSecurityEnable;
    }

    public int getMediaSecurityEnable() {
        return mediaSecurityEnable;
    }

    public void setMediaSecurityAlgorithm(int mediaSecurityAlgorithm) {
        this.mediaSecurityAlgorithm = mediaSecurityAlgorithm;
    }

    public int getMediaSecurityAlgorithm() {
        return mediaSecurityAlgorithm;
    }

    public void setSecurityKeyOfMedia(String securityKeyOfMedia) {
        this.securityKeyOfMedia = securityKeyOfMedia;
    }

    @Override
    public String toString() {
        return "StreamStartReq [dataFormat=" + dataFormat + ", dstAudioIPPort=" + dstAudioIPPort + ", dstCast="
                + dstCast + ", dstTransProtocol=" + dstTransProtocol + ", dstVideoIPPort=" + dstVideoIPPort
                + ", encodeMode=" + encodeMode + ", fileName=" + fileName + ", mediaSecConsult=" + mediaSecConsult
                + ", mediaSecurityAlgorithm=" + mediaSecurityAlgorithm + ", mediaSecurityEnable="
                + mediaSecurityEnable + ", mediaTransMode=" + mediaTransMode + ", securityKeyOfAudio="
                + securityKeyOfAudio + ", securityKeyOfMedia=" + securityKeyOfMedia + ", serviceID=" + serviceID
                + ", serviceType=" + serviceType + ", srcAudioIPPort=" + srcAudioIPPort + ", srcPktProtocol="
                + srcPktProtocol + ", srcTransProtocol=" + srcTransProtocol + ", srcVideoIPPort=" + srcVideoIPPort
                + ", strCode=" + strCode + ", streamID=" + streamID + ", timeSpan=" + timeSpan + ", transMode="
                + transMode + "]";
    }

    public String getSecurityKeyOfMedia() {
        return securityKeyOfMedia;
    }

    public void setSecurityKeyOfAudio(String securityKeyOfAudio) {
        this.securityKeyOfAudio = securityKeyOfAudio;
    }

    public String getSecurityKeyOfAudio() {
        return securityKeyOfAudio;
    }

}
