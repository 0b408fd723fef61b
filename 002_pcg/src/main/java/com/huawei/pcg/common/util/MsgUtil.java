/*
 * Static helpers for message handling: masking sensitive element content before a message is
 * logged, re-serialising a dom4j document with a chosen encoding and CRLF line ends, and
 * substituting a default for empty strings. The methods share no state apart from the logger.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public final class MsgUtil
{
    /**
     * LOG
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * MsgUtil
     */
    private MsgUtil()
    {
        
    }
    /**
     * 
     * @param xmlMsg String
     * @return String
     */
    public static String filterPwdLogMessage(String xmlMsg)
    {
        // A null message yields an empty string, so callers can log the result without a null
        // check.
        if (xmlMsg == null)
        {
            return "";
        }
        // 用户密码
        if (xmlMsg.contains("<UserPWD>"))
        {
            // The offsets 9, 11, 5 and 9 are the lengths of the opening tags. Only the first tag's
            // content is taken. Without a closing tag the rest of the message is taken. replace then
            // swaps every occurrence of that text anywhere in the message, not only inside the
            // tag.
            int pwdStart = xmlMsg.indexOf("<UserPWD>") + 9;
            int pwdEnd = xmlMsg.indexOf("</UserPWD>", pwdStart);
            String pwd = pwdEnd < 0 ? xmlMsg.substring(pwdStart) : xmlMsg.substring(pwdStart, pwdEnd);
            // Empty content is skipped because String.replace with an empty target would insert
            // the asterisk between every character of the message.
            if (!pwd.isEmpty())
            {
                xmlMsg = xmlMsg.replace(pwd, "*");
            }
        }
        // 密码向量
        if (xmlMsg.contains("<UserPWDIv>"))
        {
            // The four tags are masked in sequence on the already-masked text, so
            // "<UserPWD>abc</UserPWD>" has become "<UserPWD>*</UserPWD>" before this tag is
            // searched.
            int pwdIvStart = xmlMsg.indexOf("<UserPWDIv>") + 11;
            int pwdIvEnd = xmlMsg.indexOf("</UserPWDIv>", pwdIvStart);
            String pwdIv = pwdIvEnd < 0 ? xmlMsg.substring(pwdIvStart) : xmlMsg.substring(pwdIvStart, pwdIvEnd);
            if (!pwdIv.isEmpty())
            {
                xmlMsg = xmlMsg.replace(pwdIv, "*");
            }
        }
        // URL
        if (xmlMsg.contains("<URL>"))
        {
            int urlStart = xmlMsg.indexOf("<URL>") + 5;
            int urlEnd = xmlMsg.indexOf("</URL>", urlStart);
            String url = urlEnd < 0 ? xmlMsg.substring(urlStart) : xmlMsg.substring(urlStart, urlEnd);
            if (!url.isEmpty())
            {
                xmlMsg = xmlMsg.replace(url, "*");
            }
        }
        // 登录账号
        if (xmlMsg.contains("<LoginID>"))
        {
            int loginIdStart = xmlMsg.indexOf("<LoginID>") + 9;
            int loginIdEnd = xmlMsg.indexOf("</LoginID>", loginIdStart);
            String loginId = loginIdEnd < 0 ? xmlMsg.substring(loginIdStart) : xmlMsg.substring(loginIdStart, loginIdEnd);
            if (!loginId.isEmpty())
            {
                xmlMsg = xmlMsg.replace(loginId, "*");
            }
        }

        return xmlMsg;

    }

    public static String modifyMessageEncodeType(String encodeType, Document document)
    {
        LOGGER.info("modifyMessageEncodeType", "externDomainInfo encode type:" + encodeType);
        // Holds the compact asXML form first so that, if writing fails, the unformatted document
        // is returned instead of null.
        String resp = document.asXML();
        try
        {
            // Pretty printing with indent size 0 puts each element on its own line without
            // indentation; empty elements are written as open and close tags, text is trimmed and
            // the encoding is named in the XML declaration.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setExpandEmptyElements(true);
            format.setNewLineAfterDeclaration(false);
            format.setTrimText(true);
            format.setEncoding(encodeType);
            format.setIndentSize(0);
            StringWriter out = new StringWriter();
            XMLWriter writer;
            
            writer = new XMLWriter(out, format);
            
            writer.write(document);
            writer.flush();
            // Line ends are converted so every newline the writer emits becomes CRLF.
            resp = out.toString().replaceAll("\n", "\r\n");
        }
        catch (IOException e)
        {
            LOGGER.error("modifyMessageEncodeType","modify encode type error", e);
        }
        return resp;
    }
    
    /**
     * 如果参数为“”或者null，替换为常量
     * @param str
     * @param constants
     * @return
     */
    public static String replaceEmptyToConstant(String str, String constants){
        
        // StringUtils.isEmpty is true only for null and "", so whitespace such as " " is returned
        // unchanged.
        if (StringUtils.isEmpty(str))
        {
            return constants;
        }
        return str;        
    }
}
