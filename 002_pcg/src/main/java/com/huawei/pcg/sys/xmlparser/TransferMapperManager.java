/*
 * Builds, once, a table that maps a protocol type plus a message type to the MsgTransProcessor
 * that converts such messages, read from msgtransfer-adapter.xml. Each message element supplies a
 * protocolType, one or more msgType values separated by |, and a handler class. The handler is
 * created by reflection and shared by all of that element's keys. The instance is created lazily
 * under a class lock and the table is filled only in its constructor; getMessageHandler then looks
 * up the combined key.
 */
package com.huawei.pcg.sys.xmlparser;

import com.huawei.nss.Conf;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 消息转换处理器加载匹配器类<br>
 */
public final class TransferMapperManager
{
    /**
     * systemLog
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static final String FILE_PATH = "msgtransfer-adapter.xml";

    /**
     * 工厂类实例
     */
    private static TransferMapperManager instance = null;

    private Map<String, MsgTransProcessor> transMapper = new HashMap<String, MsgTransProcessor>();

    /**
     * 构造方法
     */
    private TransferMapperManager()
    {
        // XML文件加载到 MAP 中
        loadXmlFile();
    }

    /**
     * 获取实例
     * @return 本对象
     */
    public static TransferMapperManager getInstance()
    {
        // Every call takes the class lock, so the constructor, and with it the file load, runs at
        // most once.
        synchronized (TransferMapperManager.class)
        {
            if (null == instance)
            {
                instance = new TransferMapperManager();
            }
            return instance;
        }
    }

    /**
     * @Description : 载入XML文件
     */
    private void loadXmlFile()
    {
        SAXReader reader = new SAXReader();
        File file = null;
        try
        {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);  
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false); 
            String fullPath = Conf.getFilePath(FILE_PATH);
            file = new File(fullPath);

            if (file.exists())
            {
                Document doc = reader.read(file);
                Element root = doc.getRootElement();
                Iterator<?> iterator = root.elementIterator("message");
                String protocolType = null;
                String msgType = null;
                String listenerClass = null;
                MsgTransProcessor listener = null;
                String[] msgTypeList = null;
                while (iterator.hasNext())
                {
                    Element myServiceElement = (Element) iterator.next();
                    // Each message element needs protocolType and msgType attributes and a handler
                    // child with a class attribute.
                    protocolType = myServiceElement.attribute("protocolType").getValue();
                    msgType = myServiceElement.attribute("msgType").getValue();
                    listenerClass = myServiceElement.element("handler").attribute("class").getValue();
                    if (!StringUtils.isEmpty(protocolType) 
                            && !StringUtils.isEmpty(msgType) 
                            && !StringUtils.isEmpty(listenerClass))
                    {
                        try
                        {
                            // A ClassNotFoundException skips only this element; the other failures
                            // of newInstance reach the outer catches and stop the loop.
                            listener = (MsgTransProcessor) Class.forName(listenerClass).newInstance();
                            msgTypeList = msgType.trim().split("\\|");
                            for (String subMsgType : msgTypeList)
                            {
                                if (subMsgType.startsWith("0x"))
                                {
                                    // Only a lowercase 0x prefix is converted to decimal, and
                                    // other values are kept as written. Example: protocolType P
                                    // with msgType "0x1A|07" gives keys P26 and P07, while "0x07"
                                    // would give P7.
                                    subMsgType = String.valueOf(Integer.parseInt(subMsgType.substring(2), 16));
                                }
                                // The two parts are joined with no separator, and a later element
                                // with the same key replaces the earlier one.
                                transMapper.put(protocolType + subMsgType, listener);
                            }
                        }
                        catch (ClassNotFoundException e)
                        {
                            LOGGER.error("loadXmlFile", "8000",
                                    "listenerClass[" + listenerClass + "] is not exist." , e);
                            continue;
                        }
                    }
                }
            }
            else
            {
                LOGGER.debug("MapperManager loadXmlFile", "msgtransfer-adapter.xml File not found!");
            }
        }
        catch (SAXException e)
        {
            LOGGER.error("MapperManager loadXmlFile", "3", "setFeature of SAXReader failed.", e);
        }
        catch (DocumentException e)
        {
            LOGGER.error("MapperManager loadXmlFile", "3", "read msgtransfer-adapter.xml failed.", e);
        }
        catch (IllegalAccessException e)
        {
            // Caught outside the loop, so the remaining elements are not loaded; entries already
            // stored stay.
            LOGGER.error("MapperManager loadXmlFile", "3", "IllegalAccessException occurred", e);
        }
        catch (InstantiationException e)
        {
            LOGGER.error("MapperManager loadXmlFile", "3", "InstantiationException occurred", e);
        }
    }

    /**
     * 根据协议类型与消息类型获取到后继处理流程
     * @param key 协议类型与消息类型拼接的键
     * @return 返回MsgTransProcessor对象，无法获取到则返回null
     */
    public MsgTransProcessor getMessageHandler(String key)
    {
        // The key must be built the same way: the protocol type followed by the message type, in
        // decimal if it was given with 0x, otherwise as written.
        return transMapper.get(key);
    }
}
