package com.huawei.pcg.common.constants;

/**
 * RTSP error code type
 *
 */
public interface RtspResultCode
{
    /**
     * 返回码
     */

    /**
     * OK
     */
    int RTSP_SUSSESS = 0;

    /**
     * Error
     */
    int RTSP_ERROR = 1;

    /**
     * Code has not existed
     */
    int RTSP_ERR_NOT_EXIST = 70001;

    /**
     * The RTSP has disconnected
     */
    int RTSP_ERR_DISCONNECT = 70002;

    /**
     * RTSP response error
     */
    int RTSP_ERR_RESPONSE = 70003;

    /**
     * RTSP time out
     */
    int RTSP_ERR_TIMEOUT = 70004;

    /**
     * Abnormal RTSP status
     */
    int RTSP_ERR_STAUTS_ABNORMAL = 70005;

    /**
     * Send message to network  error
     */
    int RTSP_ERR_SEND_FAIL = 70006;

    /**
     * Recv message from network error
     */
    int RTSP_ERR_RECV_FAIL = 70007;

    /**
     * Parameter error
     */
    int RTSP_ERR_PARAMETER = 70008;

    /**
     * RTSP recieve stop message
     */
    int RTSP_ERR_NORMAL_STOP = 70009;

    /**
     * MRS terminated the stream
     */
    int RTSP_ERR_ABNORMAL_STOP = 70010;

    /**
     * RTSP 重定向
     */
    int RTSP_ERR_RET_SYS = 70030;

    /**
     * 带宽不足
     */
    int RTSP_ERR_NOTENOUGH_BANDWIDTH = 70011;

}
