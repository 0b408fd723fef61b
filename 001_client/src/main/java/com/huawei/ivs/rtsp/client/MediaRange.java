/*
 * JNA mapping of a native playback-range struct passed to sendPlayMsg: begin and end offsets, a
 * time-type code and a media business type.
 */
package com.huawei.ivs.rtsp.client;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class MediaRange extends Structure {

    public int  mediaBeginOffset;   /* 开始时间<可为负值>*/
    public int  mediaEndOffset;     /* 结束时间<可为负值>*/
    public int   rangType;            /* 时间类型 */
    public int mediaBusinessType = MediaBusinessType.BUSYNESS_TYPE_LIVEVIDEO;

    /**
     * Leaves out mediaBusinessType, so logged ranges do not show it.
     */
    public String toString() {
        return "MediaRange [mediaBeginOffset=" + mediaBeginOffset + ", mediaEndOffset=" + mediaEndOffset + ", rangType=" + rangType + "]";
    }

    protected List getFieldOrder() {
        return Arrays.asList(new String[]{"mediaBeginOffset", "mediaEndOffset", "rangType", "mediaBusinessType"});
    }

}
