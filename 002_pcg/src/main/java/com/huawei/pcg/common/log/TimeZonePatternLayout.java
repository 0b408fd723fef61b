/*
 * Appends the default time zone's offset as ±HH:MM after the exact date pattern %d{yyyy-MM-dd
 * HH:mm:ss.SSS} when the layout's pattern is set; other patterns pass through unchanged.
 */
package com.huawei.pcg.common.log;

import java.util.TimeZone;

import org.apache.log4j.PatternLayout;

/**
 * 
 * 为了采集服务端日志，需要在日志输出的时间后面带上时区信息，如+00:00,+08:00, 本类继承PatternLayout, 在自动获取时区信息，输出到pattern尾部
 * 
 */
public class TimeZonePatternLayout extends PatternLayout {
    
    public TimeZonePatternLayout() {
        super();
    }
    
    @Override
    public void setConversionPattern(String conversionPattern)
    {
        TimeZone t = TimeZone.getDefault();
        // Uses the raw offset, which leaves out daylight saving. For example, -12600 s gives hour
        // -3 and min -30, written as "-03:30", and 28800 s gives "+08:00".
        int offSet = t.getRawOffset() / 1000;
        //小时（取得的时区偏差是秒级）
        int hour = offSet / 3600;
        //分钟
        int min = (offSet % 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if(hour >= 0){
            sb.append('+');
        }else{
            sb.append('-');
            hour = 0 - hour;
        }
        if(hour < 10){
            sb.append('0');
        }
        
        sb.append(hour+ ":");
        if(min < 10){
            if (-10 < min)
            {
                sb.append('0');
            }
            
            if (min < 0)
            {
                min = 0 - min;
            }
            
        }
        sb.append(min);
        
        conversionPattern = conversionPattern.replace("%d{yyyy-MM-dd HH:mm:ss.SSS}", "%d{yyyy-MM-dd HH:mm:ss.SSS}"+sb.toString());
        super.setConversionPattern(conversionPattern);
    }
}
