/*
 * Builds one shared lookup, keyed by message type, from the "message" elements of the
 * sip-adapter.xml file found through Conf. Each element yields a listener and a request handler,
 * both created by reflection from their class attributes and kept in two parallel maps. The first
 * getInstance call runs the whole load inside the constructor, and later calls reuse that result.
 * getMessageListener and getProcessor are then plain map lookups that return null for any type the
 * load did not register.
 */
package com.huawei.pcg.adapter.manager;

import com.huawei.nss.Conf;
import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.common.logger.MyLogger;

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
 * Register support message type and its handler
 */
public final class MapperManager {
    /**
     * MyLogger Instance
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * sip-adapter.xml
     */
    private static final String FILE_PATH = "sip-adapter.xml";
    
    /**
     * MapperManager Instance
     */
    private static volatile MapperManager instance;
    
    /**
     * Map messageType to listener
     */
    private Map<String, SipListener> listenerMapper = new HashMap<String, SipListener>();
    
    /**
     * Map messageType to processor
     */
    private Map<String, GeneralSipRequestHandler> processorMapper = new HashMap<String, GeneralSipRequestHandler>();
    
    /**
     * MapperManager private Constructor
     */
    private MapperManager() {
        // Loading happens only here, so whatever the maps hold after this single pass stays for
        // the life of the instance.
        loadSipConfFile();
    }
    
    /**
     * Get MapperManager Instance
     * @return MapperManager
     */
    public static MapperManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from building it twice. The volatile field makes the finished
        // instance visible to other threads.
        if (null == instance) {
            synchronized (MapperManager.class) {
                if (null == instance) {
                    instance = new MapperManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Load sip-adapter.xml File
     */
    private void loadSipConfFile() {
        SAXReader reader = new SAXReader();
        try {
            // Any DOCTYPE declaration makes the read fail, and external entities are switched off,
            // so only the file's own content is parsed.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            String confFullPath = Conf.getFilePath(FILE_PATH);
            File file = new File(confFullPath);
            // A missing file is only logged, and both maps stay empty.
            if (file.exists()) {
                Document document = reader.read(file);
                Element root = document.getRootElement();
                
                for (Iterator<?> i = root.elementIterator("message"); i.hasNext();) {
                    Element eleSipAda = (Element) i.next();
                    String type = eleSipAda.attribute("type").getValue();
                    String listenerClass = eleSipAda.element("listener").attribute("class").getValue();
                    // Both classes are instantiated before the emptiness check on the next lines,
                    // so an empty or unknown class name fails here, not at that check.
                    Object listener = Class.forName(listenerClass).newInstance();
                    
                    String processorClass = eleSipAda.element("processor").attribute("class").getValue();
                    GeneralSipRequestHandler handler =
                            (GeneralSipRequestHandler) Class.forName(processorClass).newInstance();
                    
                    // Entries with an empty type are skipped. A repeated type overwrites the
                    // earlier entry in both maps, so the last one wins.
                    if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(listenerClass)
                            && StringUtils.isNotEmpty(processorClass)) {
                        LOGGER.debug("MapperManager.loadXmlFile", "Sip MsgType[" + type + "] listenerClass["
                                + listenerClass + "]");
                        listenerMapper.put(type, (SipListener) listener);
                        processorMapper.put(type, handler);
                    }
                }
            }
            else {
                LOGGER.error("Sip Adapter", "MapperManager loadXmlFile", FILE_PATH + " File not found!");
            }
        }
        catch (SAXException e) {
            // Any caught exception ends the loop. Entries registered before the failing element
            // stay in the maps, and none after it are added.
            LOGGER.error("Sip Adapter", "MapperManager loadXmlFile", "setFeature of SAXReader failed.");
        }
        catch (DocumentException e) {
            LOGGER.error("Sip Adapter", "MapperManager loadXmlFile", "read this file error.");
        }
        catch (ClassNotFoundException e) {
            LOGGER.error("Sip Adapter", "MapperManager loadXmlFile", "class not found.");
        }
        catch (IllegalAccessException e) {
            LOGGER.error("Sip Adapter", "MapperManager loadXmlFile", "Illegal Access.");
        }
        catch (InstantiationException e) {
            LOGGER.error("Sip Adapter", "MapperManager loadXmlFile", "Instantiation error.");
        }
    }
    
    /**
     * Get Message Listener
     * @param messageType messageType
     * @return listener
     */
    public SipListener getMessageListener(String messageType) {
        // This is a read of the map filled by the constructor. It returns null when the type was
        // never registered.
        return listenerMapper.get(messageType);
    }
    
    /**
     * Get Message Processor
     * @param messageType messageType
     * @return processor
     */
    public GeneralSipRequestHandler getProcessor(String messageType) {
        return processorMapper.get(messageType);
    }
}
