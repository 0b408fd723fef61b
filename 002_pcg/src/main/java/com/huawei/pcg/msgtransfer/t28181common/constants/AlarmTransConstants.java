/*
 * Holds the alarm method codes as string constants "0" through "7", where "0" stands for all
 * methods; as interface fields they are implicitly public, static and final, and being text they
 * compare with equals, not as numbers.
 */
package com.huawei.pcg.msgtransfer.t28181common.constants;

public interface AlarmTransConstants
{

    /**
     * 全部
     */
    public static final String ALARM_METHOD_ALL = "0";

    /**
     * 电话
     */
    public static final String ALARM_METHOD_TELE = "1";

    /**
     * 设备自动
     */
    public static final String ALARM_METHOD_DEVICE = "2";

    /**
     * 短信
     */
    public static final String ALARM_METHOD_SMS = "3";

    /**
     * GPS
     */
    public static final String ALARM_METHOD_GPS = "4";

    /**
     * 录像
     */
    public static final String ALARM_METHOD_VIDEO = "5";

    /**
     * 设备问题
     */
    public static final String ALARM_METHOD_DEVICE_QUESTION = "6";

    /**
     * 其它
     */
    public static final String ALARM_METHOD_OTHER = "7";

}
