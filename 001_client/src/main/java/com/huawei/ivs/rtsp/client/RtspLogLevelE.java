package com.huawei.ivs.rtsp.client;

/**
 * Levels run from 0 to 7, and lower is more severe. init passes 7 (debug).
 */
public interface RtspLogLevelE
{
    int LOG_LEVEL_EMERGENCY = 0;   /*系统不可用*/
    int LOG_LEVEL_ALART = 1;   /*需要立刻修复的时间*/
    int LOG_LEVEL_CRITICAL = 2; /*紧急错误*/
    int LOG_LEVEL_ERROR = 3;     /*错误*/
    int LOG_LEVEL_WARNING = 4;    /*告警*/
    int LOG_LEVEL_NOTICE = 5;      /*需注意*/
    int LOG_LEVEL_INFO = 6;         /*提示*/
    int LOG_LEVEL_DEBUG = 7;        /*调试信息级别*/
}
