/*
 * Integer codes for the time format of a playback range.
 */
package com.huawei.ivs.rtsp.client;

public interface MediaRangeE
{
    int RANGE_TYPE_NPT = 0;   /*按正常播放方式传输*/
    int RANGE_TYPE_UTC = 1;   /*按UTC格式传输*/
    int RANGE_TYPE_SMPTE = 2; /*按电视时间码传输*/
}
