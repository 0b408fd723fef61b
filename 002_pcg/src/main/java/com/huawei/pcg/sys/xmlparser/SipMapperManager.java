/*
 * Builds, once, a table from SIP message type to the MessageProcessor that handles it, using the
 * sip-msg-adapter.xml configuration file. Each message element names one or more types separated
 * by | and a listener class. That class is created by reflection, and all of the element's types
 * share the single object. The singleton is created with double-checked locking, and the table is
 * filled only in the constructor, so later lookups just read it. An unknown type, or a missing
 * file, gives null from the lookup.
 */
package com.huawei.pcg.sys.xmlparser;

import com.huawei.nss.Conf;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.MessageProcessor;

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
 * <MessageListenerMapper>加载匹配器类<br>
 */
public final class SipMapperManager
{
    /**
     * logger
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    private static final String SIP_MSG_ADAPTER_FILE_PATH = "sip-msg-adapter.xml";
    /**
     * 工厂类实例
     */
    private static volatile SipMapperManager instance = null;

    private Map<String, MessageProcessor> mapperObject = new HashMap<String, MessageProcessor>();

    /**
     * 构造方法
     */
    private SipMapperManager()
    {
        // XML文件加载到 MAP 中
        loadXmlFile();
    }

    /**
     * 获取实例
     * @return 本对象
     */
    public static SipMapperManager getInstance()
    {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // that both passed it from each building an instance.
        if (null == instance)
        {
            synchronized (SipMapperManager.class)
            {
                if (null == instance)
                {
                    instance = new SipMapperManager();
                }
            }
        }
        return instance;
    }

    /**
     * 载入XML文件
     */
    private void loadXmlFile()
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 
            String ivsFilePath = Conf.getFilePath(SIP_MSG_ADAPTER_FILE_PATH);
            File ivsFile = new File(ivsFilePath);
            if (ivsFile.exists())
            {
                Document doc = reader.read(ivsFile);
                Element root = doc.getRootElement();
                Iterator<?> iterator = root.elementIterator("message");
                String type = null;
                String listenerClass = null;
                MessageProcessor messageProcessor = null;
                String[] typeList = null;
                while (iterator.hasNext())
                {
                    Element myServiceElement = (Element) iterator.next();
                    // Each message element needs a type attribute and a listener child with a
                    // class attribute.
                    type = myServiceElement.attribute("type").getValue();
                    Element listenerElement = myServiceElement.element("listener");
                    listenerClass = listenerElement.attribute("class").getValue();
                    if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(listenerClass))
                    {
                        LOGGER.info("SipMapperManager.loadXmlFile", "Sip Message MsgType["
                                + type + "] listenerClass[" + listenerClass + "]");
                        // 通过反射创建监听器实例
                        try
                        {
                            messageProcessor = (MessageProcessor) Class.forName(listenerClass)
                                    .newInstance();
                        }
                        catch (ClassNotFoundException e)
                        {
                            LOGGER.error("messageProcess", "create this instance error :"
                                    + listenerClass, e);
                            // A class that cannot be found skips only this element; other elements
                            // still load.
                            continue;
                        }
                        // The whole string is trimmed, but each part is not: type "A|B" gives keys
                        // A and B, while "A | B" gives "A " and " B".
                        typeList = type.trim().split("\\|");
                        for (String subType : typeList)
                        {
                            putMessageListenerObject(subType, messageProcessor);
                        }
                    }
                }
            }
            else
            {
                LOGGER.debug("loadXmlFile", "IVS_MSG_ADAPTER_FILE_PATH File not found!");
            }
        }
        catch (SAXException e)
        {
            LOGGER.error("loadXmlFile", "3", "setFeature of SAXReader failed.", e);
        }
        catch (DocumentException e)
        {
            LOGGER.error("loadXmlFile", "3", "read sip-msg-adapter.xml failed.", e);
        }
        catch (IllegalAccessException e)
        {
            // This catch and the next sit outside the loop, so these failures stop the remaining
            // elements from loading; entries already added stay.
            LOGGER.error("loadXmlFile", "3", "IllegalAccessException occurred.", e);
        }
        catch (InstantiationException e)
        {
            LOGGER.error("loadXmlFile", "3", "InstantiationException occurred.", e);
        }
    }

    /**
     * 根据消息类型获取到后继处理流程
     * 
     * @param key 消息类型
     * @return 返回MessageProcessor对象，无法获取到则返回null
     */
    public MessageProcessor getMessageListenerObject(String key)
    {
        return mapperObject.get(key);
    }

    private void putMessageListenerObject(String key, MessageProcessor messageProcessor)
    {
        // The first element to claim a type keeps it; later duplicates are ignored.
        if (!mapperObject.containsKey(key))
        {
            mapperObject.put(key, messageProcessor);
        }
    }
}
