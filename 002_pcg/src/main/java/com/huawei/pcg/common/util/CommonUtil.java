/*
 * Collects stateless helpers used across the module. The bit-position constants read flags out of
 * a configuration value through isTureTheBitInValue. The other helpers look up the class-path
 * root, check that text is a positive int, scan a bean for null properties through Spring's
 * BeanWrapper, and resolve a host name to an address string.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import java.beans.PropertyDescriptor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 通用工具类
 * 
 */
public abstract class CommonUtil
{
    /**
     * 日志服务
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 默认的下载模式（按照文件分包）的索引值，配置的选项表里面的IS_DEFAULT_DOWNLOADFILE参数位置=32
     */
    public static final int BIT_INDEX_DEFAULT_DOWNLOAD_MEDIATYPE = 32;

    /**
     * GB35114下轮询要求发送国标所有录像参数的索引值，配置表的bit30位
     */
    public static final int BIT_INDEX_IS_SEND_ALL_ROLL_MEDIA = 30;

    /**
     * 默认根据摄像机类型确定解码类型，配置表的bit29位
     */
    public static final int BIT_INDEX_DEFAULT_PLAY_MEDIA_DECODETYPE = 29;

    /**
     * 对添加的gb35114的note值做转换，将“，”替换为“:”，配置表的bit28
     */
    public static final int BIT_INDEX_GB35114_NOTE_HAS_COMMA = 28;

    /**
     * 是否抑扬主流特殊处理，配置表的bit27
     */
    public static final int BIT_INDEX_IS_YIYANG_CAMTYPE = 27;
    /**
     * 是否连接外域
     */
    public static final int BIT_INDEX_IS_CONNECT_OUTLAND = 26;

    /**
     * RTCP增强功能闭关，配置表（CONFIGVALUE）的第25位
     */
    public static final int RTCP_ENHANCE_CLOSE = 25;

    /**
     * SDP头里使用H265兼容模式，配置表（CONFIGVALUE）的第24位
     */
    public static final int BIT_INDEX_SDP_H265_COMPAT = 24;

    /**
     * MEDIA/AUDIO/VIDEO是否默认走TCP，配置表（CONFIGVALUE）的第23位
     */
    public static final int BIT_INDEX_MEDIA_DEFAULT_TCP = 23;

    /**
     * 
     * 获取classPath根目录
     */
    public static String getClassPathHome()
    {
        // Falls back when the class loader, its root resource or that resource's file path is
        // absent. Otherwise the root URL path is returned with each "%20" turned back into a
        // space, so paths with blanks point at the real folder.
        if (!(null == CommonUtil.class.getClassLoader() || null == CommonUtil.class.getClassLoader().getResource("")
                || null == CommonUtil.class.getClassLoader().getResource("").getFile()))
        {
            return CommonUtil.class.getClassLoader().getResource("").getFile().replaceAll("%20", " ");
        }

        return "/home/ivs_pcg/mss-apache-tomcat";
    }

    /**
     * 获取传入的long型值的二进制形式的第bitIndex位上的值，值为1，返回true，否则返回false
     * 
     * @param value
     *            值
     * @param bitIndex
     *            索引值，取值范围1到64
     * @return
     */
    public static boolean isTureTheBitInValue(long value, int bitIndex)
    {
        // bitIndex counts from 1 at the lowest bit. For value 10 (binary 1010), index 2 shifts by
        // 1 to 5, and 5 & 1 = 1, so true; index 3 shifts by 2 to 2, giving 0, so false. Java masks
        // long shift distances to six bits, which is why only 1 to 64 make sense.
        long result = (value >> (bitIndex - 1)) & 1;
        return result == 1L;
    }

    /**
     * 校验无符号int(1~2147483646)
     * 
     * @param strNumber
     * @return
     */
    public static boolean validateUnsignInt(String strNumber)
    {
        int value = -1;
        // Only text that StringUtil.validate accepts against the digits-only pattern is parsed;
        // anything else keeps -1.
        if (StringUtil.validate(strNumber, "^\\d*$"))
        {
            try
            {
                value = Integer.parseInt(strNumber);
            }
            catch (NumberFormatException e)
            {
                // Digit strings too large for int, such as "2147483648", land here and count as
                // invalid.
                value = -1;
            }
        }
        // Accepts 1 to 2147483646: "0" and "2147483647" both fail, while "007" parses to 7 and
        // passes.
        return value > 0 && value < Integer.MAX_VALUE;
    }

    /**
     * 获取对象任意几个值为空的属性集合
     * 
     * @param source
     * @return
     */
    public static String[] getNullPropertyNames(final Object source)
    {
        final BeanWrapper src = new BeanWrapperImpl(source);
        final PropertyDescriptor[] pds = src.getPropertyDescriptors();
        Object srcValue = null;
        final Set<String> emptyNames = new HashSet<String>();

        for (PropertyDescriptor pd : pds)
        {
            // Every readable property is fetched, including the class property from getClass,
            // which is never null and so never listed. The returned names follow HashSet order,
            // not declaration order.
            srcValue = src.getPropertyValue(pd.getName());
            if (srcValue == null)
            {
                emptyNames.add(pd.getName());
            }
        }

        return emptyNames.toArray(new String[emptyNames.size()]);

    }

    /**
     * 将HOST转换成SIP IP
     * 
     * @return
     */
    public static String parseHost2Ip(String host)
    {
        String ipAddress = "";
        try
        {
            // Resolves host names through the platform name lookup; any failure is logged and
            // leaves the empty string.
            InetAddress IP = InetAddress.getByName(host);
            ipAddress = IP.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            LOGGER.error("UnknownHostException: " + e);
        }
        catch (Exception e)
        {
            LOGGER.error("Exception: " + e);
        }

        // A result that StringUtil.isNullorEmpty flags is returned as "", so callers test for an
        // empty string rather than null.
        if (StringUtil.isNullorEmpty(ipAddress))
        {
            return "";
        }
        return ipAddress;
    }
}
