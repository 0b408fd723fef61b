/*
 * Converts between timestamps and text in the listed patterns, and each call builds its own
 * SimpleDateFormat. The parsing helpers turn text into epoch milliseconds, epoch seconds or a
 * Date. On a parse failure they fall back to 0, null or the input instead of throwing. The
 * formatting helpers render the current time or a given number of seconds. Methods without an
 * explicit zone use the JVM default zone and locale, while the UTC and GMT helpers fix a
 * zero-offset zone and English names.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * 时间工具类 <br>
 * 主要作用于把时间戳转化为指定时间格式
 * 
 */
public final class DateUtils
{

    /**
     * 日期格式 串 yyyyMMddHHmmss
     */
    public static final String DATE_TIME_FORMAT_0 = "yyyyMMddHHmmss";

    /**
     * 日期格式 例如yyyy-MM-dd'T'HH:mm:ss
     */
    public static final String DATE_TIME_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * 日期格式 例如yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public static final String DATE_TIME_FORMAT_2 = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * 日期格式 例如yyyyMMdd'T'HHmmss'Z'
     */
    public static final String DATE_TIME_FORMAT_3 = "yyyyMMdd'T'HHmmss'Z'";
    
    /**
     * 日期格式 例如EEE, d MMM yyyy HH:mm:ss z
     */
    public static final String DATE_TIME_FORMAT_GMT = "EEE, d MMM yyyy HH:mm:ss z";

    /**
     * Divisor that utcStrToLong uses to turn milliseconds into seconds.
     */
    public static final long SECOND_TO_MILLIS = 1000;
    /**
     * 日志服务
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 工具类，不能被外部构造
     */
    private DateUtils()
    {

    }

    /**
     * 根据指定的时间格式，获取当前时间字符串
     * 
     * @param timeFormat
     *            指定的时间格式
     * @return
     */
    public static String getCurrentDateTime(String timeFormat)
    {
        // Formatted in the JVM default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);
        return format.format(new Date());
    }

    /**
     * 将指定格式的时间字符串转换为时间戳
     * 
     * @param dateStr
     *            被转换的时间字符串
     * @param dateTimeFormat
     *            指定的时间格式
     * @return
     */
    public static long getTime(String dateStr, String dateTimeFormat)
    {
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat);
        try
        {
            // The text "0" means no time and returns 0 without parsing; a parse failure also
            // yields 0.
            if (!"0".equals(dateStr))
            {
                Date strDate = format.parse(dateStr);
                time = strDate.getTime();
            }
        }
        catch (ParseException e)
        {
            time = 0;
        }
        return time;
    }

    /**
     * 日期格式转化
     * 
     * @param dateTime
     * @param oriDateTimeFormat
     * @param tarDateTimeFormat
     * @return
     */
    public static String dateTimeFormateConvert(String dateTime, String oriDateTimeFormat, String tarDateTimeFormat)
    {
        String newDateTime = null;

        SimpleDateFormat oriDateTimeFormatSDF = new SimpleDateFormat(oriDateTimeFormat);
        SimpleDateFormat tarDateTimeFormatSDF = new SimpleDateFormat(tarDateTimeFormat);
        try
        {
            // Parses with the source pattern and formats with the target, so DATE_TIME_FORMAT_0
            // text becomes DATE_TIME_FORMAT_1 text with dashes, 'T' and colons. On failure the
            // error is logged and null is returned.
            newDateTime = tarDateTimeFormatSDF.format(oriDateTimeFormatSDF.parse(dateTime));
        }
        catch (ParseException e)
        {
            LOGGER.error("dateTimeFormateConvert", "date format error.", e);
        }
        return newDateTime;
    }

    /**
     * 时间格式转换尝试
     * 
     * @param dateTime
     * @param oriDateTimeFormats
     * @param tarDateTimeFormat
     * @return
     */
    public static String tryDateTimeFormateConvert(String dateTime, String[] oriDateTimeFormats, String tarDateTimeFormat)
    {
        // A null or empty pattern list leaves nothing to try, so null is returned at once.
        if (null == oriDateTimeFormats || 0 == oriDateTimeFormats.length)
        {
            return null;
        }

        String oriDateTimeFormat = null;
        String tarDateTime = null;

        SimpleDateFormat oriDateTimeFormatSDF = null;
        SimpleDateFormat tarDateTimeFormatSDF = new SimpleDateFormat(tarDateTimeFormat);
        for (String tmpOriDateTimeFormat : oriDateTimeFormats)
        {
            oriDateTimeFormat = tmpOriDateTimeFormat;
            // Source patterns parse with English names, so weekday and month words, as in
            // DATE_TIME_FORMAT_GMT, parse whatever the default locale is.
            oriDateTimeFormatSDF = new SimpleDateFormat(oriDateTimeFormat, Locale.ENGLISH);
            try
            {
                tarDateTime = tarDateTimeFormatSDF.format(oriDateTimeFormatSDF.parse(dateTime));
                // The first pattern that parses wins, so stricter patterns belong before looser
                // ones; if none parses the result stays null.
                break;
            }
            catch (ParseException e)
            {
                continue;
            }
        }
        return tarDateTime;
    }

    /**
     * 将utc字符串类型形式的时间，转换成long形式
     */
    public static long utcStrToLong(String utcStr)
    {
        // 将格式为（20070322T015714.250Z）的utc时间转换为long型
        utcStr = utcStr.replace("T", "");
        // "20070322T015714.250Z" becomes "20070322015714.250", and the split below drops ".250".
        // Every T and Z is removed, not only the separators. The text is parsed as UTC, and the
        // result is seconds, or 0 on failure.
        utcStr = utcStr.replace("Z", "");
        // split takes a regular expression, so the dot is escaped; an unescaped dot would match
        // every character.
        String[] tmp = utcStr.split("\\.");
        utcStr = tmp[0];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_0);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            Date date = simpleDateFormat.parse(utcStr);
            return date.getTime() / SECOND_TO_MILLIS;
        }
        catch (ParseException e)
        {
            return 0L;
        }
    }

    /**
     * 将秒数转换成指定样式的时间字符串
     */
    public static String minitimeToStr(long minitime, String dateFormat)
    {
        SimpleDateFormat formater = new SimpleDateFormat(dateFormat);
        Date todayDate = new Date();
        // The input is in seconds, so it is scaled to milliseconds: 90 becomes 90000 ms. The text
        // is rendered in the default zone.
        todayDate.setTime(minitime * 1000);
        return formater.format(todayDate);
    }

    /**
     * 将当前的时间字符串转换成前一天的时间字符串
     *
     * @param dateFormat 代表日期样式
     * @param todayTime  需要被转换的时间字符串，格式为dateFormat
     * @return 比原时间提前了一天的时间字符串，解析失败时返回原字符串
     */
    public static String getYesterdayTime(String dateFormat, String todayTime)
    {
        String yesterdayTime = todayTime;
        SimpleDateFormat formater = new SimpleDateFormat(dateFormat);
        Date todayDate;
        try
        {
            todayDate = formater.parse(todayTime);
            // Subtracts a fixed 86400 × 1000 = 86,400,000 ms rather than a calendar day. On a
            // parse failure the original text is returned unchanged.
            long yesterdayMinitime = todayDate.getTime() - 86400L * 1000;
            todayDate.setTime(yesterdayMinitime);
            yesterdayTime = formater.format(todayDate);
        }
        catch (ParseException e)
        {
            LOGGER.error("getYesterdayTime", "date format error.", e);
        }
        return yesterdayTime;
    }
    
    /**
     * 生成时间字符串
     * @return 时间字符串
     */
    public static String getGMTDateStr()
    {
        Date d = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // A zero-offset zone named GMT makes z print "GMT". Together with English month
        // abbreviations, this keeps the text independent of host settings.
        dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return dateFormat.format(d);
    }


    /**
     * utc字符串转换成本地时间
     * @param dateStr utc字符串
     * @return 转换后时间
     */
    public static Date utcStrToLocalTime(String dateStr){
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The digits are read as UTC. The Date is an instant and only looks local when formatted;
        // bad text is logged and gives null.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try
        {
            date = sdf.parse(dateStr);
        }
        catch (ParseException e)
        {
           LOGGER.error("utcStrToLocalTime","date format error",e);
        }

        return date;
    }

    /**
     * 获取UTC时间的字符串
     * @param dateFormat 格式串
     * @return
     */
    public static String getUtcDateStr(String dateFormat){
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        // A zero-offset zone named UTC, so z prints "UTC".
        sdf.setTimeZone(new SimpleTimeZone(0, "UTC"));

        return sdf.format(d);
    }


    /**
     * 格式化系统GMT时间
     * @return
     */
    public static String getGMT()
    {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT_GMT, Locale.ENGLISH);
        // Same zero offset as getGMTDateStr, but this pattern also carries the English weekday.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(d);
    }


    /**
     * 使用日期增加的方式获取时间
     *
     * @param dateFormat 时间格式串
     * @param days       增加的天数
     * @return 当前时间在原时间基础上，根据days增加或减少的时间
     */
    public static String getYesterdayTimeByCalendar(String dateFormat, int days)
    {
        //当天的日期
        Calendar cal = Calendar.getInstance();
        //根据days增加或减少days天
        cal.add(Calendar.DATE, days);
        //按dateFormat格式化
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        //获取时间的字符串
        return format.format(cal.getTime());
    }

}
