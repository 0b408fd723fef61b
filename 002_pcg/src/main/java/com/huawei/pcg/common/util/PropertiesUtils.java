/*
 * Reads values from property files whose paths come from Conf.getFilePath. getValue fetches one
 * key, and getPropertiesMap fetches a given set of keys with defaults. Both re-decode values read
 * from the file as UTF-8, report read failures through the logger instead of throwing, and close
 * the stream in finally.
 */
package com.huawei.pcg.common.util;

import com.huawei.nss.Conf;
import com.huawei.pcg.common.logger.MyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class PropertiesUtils
{
    /**
     * MYLOG
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * PropertiesUtils
     */
    private PropertiesUtils()
    {
        
    }
    /**
     * 
     * @param fileName String
     * @param key String
     * @return String
     */
    public static String getValue(String fileName, String key)
    {
       
        String filePath = Conf.getFilePath(fileName);
        File f = new File(filePath);
        FileInputStream fi = null; 
        String value = null;
        
        try
        {
            fi = new FileInputStream(f);
            PropertyResourceBundle resource = new PropertyResourceBundle(fi);
            // PropertyResourceBundle.getString throws the unchecked MissingResourceException for
            // an absent key; it is not caught here and reaches the caller.
            value = resource.getString(key);
            // Takes each char as one ISO-8859-1 byte and decodes the bytes as UTF-8, so UTF-8 text
            // read one byte per char comes back as the intended characters.
            value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
        }
        catch (FileNotFoundException e)
        {
            LOGGER.error("getValue", "", "FileNotFoundException", e);
        }
        catch (IOException e)
        {
            LOGGER.error("getValue", "", "IOException", e);
        }
        finally
        {
            if (null != fi)
            {
                try
                {
                    fi.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("getValue", "close FileInputStream failed.", e);
                }
            }
        }
        // Null when the file cannot be opened or read.
        return value;
    }
    
    
    
    /**
     * 
     * @param fileName String
     * @param defPropMap Map<String, String>
     * @return Map<String, String>
     */
    public static Map<String, String> getPropertiesMap(String fileName, Map<String, String> defPropMap)
    {
        File f = null;
        InputStream in = null;
        // defPropMap must not be null, since its size is read before anything else; it also fixes
        // which keys the result can hold.
        Map<String, String> propMap = new HashMap<String, String>(defPropMap.size());
        String fileUrl = Conf.getFilePath(fileName);
        if (StringUtils.isEmpty(fileUrl))
        {
            // An empty path returns null, unlike read failures, which return the map built so far.
            return null;
        }
        
        try
        {
            f = new File(fileUrl);
            in = new FileInputStream(f);
            Properties properties = new Properties();
            // Properties.load on an InputStream reads ISO-8859-1, which is why values are
            // re-decoded below.
            properties.load(in);
           Set< Map.Entry<String, String> > entrySet = defPropMap.entrySet();

            Iterator< Map.Entry<String, String> > entryIterator = entrySet.iterator();
            
            Map.Entry<String, String> entry = null;
            String key = "";
            String value = "";
            while (entryIterator.hasNext())
            {          
                entry = (Map.Entry<String, String>) entryIterator.next();
                key = entry.getKey();
                // Only keys named in defPropMap are looked up; other keys in the file are ignored.
                // Example: defaults a=1, b=2 with a file holding a=x give a=x, b=2.
                value = properties.getProperty(key);
                // Only values read from the file are converted; defaults are used as given.
                value = (null == value) ? entry.getValue() : new String(value.getBytes("ISO-8859-1"), "UTF-8");
                propMap.put(key, value);
            }
        }
        catch (FileNotFoundException fileNotFindEx)
        {
            LOGGER.error("PropertiesUtils", "get properties map",
                    "get properties map in file:[" + fileName + "] failed!", fileNotFindEx);
        }
        catch (UnsupportedEncodingException unSupportedEncodingEx)
        {
            LOGGER.error("PropertiesUtils", "get properties map",
                    "get properties map in file:[" + fileName + "] failed!", unSupportedEncodingEx);
        }
        catch (IOException ioException)
        {
            LOGGER.error("PropertiesUtils", "get properties map",
                    "get properties map in file:[" + fileName + "] failed!", ioException);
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
                    LOGGER.error("PropertiesUtils", "get properties map", "close FileInputStream failed.", e);
                }
            }
        }
        
        // If the file could not be opened or loaded, the map is empty rather than filled with
        // defaults.
        return propMap;
    }
}
