/*
 * Checks strings against regular expressions: names, dotted IPv4 addresses, port numbers, node and
 * resource codes, numeric ranges, config lines and domain codes chosen by protocol type. Each
 * check either passes a fixed or built pattern to isMatch, which rejects null or empty input, or
 * compiles and matches the pattern itself. The methods are static and share only the pattern
 * constants, so no call order is needed.
 */
package com.huawei.pcg.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public final class RegexpUtil
{
    /**
     * Accepts 1 to 20 characters, none of them from the excluded set of quotes, slashes, wildcards
     * and similar symbols.
     */
    public static final String NAME_REGEXP = "^[^<>*?|\\\\\"')/:;$%@]{1,20}$";

    public static final String IP_ADDRESS_REGEXP =
        "^(([0-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\."
            + "((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}$";

    /**
     * Allows 0 to 65535 with no leading zero: "65535" matches through the 6553[0-5] branch, while
     * "65536" and "080" fail.
     */
    public static final String PORT_REGEXP = "^([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}"
        + "|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$";

    private RegexpUtil()
    {

    }

    /**
     * 检验名称是否合法（去除首尾空白后1到20位，且不含特殊字符）
     * 
     * @param value 名称
     * @return 合法返回true
     */
    public static boolean isName(String value)
    {
        // The value must not be null, because trim is called before isMatch can check it.
        return isMatch(value.trim(), NAME_REGEXP);
    }

    /**
     * 功能描述 检验 内容是否与正则表达式所要求的一致
     * 
     * @param value 待检验内容
     * @param regexp 正则表达式
     * @return boolean
     */
    public static boolean isMatch(String value, String regexp)
    {
        // StringUtils.isEmpty treats null as empty, so a null value or pattern returns false
        // instead of throwing.
        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(regexp))
        {
            return false;
        }
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(value);
        // matches() requires the whole string to fit the pattern, not just a substring.
        return m.matches();
    }

    /**
     * 检验orgDevNode是否符合规则
     * 
     * @param orgDevNode 运营商节点编码
     * @return 返回值 boolean
     */
    public static boolean checkOrgDevNode(String orgDevNode)
    {
        // A null code counts as valid, but an empty string is rejected below.
        if (null == orgDevNode)
        {
            return true;
        }

        String newregexp = "^[0-9A-Za-z-_]{1,";

        if (StringUtils.isEmpty(orgDevNode))
        {
            return false;
        }
        // Splitting on '#' while keeping empty tokens counts separators, so "a#b#c" gives 3 tokens
        // and is rejected.
        if (StringUtils.splitPreserveAllTokens(orgDevNode, "#").length > 2)
        {
            return false;
        }
        int temp = 32;
        // Exactly one '#' allows the '#' character and a length of up to 64, so "abc#def" passes;
        // without '#' the limit stays 32.
        if (StringUtils.splitPreserveAllTokens(orgDevNode, "#").length == 2)
        {
            temp = 64;
            newregexp = "^[0-9A-Za-z-_#]{1,";
        }
        newregexp = newregexp + temp + "}$";
        Pattern p = Pattern.compile(newregexp);
        Matcher m = p.matcher(orgDevNode);
        return m.matches();
    }

    /**
     * 校验域名层级数
     * 
     * @param nodeName 域名
     * @param min 最小数
     * @param max 最大数
     * @return 返回值 boolean
     */

    public static boolean checkDomainLevel(String nodeName, int min, int max)
    {
        if (StringUtils.isEmpty(nodeName))
        {
            return false;
        }
        if (min < 1 || min > max)
        {
            return false;
        }
        // Parses the string as a number and range-checks it, so "3" with min 1 and max 5 returns
        // true; non-numeric text makes parseInt throw NumberFormatException.
        int domainLevel = Integer.parseInt(nodeName);
        return domainLevel >= min && domainLevel <= max;
    }

    /**
     * 校验数字位数
     * 
     * @param nodeName 数字
     * @param min 最小位数
     * @param max 最大位数
     * @return 返回值 boolean
     */

    public static boolean checkIntByLen(String nodeName, int min, int max)
    {
        if (StringUtils.isEmpty(nodeName))
        {
            return false;
        }
        if (min < 1 || min > max)
        {
            return false;
        }
        // With min 2 and max 4 the pattern becomes ^[0-9]{2,4}$, so "123" passes and "12345"
        // fails.
        String regex = "^[0-9]{" + min + "," + max + "}$";
        return isMatch(nodeName, regex);
    }

    /**
     * 检验resCode是否符合规则
     * 
     * @param resCode 资源域编码
     * @param resCodeLength 编码位数
     * @return boolean
     */
    public static boolean checkResCodeNode(String resCode, int resCodeLength)
    {
        // Unlike isMatch, null or empty input counts as valid here.
        if (StringUtils.isEmpty(resCode))
        {
            return true;
        }
        int temp = resCodeLength;
        String newregexp = "^[0-9A-Za-z\\s]{1," + temp + "}$";
        Pattern p = Pattern.compile(newregexp);
        Matcher m = p.matcher(resCode);
        return m.matches();
    }

    /**
     * 校验编码是否是由数字，字母，_，-组成
     * 
     * @param codeNode 编码
     * @param codeLength 编码位数
     * @return boolean
     */
    public static boolean checkCodeNode(String codeNode, int codeLength)
    {
        if (StringUtils.isEmpty(codeNode))
        {
            return true;
        }
        int temp = codeLength;
        // Whitespace is allowed through \s, and the length limit comes from codeLength.
        String newregexp = "^[0-9A-Za-z-_\\s]{1," + temp + "}$";
        Pattern p = Pattern.compile(newregexp);
        Matcher m = p.matcher(codeNode);
        return m.matches();
    }

    /**
     * @param ipStr IP地址
     * @return 正确返回true, 错误false
     */
    public static boolean isIpAddress(String ipStr)
    {
        return isMatch(ipStr, IP_ADDRESS_REGEXP);

    }

    /**
     * @param portStr 端口
     * @return 正确返回true, 错误false
     */
    public static boolean isPort(String portStr)
    {
        return isMatch(portStr, PORT_REGEXP);
    }

    /**
     * @param line 配置行
     * @param cfgItemName 检查是否为该属性
     * @return boolean
     */
    public static boolean isCfgItem(String line, String cfgItemName)
    {
        // cfgItemName is inserted into the pattern without escaping, so "port" matches "  port =
        // 80", and any regex metacharacters in the name act as pattern syntax.
        final String cfgItemRegexp = "^\\s*" + cfgItemName + "\\s*=.*$";
        return isMatch(line, cfgItemRegexp);
    }

    /**
     * 按协议类型校验本端域名编码
     * 
     * @param potocolType 协议类型
     * @param connDomainCode 域名编码
     * @return 返回值 boolean
     */
    public static boolean checkLocalDomainCode(int potocolType, String connDomainCode)
    {
        // 协议类型2、3、4、7要求20位数字，6要求18位数字，其余为1到32位字母数字
        String newregexp = "";
        switch (potocolType)
        {
            case 2:
            case 3:
            case 4:
            case 7:
                newregexp = "^[0-9]{20}$";
                break;
            case 6:
                newregexp = "^[0-9]{18}$";
                break;
            default:
                newregexp = "^[0-9A-Za-z\\s]{1,32}$";
                break;
        }
        // There is no empty check, but every pattern needs at least one character, so an empty
        // code fails.
        Pattern p = Pattern.compile(newregexp);
        Matcher m = p.matcher(connDomainCode);
        return m.matches();
    }
}
