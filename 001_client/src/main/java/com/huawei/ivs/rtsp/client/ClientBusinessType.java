/*
 * Integer codes for session business types; sendSetupMsg always applies the live code.
 */
package com.huawei.ivs.rtsp.client;

public interface ClientBusinessType
{
    int RTSP_CLIENT_BUSINESS_TYPE_LIVE = 1;
    int RTSP_CLIENT_BUSINESS_TYPE_TALK = 2;
    int RTSP_CLIENT_BUSINESS_TYPE_BROADCAST = 3;
}
