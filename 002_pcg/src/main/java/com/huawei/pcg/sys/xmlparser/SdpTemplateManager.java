/*
 * Holds the request and response SDP templates for the business types Play, Playback, Download and
 * Broadcast, read from sdp-template.xml into two maps. A single instance is created lazily under a
 * class lock, and its constructor does the first load. Every template lookup calls the loader
 * again under the instance lock. The file is re-parsed only when its modification time is newer
 * than the last successful load, so edits to the file are picked up without a restart.
 */
package com.huawei.pcg.sys.xmlparser;

import com.huawei.nss.Conf;
import com.huawei.pcg.common.logger.MyLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * SDP模板配置处理类
 */
public final class SdpTemplateManager
{
    /**
     * systemLog
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static final String SDP_TEMPLATE_FILE_PATH = "sdp-template.xml";
    
    /**
     * 工厂类实例
     */
    private static SdpTemplateManager instance = null;

    private Map<String, String> sdpRequestMapper = new HashMap<String, String>();

    private Map<String, String> sdpResponseMapper = new HashMap<String, String>();
    
    /**
     * Modification time of the last fully parsed file; starting at 0 lets the first load happen
     * for any file with a positive modification time.
     */
    private long lastModifiedTime = 0L;
    /**
     * 构造方法
     */
    private SdpTemplateManager()
    {
        // XML文件加载到 MAP 中
        loadTemplateFile();
    }

    /**
     * 获取实例
     */
    public static SdpTemplateManager getInstance()
    {
        // The lock is taken on every call, not only the first, so the instance is created at most
        // once.
        synchronized (SdpTemplateManager.class)
        {
            if (null == instance)
            {
                instance = new SdpTemplateManager();
            }
            return instance;
        }
    }

    /**
     * @Description : 载入XML文件
     */
    private void loadTemplateFile()
    {
        try 
        {
             // 读入 xml文件
            File file = FileUtils.getFile(Conf.getFilePath(SDP_TEMPLATE_FILE_PATH));
            // A missing file, or one not newer than the last load, leaves the maps untouched.
            // Example: after a load of a file stamped T, lookups do no parsing until the file is
            // saved again with a time after T.
            if (null != file 
                    && file.exists() 
                    && file.lastModified() > lastModifiedTime)
            {
                SAXReader reader = new SAXReader();
                // Rejects DOCTYPE declarations and turns off external general and parameter
                // entities while parsing.
                reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
                reader.setFeature("http://xml.org/sax/features/external-general-entities",false);  
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
                
                Document doc = reader.read(file);
                Element root = doc.getRootElement();
                //request sdp template
                Element requestElement = root.element("request-sdp");
                // Both request-sdp and response-sdp, and all four children of each, must be
                // present; each text is stored trimmed.
                String content = requestElement.elementText("Play");
                sdpRequestMapper.put("Play", content.trim());
                content = requestElement.elementText("Playback");
                sdpRequestMapper.put("Playback", content.trim());
                content = requestElement.elementText("Download");
                sdpRequestMapper.put("Download", content.trim());
                content = requestElement.elementText("Broadcast");
                sdpRequestMapper.put("Broadcast", content.trim());
                //response sdp template
                Element responseElement = root.element("response-sdp");
                content = responseElement.elementText("Play");
                sdpResponseMapper.put("Play", content.trim());
                content = responseElement.elementText("Playback");
                sdpResponseMapper.put("Playback", content.trim());
                content = responseElement.elementText("Download");
                sdpResponseMapper.put("Download", content.trim());
                content = responseElement.elementText("Broadcast");
                sdpResponseMapper.put("Broadcast", content.trim());
                // Set only after all eight entries are stored, so a parse that fails part way is
                // tried again on the next lookup. On reload, keys are overwritten, never removed.
                lastModifiedTime = file.lastModified();
            }
        }
        catch (DocumentException e)
        {
            LOGGER.error("loadTemplateFile", "read sdp-template.xml failed.", e);
        }
        catch (SAXException e)
        {
            LOGGER.error("loadTemplateFile", "setFeature of SAXReader failed.", e);
        }
    }

    /**
     * 根据业务类型获取请求SDP模板
     * 
     * @param sdpType 业务类型
     * @return 返回SDP模板，无法获取到则返回null
     */
    public synchronized String getSdpRequestTemplate(String sdpType)
    {
        // Synchronized like the response getter, so a reload never overlaps a read of the maps.
        loadTemplateFile();
        return sdpRequestMapper.get(sdpType);
    }
    
    public synchronized String getSdpResponseTemplate(String sdpType)
    {
        loadTemplateFile();
        return sdpResponseMapper.get(sdpType);
    }
    
}
