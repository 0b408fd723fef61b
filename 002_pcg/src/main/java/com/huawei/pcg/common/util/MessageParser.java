/*
 * Reads single fields from an XML message body. Each method parses the whole text with
 * SecurityDocumentHelper and takes the text of a named direct child of the root, such as the
 * CmdType and SN elements that MessageUtil.constructSipXmlSchema writes. A DocumentException is
 * logged with code 5001 and gives null or 0 instead of an exception.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * XML解析消息
 *
 * 
 */
public final class MessageParser
{
    /**
     * 定义日志服务
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 私有构造函数
     */
    private MessageParser()
    {
        // do nothing.
    }

    /**
     * 获取CmdType内容
     * 
     * @param content
     *            消息内容
     * @return String 报文中的CmdType值
     */
    public static String getCmdType(String content)
    {
        String cmdType = null;

        try
        {
            Document document = SecurityDocumentHelper.parseText(content);
            Element rootElement = document.getRootElement();
            // element returns the first direct child with that name; deeper elements are not
            // searched.
            Element cmdTypeElement = rootElement.element("CmdType");
            // The text is trimmed, so surrounding whitespace or line breaks inside the element do
            // not reach the caller.
            cmdType = cmdTypeElement.getText().trim();
        }
        catch (DocumentException e)
        {
            LOGGER.error("getCmdType", "5001", "parse this text error: " + content, e);
        }

        return cmdType;

    }

    /**
     * 获取SN
     * 
     * @param content
     *            消息内容
     * @return SN
     */
    public static int getSn(String content)
    {
        // 0 is returned when the document cannot be parsed.
        int sn = 0;
        try
        {
            Document document = SecurityDocumentHelper.parseText(content);
            Element rootElement = document.getRootElement();
            Element snElement = rootElement.element("SN");
            // Trimming first lets "<SN> 12 </SN>" parse as 12.
            sn = Integer.parseInt(snElement.getText().trim());
        }
        catch (DocumentException e)
        {
            LOGGER.error("getSn", "5001", "parse this text error: " + content, e);
        }
        return sn;

    }

    /**
     * 获取DeviceID
     * 
     * @param content
     *            消息内容
     * @return DeviceID
     */
    public static String getDeviceId(String content)
    {
        String deviceId = null;
        try
        {
            Document document = SecurityDocumentHelper.parseText(content);
            Element rootElement = document.getRootElement();
            Element deviceIdElement = rootElement.element("DeviceID");
            // A missing DeviceID element or a parse failure returns null.
            deviceId = null == deviceIdElement ? null : deviceIdElement.getText().trim();
        }
        catch (DocumentException e)
        {
            LOGGER.error("getDeviceID", "5001", "parse this text error: " + content, e);
        }
        return deviceId;

    }
}
