/*
 * Caches internationalized messages in a static map that is filled once, when the class loads. The
 * static block runs the private constructor. The constructor picks i18n/pcg_zh_CN.properties or
 * i18n/pcg_en_US.properties according to the language key in pcg.properties, reads that file from
 * the classpath and copies every entry into the map. getI18nMsg then only looks keys up. A load
 * failure is logged and leaves the map empty, and every lookup then returns null.
 */
package com.huawei.pcg.sys.memory;

import com.huawei.pcg.common.util.PropertiesUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 国际化配置文件缓存
 */
public final class I18nMsgCache
{
    private static final Logger LOGGER = Logger.getLogger(I18nMsgCache.class);
    /**
     * 国际化消息键值缓存
     */
    private static Map<String, String> i18nMsgMap = new HashMap<String, String>();
    
    static
    {
        new I18nMsgCache();
    }
    
    /**
     * 构造方法，按配置语言加载国际化资源文件
     */
    private I18nMsgCache()
    {
        StringBuffer fileFullName = new StringBuffer();
        // 路径
        fileFullName.append("i18n/");
        // 资源文件名前缀
        fileFullName.append("pcg");
        fileFullName.append("_");
        
        String language = PropertiesUtils.getValue("pcg.properties", "language");
        // The comparison ignores case, so "zh_cn" also selects Chinese. Any other value, including
        // a missing one, falls back to en_US.
        if ("zh_CN".equalsIgnoreCase(language))
        {
            fileFullName.append("zh_CN");
        }
        else
        {
            fileFullName.append("en_US");
        }
        fileFullName.append(".properties");
        
        BufferedInputStream in = null;
        
        try
        {
            URL url = I18nMsgCache.class.getResource("/" + fileFullName.toString());
            if (url == null)
            {
                LOGGER.error(new FileNotFoundException("i18n config properties file Not found "));
                return;
            }
            String filePath = url.getPath();
            // The URL path percent-encodes characters such as a space, written as "%20". It is
            // decoded here so that FileInputStream receives a real file-system path.
            filePath = URLDecoder.decode(filePath, "UTF-8");
            in = new BufferedInputStream(new FileInputStream(filePath));
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            
            Set<Entry<Object, Object>> set = properties.entrySet();
            for (Entry<Object, Object> entry : set)
            {
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                i18nMsgMap.put(key, value);
            }
        }
        catch (FileNotFoundException e)
        {
            LOGGER.error(e);
        }
        catch (IOException e)
        {
            LOGGER.error(e);
        }
        finally
        {
            if (null != in)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    LOGGER.error(e);
                }
            }
        }
    }
    
    /**
     * 根据键获取国际化消息
     * 
     * @param key 消息键
     * @return 对应的消息，不存在时为null
     */
    public static String getI18nMsg(String key)
    {
        return i18nMsgMap.get(key);
    }
}
