/*
 * Collects pan-tilt-zoom control values in three parallel forms: int command codes, the same codes
 * as two-character hex strings, and symbolic command names. It also holds cruise limits and speed
 * ratios. Diagonal codes combine direction bits: up-left 0x0A is up 0x08 OR left 0x02.
 */
package com.huawei.pcg.common.constants;

public interface PtzConstants
{
    /** 云台向上 */
    int PTZ_UP_HEX = 0x08;
    
    /** 云台向下 */
    int PTZ_DOWN_HEX = 0x04;
    
    /** 云台向左 */
    int PTZ_LEFT_HEX = 0x02;
    
    /** 云台向右 */
    int PTZ_RIGHT_HEX = 0x01;
    
    /** 左上 */
    int PTZ_UP_LEFT_HEX = 0x0A;
    
    /** 左下 */
    int PTZ_DOWN_LEFT_HEX = 0x06;
    
    /** 右上 */
    int PTZ_UP_RIGHT_HEX = 0x09;
    
    /** 右下 */
    int PTZ_DOWN_RIGHT_HEX = 0x05;
    
    /** 云台停止 */
    int PTZ_STOP_HEX = 0x00;
    
    /** 镜头放大 */
    int PTZ_LENS_ZOOM_IN_HEX = 0x10;
    
    /** 镜头缩小 */
    int PTZ_LENS_ZOOM_OUT_HEX = 0x20;
    
    /**
     * This is paired with the string "82" in PTZ_PREFAB_BIT_RUN_HEX_STR, so change the two
     * together.
     */
    int PTZ_PREFAB_BIT_RUN_HEX = 0x82;
    
    /**
     * This is paired with the string "81", which has the different name
     * PTZ_PREFAB_BIT_CONF_HEX_STR.
     */
    int PTZ_CONF_PRESET_HEX = 0x81;
    
    /**
     * This is paired with the string "83" in PTZ_PREFAB_BIT_DEL_HEX_STR.
     */
    int PTZ_DEL_PRESET_HEX = 0x83;
    
    /** 镜头光圈放大 */
    int PTZ_LENS_APERTURE_OPEN_HEX = 0x44;
    
    /** 镜头光圈缩小 */
    int PTZ_LENS_APERTURE_CLOSE_HEX = 0x48;
    
    /** 镜头焦距近 */
    int PTZ_LENS_FOCAL_NEAT_HEX = 0x42;
    
    /** 镜头焦距远 */
    int PTZ_LENS_FOCAL_FAR_HEX = 0x41;
    
    /**
     * The cruise codes 0x84 to 0x87 follow the preset codes. None of them has a hex-string form,
     * and the dwell-time code has no string name.
     */
    int PTZ_NSS_ADD_CRUISE_TRACK_REQ_HEX = 0x84;
    
    int PTZ_NSS_DEL_CRUISE_TRACK_REQK_REQ_HEX = 0x85;
    
    int PTZ_NSS_MOD_CRUISE_TRACK_SPEED_REQ_HEX = 0x86;
    
    int PTZ_NSS_MOD_CRUISE_TRACK_DWELL_TIME_REQ_HEX = 0x87;
    
    /**
     * Each string is the uppercase two-digit hex form of the matching int code; for example, 0x0A
     * gives "0A". Keep both forms in step.
     */
    String PTZ_UP_HEX_STR = "08";
    
    String PTZ_DOWN_HEX_STR = "04";
    
    String PTZ_LEFT_HEX_STR = "02";
    
    String PTZ_RIGHT_HEX_STR = "01";
    
    String PTZ_UP_LEFT_HEX_STR = "0A";
    
    String PTZ_DOWN_LEFT_HEX_STR = "06";
    
    String PTZ_UP_RIGHT_HEX_STR = "09";
    
    String PTZ_DOWN_RIGHT_HEX_STR = "05";
    
    String PTZ_STOP_HEX_STR = "00";
    
    String PTZ_LENS_ZOOM_IN_HEX_STR = "10";
    
    String PTZ_LENS_ZOOM_OUT_HEX_STR = "20";
    
    String PTZ_PREFAB_BIT_CONF_HEX_STR = "81";
    
    String PTZ_PREFAB_BIT_RUN_HEX_STR = "82";
    
    String PTZ_PREFAB_BIT_DEL_HEX_STR = "83";
    
    String PTZ_LENS_APERTURE_OPEN_HEX_STR = "44";
    
    String PTZ_LENS_APERTURE_CLOSE_HEX_STR = "48";
    
    String PTZ_LENS_FOCAL_NEAT_HEX_STR = "42";
    
    String PTZ_LENS_FOCAL_FAR_HEX_STR = "41";
    
    /**
     * Each command name string equals the name of its own constant.
     */
    String PTZ_UP = "PTZ_UP";
    
    String PTZ_DOWN = "PTZ_DOWN";
    
    String PTZ_LEFT = "PTZ_LEFT";
    
    String PTZ_RIGHT = "PTZ_RIGHT";
    
    String PTZ_UP_LEFT = "PTZ_UP_LEFT";
    
    String PTZ_DOWN_LEFT = "PTZ_DOWN_LEFT";
    
    String PTZ_UP_RIGHT = "PTZ_UP_RIGHT";
    
    String PTZ_DOWN_RIGHT = "PTZ_DOWN_RIGHT";
    
    String PTZ_STOP = "PTZ_STOP";
    
    String PTZ_LENS_ZOOM_IN = "PTZ_LENS_ZOOM_IN";
    
    String PTZ_LENS_ZOOM_OUT = "PTZ_LENS_ZOOM_OUT";
    
    String PTZ_LENS_APERTURE_OPEN = "PTZ_LENS_APERTURE_OPEN";
    
    String PTZ_LENS_APERTURE_CLOSE = "PTZ_LENS_APERTURE_CLOSE";
    
    /**
     * This name has no int or hex-string code here.
     */
    String PTZ_FAST_LOCATE = "PTZ_FAST_LOCATE";
    
    String PTZ_PREFAB_BIT_RUN = "PTZ_PREFAB_BIT_RUN";
    
    String PTZ_CONF_PRESET = "PTZ_CONF_PRESET";
    
    String PTZ_DEL_PRESET = "PTZ_DEL_PRESET";
    
    String PTZ_LENS_FOCAL_NEAT = "PTZ_LENS_FOCAL_NEAT";
    
    String PTZ_LENS_FOCAL_FAR = "PTZ_LENS_FOCAL_FAR";
    
    /** 添加巡航 */
    String NSS_ADD_CRUISE_TRACK_REQ = "NSS_ADD_CRUISE_TRACK_REQ";
    
    /** 删除巡航 */
    String NSS_DEL_CRUISE_TRACK_REQ = "NSS_DEL_CRUISE_TRACK_REQ";
    
    /** 修改巡航速度 */
    String NSS_MOD_CRUISE_TRACK_SPEED_REQ = "NSS_MOD_CRUISE_TRACK_SPEED_REQ";
    
    /** 巡航速度最小值 */
    double MIN_SPEED = 1D;
    
    /** 巡航速度最大值 */
    double MAX_SPEED = 10D;
    
    /** 巡航停留时间 最大值 */
    double MAX_TIME = 3600D;
    
    /** 云台转动速度换算比例 */
    double PAN_TILT_RATE = 25.5D;
    
    /** 巡航停留时间换算的比例 */
    double DWELL_TIME_RATE = 1.1375D;
    
    /** 镜头变倍速度换算比例 */
    double ZOOM_RATE = 1.5D;
    
    /** 云台控制参数 */
    String PARAM1 = "2";

    /** 云台停止控制参数 */
    String PARAM1_STOP = "3";
    
    /**
     * 255 is the largest value of one unsigned byte.
     */
    int MAX_PRESET_NUM = 255;
}
