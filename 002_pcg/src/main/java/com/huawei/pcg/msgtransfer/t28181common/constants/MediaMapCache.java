/*
 * Translates media service types in both directions through three lookup tables that are filled
 * once in the static block and only read afterwards. They map numeric string codes to GB28181
 * request names, request names back to numeric string codes, and request names to integer media
 * type codes. Every getter is a plain map lookup, so an unknown key gives null.
 */
package com.huawei.pcg.msgtransfer.t28181common.constants;

import java.util.HashMap;
import java.util.Map;

public final class MediaMapCache
{
    public static final String T28181_LIVE = "Play";
    
    public static final String T28181_RECORD_PLAY = "Playback";
    
    public static final String T28181_DOWNLOAD = "Download";
    
    public static final String T28181_BROADCAST = "Broadcast";
    
    /**
     * Several codes share a name: "4" and "8" both give Playback, and "3" and "7" both give
     * Download.
     */
    private static Map<String, String> t28181ServiceTypeMap = new HashMap<String, String>();
    
    /**
     * Holds one code per name, so a round trip is not exact: "8" maps to Playback, which maps back
     * to "4"; Broadcast has no entry here.
     */
    private static Map<String, String> ivsServiceTypeMap = new HashMap<String, String>();
    
    /**
     * Gives each of the four request names its own integer, 0 to 3.
     */
    private static Map<String, Integer> ivsMediaTypeMap = new HashMap<String, Integer>();
    
    static
    {
        //NSS下发直播
        t28181ServiceTypeMap.put("1", T28181_LIVE);
        //录像
        t28181ServiceTypeMap.put("4", T28181_RECORD_PLAY);
        //录像下载
        t28181ServiceTypeMap.put("3", T28181_DOWNLOAD);
        //设备内存录像回放
        t28181ServiceTypeMap.put("8", T28181_RECORD_PLAY);
        //设备内存下载
        t28181ServiceTypeMap.put("7", T28181_DOWNLOAD);
        //语音广播
        t28181ServiceTypeMap.put("6", T28181_BROADCAST);
        
        //原始sip请求码转内部转码
        ivsServiceTypeMap.put(T28181_LIVE, "1");
        ivsServiceTypeMap.put(T28181_RECORD_PLAY, "4");
        ivsServiceTypeMap.put(T28181_DOWNLOAD, "3");
        
        //原始sip请求码转二进制流ivs转码
        ivsMediaTypeMap.put(T28181_LIVE, 0);
        ivsMediaTypeMap.put(T28181_RECORD_PLAY, 1);
        ivsMediaTypeMap.put(T28181_DOWNLOAD, 2);
        ivsMediaTypeMap.put(T28181_BROADCAST, 3);
    }
    
    /** 
     * 构造函数私有化
     */
    private MediaMapCache()
    {
        
    }
       
    /**
     * 获取设备内部二进制流的转换码对应的GB28181 码流请求类型码。
     * @param ivsServiceType 内部转换码：1-直播或转码，3-录像下载，4-录像回放，6-视频广播
     * @return  GB18181请求码。 Play-实时视频，Download-录像下载，Playback-录像回放Broadcast-语音广播 
     */
    public static String getT28181ServiceType(String ivsServiceType)
    {
        // A code with no entry, such as "2", returns null.
        return t28181ServiceTypeMap.get(ivsServiceType);
    }
       
    /**
     * 获取GB28181码流请求类型码(Play-实时视频，Download-录像下载，Playback-录像回放Broadcast-语音广播)对应的设备内部二进制转码。
     * @param serviceType GB18181请求码。 Play-实时视频，Download-录像下载，Playback-录像回放Broadcast-语音广播 
     * @return 1-直播或转码，3-录像下载，4-录像回放，6-视频广播
     */
    public static String getIvsServiceType(String serviceType)
    {
        // Returns null for Broadcast and for any other name without an entry in ivsServiceTypeMap.
        return ivsServiceTypeMap.get(serviceType);
    }   
    
    /**
     * 获取码流请求类型码(Play-实时视频，Download-录像下载，Playback-录像回放Broadcast-语音广播)对应的设备内部二进制流类型码。
     * @param serviceType GB18181请求码。 Play-实时视频，Download-录像下载，Playback-录像回放Broadcast-语音广播 
     * @return 0 - 主码流，1 辅码流，2第三路码流，3第四路码流，9一起
     */
    public static int getIvsMediaType(String serviceType)
    {
        // Only Play, Playback, Download and Broadcast have entries. Any other type returns null
        // here and throws NullPointerException on unboxing.
        return ivsMediaTypeMap.get(serviceType);        
    }
}
