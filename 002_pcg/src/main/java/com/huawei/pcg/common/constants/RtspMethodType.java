package com.huawei.pcg.common.constants;

/**
 * RTSP method type
 *
 */
public interface RtspMethodType
{
    /**
     * Setup method type
     */
    int RTSP_METHOD_SETUP = 0;

    /**
     * Play method type
     */
    int RTSP_METHOD_PLAY = 1;

    /**
     * Pause method type
     */
    int RTSP_METHOD_PAUSE = 2;

    /**
     * Tear down method type
     */
    int RTSP_METHOD_TEARDOWN = 3;

    /**
     * Announce method type
     */
    int RTSP_METHOD_ANNOUNCE = 4;

    /**
     * Describe method type
     */
    int RTSP_METHOD_DESCRIBE = 5;

    /**
     * Set parameter method
     */
    int RTSP_METHOD_SETPARAMETER = 6;

    /**
     * OPTIONS method
     */
    int RTSP_METHOD_OPTIONS = 7;

    /**
     * 方法的总个数，本值不是方法 不要取本值
     */
    int RTSP_METHOD_NUM = 8;

}
