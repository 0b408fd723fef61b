/*
 * Media session constants: log phrases for the INVITE/ACK exchange, transfer-type strings, record
 * codes, media business kinds, playback scales and transport mode codes. The same mode carries
 * different numbers in different schemes, so values must be mapped, not copied.
 */
package com.huawei.pcg.common.constants;

public interface MediaCommonConstants
{

    /**
     * 业务日志里发送invite的描述
     */
    public static final String SEND_INVITE = "send invite";

    /**
     * 业务日志里发送invite并且收到200OK的描述
     */
    public static final String SEND_INVITE_RETURN_SUCCESS_RESPONSE = "send invite return success response";

    /**
     * 业务日志里发送invite并且收到错误response的描述
     */
    public static final String SEND_INVITE_RETURN_ERROR_RESPONSE = "send invite return error response";

    /**
     * 业务日志里发送ACK的描述
     */
    public static final String SEND_ACK = "send Ack";

    //** sip控制的直播类型 **//
    public static final String LIVE_TRANSFER = "1";

    /**
     * Transfer types are digit strings: 1 live, 3 platform download, 4 record playback, and 6 to 8
     * for the front variants.
     */
    public static final String RECORD_PLAY_TRANSFER = "4";

    public static final String PLAT_DOWNLOAD_TRANSFER = "3";

    //前端转发流的实现类型
    public static final String FRONT_BROADCAST = "6";

    public static final String FRONT_RECORD_PLAY_TRANSFER = "8";

    public static final String FRONT_DOWNLOAD_TRANSFER = "7";
    
    public static final int P_RECORD = 2;

    public static final int L_RECORD = 3;

    public static final int B_RECORD = 4;
    
    /**
     * F_RECORD 8 and D_RECORD 7 carry the same digits as the front record-play and front download
     * strings, but as int.
     */
    public static final int F_RECORD = 8;
    
    public static final int D_RECORD=7; 
    
    //** 业务类型 **//
    public static final int MEDIA_LIVE = 0;

    public static final int MEDIA_REPLAY = 1;

    public static final int MEDIA_DOWNLOAD = 2;

    public static final int MEDIA_BROADCAST = 3;

    /**
     * 视频流控的标准倍数
     **/
    public static final double SCALE = 1.0;
    
    /**
     * 对于标准帧流 智能存储需下发254倍数
     **/
    public static final double MU_FULL_FRAME_SCALE = 254.0;

    /**
     * 视频流控的快进快退最大倍数
     **/
    public static final double HIGH_SCALE = 4.0;

    public static final String RTP_OVER_TCP = "TCP/RTP/AVP";

    public static final String RTP_OVER_UDP = "RTP/AVP";

    public static final String TCP_ACTIVE_MODE_SMU = "4";

    public static final String UDP_MODE_SMU = "3";

    /**
     * SMU modes are 2 for TCP passive, 3 for UDP and 4 for TCP active. The SIP stream values below
     * are 1, 0 and 4, so only TCP active shares its number.
     */
    public static final String TCP_PASSIVE_MODE_SMU = "2";

    public static final int SIP_STREAM_TRANS_TCP_PASSIVE = 1;

    public static final int SIP_STREAM_TRANS_TCP_ACTIVE = 4;

    public static final int SIP_STREAM_TRANS_UDP = 0;
    
}
