/*
 * Holds a start and an end time as text and converts them to and from a 40-byte block of two
 * 20-byte zero-padded slots in Conf's charset. StreamStartReq.decodeBody reads its time window
 * through decode.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;

import java.nio.charset.CharacterCodingException;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

public class TimeSpanBean {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public static TimeSpanBean decode(IoBuffer ioBuffer) {
        TimeSpanBean timeSpan = new TimeSpanBean();
        try {
            timeSpan.setStartTime(ioBuffer.getString(20, Conf.getCharsetDecoder()));
            timeSpan.setEndTime(ioBuffer.getString(20, Conf.getCharsetDecoder()));
        } catch (CharacterCodingException e) {
            // A failure in either slot discards the whole object, so callers get null rather than
            // a half-filled span.
            return null;
        }
        return timeSpan;
    }

    public static byte[] encode(TimeSpanBean timeSpan) {
        IoBuffer ioBuffer = IoBuffer.allocate(40);
        byte[] tempBytes = new byte[20];
        Arrays.fill(tempBytes, (byte) 0);
        // Both times must be non-null, and each is cut to 20 encoded bytes.
        byte[] timeBytes = timeSpan.getStartTime().getBytes(Conf.getCharset());
        System.arraycopy(timeBytes, 0, tempBytes, 0,
                timeBytes.length > 20 ? 20 : timeBytes.length);
        ioBuffer.put(tempBytes);
        // The scratch array is reused, so it is cleared first. Without this, a 19-byte start time
        // followed by an 8-byte end time would leave start-time bytes 8 to 18 inside the end slot.
        Arrays.fill(tempBytes, (byte) 0);
        timeBytes = timeSpan.getEndTime().getBytes(Conf.getCharset());
        System.arraycopy(timeBytes, 0, tempBytes, 0,
                timeBytes.length > 20 ? 20 : timeBytes.length);
        ioBuffer.put(tempBytes);
        return ioBuffer.array();
    }
}
