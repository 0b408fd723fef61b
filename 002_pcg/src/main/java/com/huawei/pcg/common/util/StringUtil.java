/*
 * Collects stateless string helpers: null or empty checks, whole-string regex validation after
 * NFKC normalization, byte-to-hex conversion, extraction of text between markers, long parsing
 * with a default, dashless UUIDs, conversion between UTC and local time strings, a password
 * composition rule and dom4j document serialization. validatePassword is built on validate, and
 * byteArrayToHexString on byteToHexString. The class shares only constants and the logger.
 * Failures in parsing and serialization are logged or mapped to defaults, not thrown.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import java.io.StringWriter;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 字符串处理工具类
 */
public final class StringUtil {
    /**
     * 全局数组索引未找到-1
     */
    public static final int INDEX_NOT_FOUND = -1;

    /**
     * Int常量256
     */
    private static final int INT_256 = 256;

    /**
     * Int常量16
     */
    private static final int INT_16 = 16;

    /**
     * 16进制数组
     */
    private static final String[] HEX_DIGITS = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"
    };

    /**
     * log对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private StringUtil() {

    }
    /**
     *
     * 判断字符串是否为null或长度为0。
     *
     * @param str 待判断的字符串
     * @return true字符串长度为0或为null，false字符串不为空
     */
    public static boolean isNullorEmpty(String str) {
        return null == str || str.length() == 0;
    }

    /**
     * 使用正则表达式验证字符串
     * 如果输入str为满足regex的正则表达式，则返回true，否则返回false。
     *
     * @param str   需要验证的字符串
     * @param regex 验证正则表达式
     * @return true字符串为满足regex的正则表达式，false字符串无法满足regex的正则表达式
     */
    public static boolean validate(String str, String regex) {
        // 如果要校验的值为null直接返回false
        if (null == str) {
            return false;
        }

        // The pattern is compiled on each call. matches() requires the whole string to match,
        // which is why callers wrap a class in ".*...+.*" to test whether the string contains it.
        Pattern p = Pattern.compile(regex);
        // 规则化字符串
        str = Normalizer.normalize(str, Normalizer.Form.NFKC);

        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param b 需要转换的字节数组
     * @return 转换后的16进制字符串
     */
    public static String byteArrayToHexString(byte[] b) {
        String result = "";

        // Each byte adds exactly two lowercase hex characters, so {0x0A, (byte) 0xFF} gives "0aff"
        // and an empty array gives "".
        for (byte aB : b) {
            result = result + byteToHexString(aB);
        }

        return result;
    }

    /**
     * <p>字节转16进制。</p>
     *
     * byteToHexString(0x12)将返回字符串"12"<br/>
     * byteToHexString((byte) 0xff)将返回字符串"ff"
     *
     * -128~127转成0x0~0xff<br>
     * @param b 要转化的字节
     * @return 转化后的字符串
     */
    private static String byteToHexString(byte b) {
        int n = b;

        if (n < 0) {
            // Adding 256 maps negative bytes to 128..255. For example, (byte) 0xF0 is -16, becomes
            // 240, and gives d1 = 15 and d2 = 0, so "f0".
            n = INT_256 + n;
        }

        int d1 = n / INT_16;
        int d2 = n % INT_16;

        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     *
     * <p>提取字符串中两个字符串中间的字符串</p>
     *
     * substringBetween("abcde","b","d")<br>
     *  = "c" <br>
     *  
     * substringBetween("<abc>", "<", ">")<br>
     *  = "abc"<br>
     *  
     * substringBetween(null, "c", "d")<br>
     *  = null<br>
     *  
     * substringBetween("", "c", "d")<br>
     *  = null<br>
     *  
     * substringBetween("abcbd", "c", "d")<br>
     *  = ""<br>
     *
     * 方法将提取第一个open到其后第一个close之间的内容返回。<br>
     * 如果close在后面找不到,提取open后面所有字符串<br>
     * 如果任一参数为null或open找不到,返回null
     * 
     * @param str   源字符串
     * @param open  open字符串
     * @param close close字符串
     * @return 提取的结果
     */
    public static String substringBetween(String str, String open, String close) {
        if ((null == str) || (null == open) || (null == close)) {
            return null;
        }

        int start = str.indexOf(open);

        if (INDEX_NOT_FOUND != start) {
            // The search for close starts just after open. For example, ("key=v;x", "key=", ";")
            // returns "v".
            int end = str.indexOf(close, start + open.length());

            if (INDEX_NOT_FOUND != end) {
                return str.substring(start + open.length(), end);
            }

            // A missing close returns everything after open, so ("a[bc", "[", "]") gives "bc".
            return str.substring(start + open.length(), str.length());
        }

        return null;
    }

    /**
     * 处理空字符串问题
     * 
     * @param str   入参
     * @return  出参
     */
    public static String processNullStrToEmpty(String str) {
        return null == str ? "" : str;
    }

    /**
     * 把字符串转化为Long类型的数字
     * @param str   待转化字符串
     * @param defaultValue  默认返回值
     * @return  转化后的Long类型的数字
     */
    public static long getLong(String str, long defaultValue) {
        long ret = defaultValue;
        try {
            // Null or empty input returns defaultValue without parsing. Non-numeric text such as
            // "12x", or a value outside the long range, throws NumberFormatException and also
            // falls back to defaultValue.
            if (StringUtils.isNotEmpty(str)) {
                ret = Long.parseLong(str);
            }
        } catch (NumberFormatException e) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * 生成无-的UUID
     *
     * @return  uuid字符串
     */
    public static String createUUID() {
        String uuid = UUID.randomUUID().toString();
        // The 36-character canonical UUID text becomes 32 hex characters.
        return uuid.replaceAll("-", "");
    }

    /**
     * 根据传入的utc时间和时间格式，转化为对应格式的本地时区时间
     * @param utcTime       UTC时间字符串
     * @param utcTimePatten UTC时间格式
     * @param localTimePatten   本地时区时间格式
     * @return  本地时区时间字符串
     */
    public static String utc2Local(String utcTime, String utcTimePatten, String localTimePatten) {
        SimpleDateFormat UTCFormater = new SimpleDateFormat(utcTimePatten);
        // The input is read as UTC and written in the JVM default zone. For example, 12:00:00 UTC
        // becomes 20:00:00 when the default zone is UTC+8.
        UTCFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date gpsUTCDate = null;
        String localTime = "";
        try {
            gpsUTCDate = UTCFormater.parse(utcTime);
        } catch (ParseException e) {
            LOGGER.error("utc2Local error", e);
        }
        // A parse failure is logged twice, once with the exception and once here, and then "" is
        // returned.
        if (null == gpsUTCDate) {
            LOGGER.error("utc2Local error");
            return localTime;
        }
        SimpleDateFormat localFormater = new SimpleDateFormat(localTimePatten);
        localFormater.setTimeZone(TimeZone.getDefault());
        localTime = localFormater.format(gpsUTCDate.getTime());
        return localTime;
    }

    /**
     * 根据传入的时间本地时间和时间格式，转化为对应格式的UTC时区时间
     * @param localTime     本地时区时间字符串
     * @param localTimePatten   本地时区时间格式
     * @param utcTimePatten     UTC时间格式
     * @return  UTC时区时间字符串
     */
    public static String local2utc(String localTime, String localTimePatten, String utcTimePatten) {
        SimpleDateFormat localFormater = new SimpleDateFormat(localTimePatten);
        // This mirrors utc2Local: the input is parsed in the default zone and formatted in UTC. On
        // a parse failure "" is returned.
        localFormater.setTimeZone(TimeZone.getDefault());
        String utcTime = "";
        Date gpsUTCDate = null;
        try {
            gpsUTCDate = localFormater.parse(localTime);
        } catch (ParseException e) {
            LOGGER.error("utc2Local error");
        }
        if (null != gpsUTCDate) {
            SimpleDateFormat UTCFormater = new SimpleDateFormat(utcTimePatten);
            UTCFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcTime = UTCFormater.format(gpsUTCDate.getTime());
        } else {
            LOGGER.error("local to utc parse localTime fail");
        }
        return utcTime;
    }

    /**
     * <p>密码校验</p>
     * 第一：长度为6~16
     *
     * 第二：至少包含大写字母、小写字母、数字和特殊字符四类中的两项<br>
     * <p>大写字母</p>
     * <p>小写字母</p>
     *
     * 数字
     *
     * 特殊字符（空格!@#$%^&*()-_+=|{}[]\:;'"<>,./?~`）
     * 
     * @param password  待校验密码
     * @return true密码校验通过，false密码校验失败
     */
    public static boolean validatePassword(String password) {
        boolean match = false;

        int matchNum = 0;

        // 第一：长度为6~16
        int passwordLength = password.length();
        if (passwordLength < 6 || passwordLength > 16) {
            return false;
        }

        // 第二：至少包含大写字母、小写字母、数字和特殊字符四类中的两项
        // 数字
        if (validate(password, ".*\\d+.*")) {
            matchNum++;
        }

        // 大写字母
        if (validate(password, ".*[A-Z]+.*")) {
            matchNum++;
        }

        // 小写字母
        if (validate(password, ".*[a-z]+.*")) {
            matchNum++;
        }

        // 特殊字符（空格!@#$%^&*()-_+=|{}[]\:;'"<>,./?~`）
        if (validate(password, ".*[~`!@#\\$%\\^&\\*\\(\\)\\-_\\+=\\|\\{\\}\\[\\]\\\\:;'\"<>,\\./\\? ]+.*")) {
            matchNum++;
        }

        if (matchNum >= 2) {
            match = true;
        }

        return match;
    }

    /**
     * 按指定编码格式把xml文档转换为字符串，换行符替换为\r\n
     * @param encodeType 编码格式
     * @param document xml文档
     * @return 转换后的字符串，转换失败时返回document.asXML()
     */
    public static String modifyMessageEncodeType(String encodeType, Document document) {
        LOGGER.info("modifyMessageEncodeType", "externDomainInfo encode type:" + encodeType);
        // 把xml转换为String
        String resp = document.asXML();
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setExpandEmptyElements(true);
            // XML声明后不插入换行符
            format.setNewLineAfterDeclaration(false);
            // 去掉文本前后空白
            format.setTrimText(true);
            // xml的编码格式，使用传入的编码格式
            format.setEncoding(encodeType);
            // 不需要缩进
            format.setIndentSize(0);
            // This later call overrides the earlier true, so empty elements are written in the
            // short form <a/>.
            format.setExpandEmptyElements(false);
            StringWriter out = new StringWriter();
            // Pretty printing with an indent size of 0 puts elements on separate lines without
            // indentation. The declaration carries the given encoding, but the text stays a Java
            // String.
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(document);
            writer.flush();
            // Each "\n" in the output becomes "\r\n".
            resp = out.toString().replaceAll("\n", "\r\n");
        } catch (Exception e) {
            LOGGER.error("modifyMessageEncodeType", "modify encode type error", e);
        }
        return resp;
    }
}
