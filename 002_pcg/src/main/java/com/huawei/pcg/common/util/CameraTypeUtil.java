/*
 * Converts camera type codes between the SIP numbering and the IVS numbering, and turns IVS codes
 * into display names, each through a fixed chain of string comparisons with a default for unknown
 * or null input.
 */
package com.huawei.pcg.common.util;

/**
 * ivs2.0针对3.0设备、摄像机类型转换工具类
 *
 */
public final class CameraTypeUtil
{

    /**
     * 私有构造方法
     */
    private CameraTypeUtil()
    {
    }

    /**
     * Sip类型为3，转换为ivs类型0
     * Sip类型为4，转换为ivs类型1
     * Sip类型为1，转换为ivs类型2
     * Sip类型为2，转换为ivs类型3
     * 其他类型时候转换为ivs类型1
     * @param sipType sip类型
     * @return ivs摄像机类型
     */
    public static String transSip2Ivs(String sipType)
    {
        // Default IVS type "1". Null or any value outside "1" to "4" falls through to it, so an
        // unknown SIP type later maps back to SIP "4", not to itself.
        String ivsType = "1";
        if ("3".equals(sipType))
        {
            ivsType = "0";
        }
        else if ("4".equals(sipType))
        {
            ivsType = "1";
        }
        else if ("1".equals(sipType))
        {
            ivsType = "2";
        }
        else if ("2".equals(sipType))
        {
            ivsType = "3";
        }

        return ivsType;
    }

    /**
     * IVS类型2，转换为外域Sip类型1<br>
     * IVS类型3，转换为外域Sip类型2<br>
     * IVS类型0，转换为外域Sip类型3<br>
     * IVS类型1，转换为外域Sip类型4<br>
     * 其他类型，以外域类型1进行转换<br>
     * 
     * @param ivsType
     *            ivs摄像机类型
     * @return sip摄像机类型
     */
    public static String tranIvsType2Sip(String ivsType)
    {
        // Inverse of transSip2Ivs for "0" to "3": SIP "3" becomes IVS "0" and comes back as "3".
        // Unknown or null input yields "1", the same default as SIP type "1" would get via IVS
        // "2".
        String sipType = "1";
        if ("0".equals(ivsType))
        {
            sipType = "3";
        }
        else if ("1".equals(ivsType))
        {
            sipType = "4";
        }
        else if ("2".equals(ivsType))
        {
            sipType = "1";
        }
        else if ("3".equals(ivsType))
        {
            sipType = "2";
        }

        return sipType;
    }

    /**
     * IVS类型2，转换为#DOME<br>
     * IVS类型3，转换为#FIX_DOME<br>
     * IVS类型0，转换为#FIX<br>
     * IVS类型1，转换为#PTZ<br>
     * 其他类型，转换为#FIX<br>
     * @param ivsType IVS摄像机类型
     * @return IVS摄像机类型字符串
     */
    public static String tranIvsType2Str(String ivsType)
    {
        // The default "FIX" covers both IVS "0" and any unrecognised or null value, so "FIX" alone
        // does not show which one came in.
        String typeStr = "FIX";
        if ("0".equals(ivsType))
        {
            typeStr = "FIX";
        }
        else if ("1".equals(ivsType))
        {
            typeStr = "PTZ";
        }
        else if ("2".equals(ivsType))
        {
            typeStr = "DOME";
        }
        else if ("3".equals(ivsType))
        {
            typeStr = "FIX_DOME";
        }
        
        return typeStr;
    }
}
