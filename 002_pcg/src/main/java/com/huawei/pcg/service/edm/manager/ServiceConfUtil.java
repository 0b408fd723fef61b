/*
 * Reads and rewrites the ipAddress attribute on Connector elements of the Tomcat server.xml found
 * from the running web application's path. The path is cut at "webapps" to locate conf/server.xml,
 * and getServerXMLDoc parses that file with DOCTYPE declarations and external entities refused.
 * The code then scans the Connector children of the root's Service element. getPCGOutIP returns
 * the first ipAddress it finds, and modifyServerXml replaces ipAddress values with a new address
 * and writes the file back pretty-printed in UTF-8.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.logger.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.util.StringUtils;
import org.xml.sax.SAXException;

public final class ServiceConfUtil
{

    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private ServiceConfUtil()
    {
        
    }

    /**
     * 修改tomcat的server.xml文件中的IP
     */
    public static boolean modifyServerXml(String modifyIp, String urlPath)
    {
        // The file location is derived from urlPath by getServerXmlUrl, so urlPath must contain
        // the Tomcat installation path.
        String serverXmlUrl = getServerXmlUrl(urlPath);
        XMLWriter writer = null;
        FileOutputStream outWriter = null;
        Document doc = null;
        try
        {
            //获取Server.xml文档对象
            doc = getServerXMLDoc(serverXmlUrl);
            if(StringUtils.isEmpty(doc))
            {
            	return true;
            }
            //获取Service节点对象
            Element serviceElement = doc.getRootElement().element("Service");
            //获取Connector集合对象
            Iterator<?> itemIterator = serviceElement.elementIterator("Connector");
            Element connectElement = null;
            Attribute ipAddress = null;
            //遍历Connector集合对象
            while (itemIterator.hasNext())
            {
                connectElement = (Element) itemIterator.next();
                ipAddress = connectElement.attribute("ipAddress");
                if (null != ipAddress)
                {
                    // Returns true without writing the file as soon as a Connector's ipAddress
                    // already equals modifyIp.
                    String originValue = ipAddress.getValue();
                  //如果原始IP值与目标IP值相同，则无需修改，可以直接返回ture
                    if(modifyIp.equals(originValue))
                    {
                        LOGGER.info("modifyServerXml,origin ip id equals to dest ip,so it doesn't need to change");
                        return true;
                    }
                    // This changes only the in-memory document; nothing reaches disk until the
                    // write below.
                    ipAddress.setValue(modifyIp);
                }
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            // FileUtils.openOutputStream creates any missing parent directories and overwrites the
            // existing file rather than appending to it.
            outWriter = FileUtils.openOutputStream(new File(serverXmlUrl));
            writer = new XMLWriter(outWriter, format);
            writer.write(doc);

        }
        catch (IOException e)
        {
            LOGGER.error("IOException occurred.");
            return false;
        }
        finally
        {
            // Both streams are closed in finally even when writing fails, and a failure while
            // closing is only logged.
            if (null != outWriter)
            {
                try
                {
                    outWriter.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("modify server.xml fail", e);
                }
            }
            if (null != writer)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {

                    LOGGER.error("modify server.xml fail", e);
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * Example: "/opt/tomcat/webapps/pcg/WEB-INF/classes/" splits to "/opt/tomcat/" and becomes
     * "/opt/tomcat/conf/server.xml" with a '/' separator; a path without "webapps" is used whole.
     * URLDecoder then turns escapes such as "%20" and any '+' into spaces.
     */
    private static String getServerXmlUrl(String urlPath)
    {
        String webappUrl = urlPath.split("webapps")[0];//获取tomcat的路径 
        StringBuffer serverUrl = new StringBuffer();
        serverUrl.append(webappUrl).append("conf").append(File.separator).append("server.xml");
        String serverXmlUrl = serverUrl.toString();
        try
        {
            serverXmlUrl =  URLDecoder.decode(serverXmlUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            serverXmlUrl = "";
        }
        return serverXmlUrl;
    }
    
    /**
     * 获取PCG的外网IP
     * @return String
     */
    public static String getPCGOutIP(String urlPath)
    {
        Document doc = null;
        String pcgOutIP = "";
        
        //获取server.xml URL
        String serverXmlUrl = getServerXmlUrl(urlPath);
        
        //获取Server.xml文档对象
        doc = getServerXMLDoc(serverXmlUrl);
        // A missing or unreadable server.xml yields "".
        if (null == doc)
        {
            LOGGER.info("getPCGOutIP", "doc[Document] is  null");
            return pcgOutIP;
        }
        
        //获取Service节点对象
        Element serviceElement = doc.getRootElement().element("Service");
        //获取Connector集合对象
        Iterator<?> itemIterator = serviceElement.elementIterator("Connector");
        Element connectElement = null;
        Attribute ipAddress = null;
        //遍历Connector集合对象
        while (itemIterator.hasNext())
        {
        	// Only the first Connector that has an ipAddress counts; later ones are not read.
        	connectElement = (Element) itemIterator.next();
        	ipAddress = connectElement.attribute("ipAddress");
            if (null != ipAddress)
            {
            	pcgOutIP = ipAddress.getValue();
            	break;
            }
        }
        
        return pcgOutIP;
    }
    
    public static String getPCGOutIP()
    {
    	ClassLoader classLoader = ServiceConfUtil.class.getClassLoader();
    	
    	if(null == classLoader)
    	{
    		return "";
    	}
    	 // Takes the class path root from the class loader and passes it on as the path that
    	 // getServerXmlUrl cuts at "webapps".
    	 String urlPath = classLoader.getResource(File.separator).getPath();
        return getPCGOutIP(urlPath);
    }

	private static Document getServerXMLDoc(String serverXmlUrl) {
		File xmlFile = new File(serverXmlUrl);
		SAXReader reader = new SAXReader();
		Document doc = null;
		
		// The features are set before read, so a DOCTYPE makes parsing fail and no external
		// entities are resolved. A parser that rejects a feature throws SAXException, which is
		// caught below.
		try
		{
			//深度防护
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			doc = reader.read(xmlFile);
		}
		catch (DocumentException e)
		{
			// Parse and feature errors are only logged, and null is returned for callers to check.
			LOGGER.error("read server.xml fail");
		}
		catch (SAXException e)
		{
			LOGGER.error("read server.xml fail");
		}
		return doc;
	}
}
