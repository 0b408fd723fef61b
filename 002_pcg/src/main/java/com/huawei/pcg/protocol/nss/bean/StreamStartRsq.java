/*
 * Builds a stream-start response body for sending; decodeBody ignores any input, so every field
 * keeps whatever the setters gave it. The first 60 bytes follow the same layout as
 * StreamStartReq.encodeBody: a 32-byte serviceID slot, the video and audio source addresses, then
 * srcPktProtocol, streamID and mediaSecConsult. A 40-byte time text and a 2048-byte SDP text
 * follow, each cut to its slot and zero-padded.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

public class StreamStartRsq extends NssMessage {
    private String serviceID = ""; //业务ID
    private AddrInfoBean srcVideoIPPort = null;
    private AddrInfoBean srcAudioIPPort = null;
    private int srcPktProtocol; //源传输协议
    private int streamID; //流ID
    private int mediaSecConsult; //源传输媒体安全算法
    private String sdpMsg = ""; //2048 sdp字段
    /**
     * Plain text here, not a TimeSpanBean; the whole value fills one 40-byte slot.
     */
    private String timeSpan; //40    时间
    
    /**
     * Sum of the slots, 32 + 8 + 8 + 12 + 40 + 2048 = 2148, so encodeBody fills the buffer exactly
     * and the returned array has no spare bytes.
     */
    private final static int SIZE = 2148;
    
    /**
     * srcVideoIPPort and srcAudioIPPort start null and must be set before this is called, or getIp
     * throws; serviceID and sdpMsg must not be null either.
     */
    protected byte[] encodeBody() {
        IoBuffer ioBuffer = IoBuffer.allocate(SIZE);
        //serviceid
        byte[] tempBytes = new byte[32];
        Arrays.fill(tempBytes, (byte)0);
        byte[] serviceIDBytes = serviceID.getBytes(Conf.getCharset());
        System.arraycopy(serviceIDBytes, 0, tempBytes, 0, serviceIDBytes.length 
           > 32 ? 32 : serviceIDBytes.length);
        ioBuffer.put(tempBytes);
        // 视频源的传输地址和端口
        ioBuffer.putInt(srcVideoIPPort.getIp());
        ioBuffer.putInt(srcVideoIPPort.getPort());

        //音频源的传输地址和端口
        ioBuffer.putInt(srcAudioIPPort.getIp());
        ioBuffer.putInt(srcAudioIPPort.getPort());
        ioBuffer.putInt(srcPktProtocol);
        ioBuffer.putInt(streamID);
        ioBuffer.putInt(mediaSecConsult);        
        //40    时间
        tempBytes = new byte[40];
        // The time slot spans bytes 60 to 99, so the SDP text starts at byte 100.
        Arrays.fill(tempBytes, (byte)0);
        // An unset time value is sent as zeros in the 40-byte time field.
        String timeSpanText = timeSpan == null ? "" : timeSpan;
        byte[] timeSpanBytes = timeSpanText.getBytes(Conf.getCharset());
        System.arraycopy(timeSpanBytes, 0, tempBytes, 0, timeSpanBytes.length 
           > 40 ? 40 : timeSpanBytes.length);
        ioBuffer.put(tempBytes);        

        //2048 sdp字段
        tempBytes = new byte[2048];
        Arrays.fill(tempBytes, (byte)0);
        // SDP text longer than 2048 encoded bytes is cut at 2048, and a 300-byte one is followed
        // by 1748 zeros.
        byte[] sdpInfoBytes = sdpMsg.getBytes(Conf.getCharset());
        System.arraycopy(sdpInfoBytes, 0, tempBytes, 0, sdpInfoBytes.length 
           > 2048 ? 2048 : sdpInfoBytes.length);
        ioBuffer.put(tempBytes);
        return ioBuffer.array();
    }

    /**
     * Ignores the body, so all fields keep the values given through the setters.
     */
    protected void decodeBody(byte[] body) {
        return;
    }

    @Override
    public String getMessage() {
        return null;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public AddrInfoBean getSrcVideoIPPort() {
        return srcVideoIPPort;
    }

    public void setSrcVideoIPPort(AddrInfoBean srcVideoIPPort) {
        this.srcVideoIPPort = srcVideoIPPort;
    }

    public AddrInfoBean getSrcAudioIPPort() {
        return srcAudioIPPort;
    }

    public void setSrcAudioIPPort(AddrInfoBean srcAudioIPPort) {
        this.srcAudioIPPort = srcAudioIPPort;
    }

    public int getSrcPktProtocol() {
        return srcPktProtocol;
    }

    public void setSrcPktProtocol(int srcPktProtocol) {
        this.srcPktProtocol = srcPktProtocol;
    }

    public int getStreamID() {
        return streamID;
    }

    public void setStreamID(int streamID) {
        this.streamID = streamID;
    }

    public int getMediaSecConsult() {
        return mediaSecConsult;
    }

    public void setMediaSecConsult(int mediaSecConsult) {
        this.mediaSecConsult = mediaSecConsult;
    }

    public String getSdpMsg() {
        return sdpMsg;
    }

    public void setSdpMsg(String sdpMsg) {
        this.sdpMsg = sdpMsg;
    }

    public String getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(String timeSpan) {
        this.timeSpan = timeSpan;
    }
}
