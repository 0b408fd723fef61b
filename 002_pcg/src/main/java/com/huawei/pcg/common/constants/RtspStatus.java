package com.huawei.pcg.common.constants;

/**
 * RTSP状态
 *
 */
public enum RtspStatus
{
    /**
     * 初始状态 
     */
    RTSP_INIT,

    /**
     * 发送了SETUP 消息 
     */
    RTSP_SETUP,

    /**
     * 收到了SETUPACK消息返回200 OK
     */
    RTSP_ANNOUNCE,

    /**
     * 发送了ACK消息 
     */
    RTSP_ACK,

    /**
     * 发送了PLAY 消息，视频数据 
     */
    RTSP_PLAY,

    /**
     * 发送了PAUSE 消息 
     */
    RTSP_PAUSE,

    /**
     * 发送了TEERDOWN消息，释放资源 
     */
    RTSP_TEERDOWN;

}
