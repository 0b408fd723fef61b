package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Static helpers for XML message text; it cannot be instantiated.
 */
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
        if (xmlMsg == null)
        {
            return "";
        }
        // 用户密码
        if (xmlMsg.contains("<UserPWD>"))
        {
            // The offsets 9, 11, 5 and 9 are the lengths of the opening tags. Only the first tag's
            // content is taken, and a closing tag must follow it or substring throws. replace then
            // swaps every occurrence of that text anywhere in the message, not only inside the
            // tag.
            String pwd = xmlMsg.substring(xmlMsg.indexOf("<UserPWD>")
                + 9, xmlMsg.indexOf("</UserPWD>"));
            if (!pwd.isEmpty())
            {
                xmlMsg = xmlMsg.replace(pwd, "*");
            }
        }
        // 密码向量
        if (xmlMsg.contains("<UserPWDIv>"))
        {
            String pwdIv = xmlMsg.substring(xmlMsg.indexOf("<UserPWDIv>")
                + 11, xmlMsg.indexOf("</UserPWDIv>"));
            if (!pwdIv.isEmpty())
            {
                xmlMsg = xmlMsg.replace(pwdIv, "*");
            }
        }
        // URL
        if (xmlMsg.contains("<URL>"))
        {
            String url = xmlMsg.substring(xmlMsg.indexOf("<URL>")
                + 5, xmlMsg.indexOf("</URL>"));
            if (!url.isEmpty())
            {
                xmlMsg = xmlMsg.replace(url, "*");
            }
        }
        // 登录账号
        if (xmlMsg.contains("<LoginID>"))
        {
            String loginId = xmlMsg.substring(xmlMsg.indexOf("<LoginID>")
                + 9, xmlMsg.indexOf("</LoginID>"));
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
        // The unformatted XML is returned if writing fails.
        String resp = document.asXML();
        try
        {
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setExpandEmptyElements(true);
            format.setNewLineAfterDeclaration(false);
            format.setTrimText(true);
            // The output is a String, so the encoding only appears in the XML declaration; no
            // bytes are encoded here.
            format.setEncoding(encodeType);
            format.setIndentSize(0);
            StringWriter out = new StringWriter();
            XMLWriter writer;
            
            writer = new XMLWriter(out, format);
            
            writer.write(document);
            writer.flush();
            // Line breaks in the returned text become CRLF.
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
        
        // Only null and "" are replaced; whitespace-only strings are returned unchanged.
        if (StringUtils.isEmpty(str))
        {
            return constants;
        }
        return str;        
    }
}
