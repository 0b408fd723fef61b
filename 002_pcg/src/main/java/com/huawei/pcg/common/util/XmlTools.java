/*
 * Parses XML from files or streams into DOM root elements, reads element text and element
 * children, and converts between XML strings and JAXB beans. Both public createRootElement
 * overloads wrap their input in an InputSource and share one private parser that has external
 * entities disabled and secure processing enabled. Any parse failure there becomes an
 * IllegalArgumentException with the original cause kept. The JAXB conversions log errors and
 * return null instead of throwing. The logger is the only shared state.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.logger.MyLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * xml解析、节点取值及Bean转换工具类<br>
 */
public final class XmlTools
{
    /**
     * 日志模块对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private XmlTools()
    {
        
    }
    
    /**
     * 根据File对象创建xml的document对象
     * @param f xml文件对应的File
     * @return xml根元素
     */
    public static Element createRootElement(File f)
    {
        
        if (null == f)
        {
            throw new IllegalArgumentException("File is null. can't parse the xml file.");
        }
        
        // The file URI is passed as a system ID so the parser opens the file itself and resolves
        // relative references against the file's location.
        return createRootElement(new InputSource(f.toURI().toASCIIString()));
    }
    
    /**
     * 根据InputStream对象创建xml的document对象
     * @param inputStream xml文件对应的InputStream
     * @return xml根元素
     */
    public static Element createRootElement(InputStream inputStream)
    {
        
        if (null == inputStream)
        {
            throw new IllegalArgumentException("InputStream is null. can't parse the xml file.");
        }
        
        return createRootElement(new InputSource(inputStream));
    }
    
    /**
     * 根据InputSource对象创建xml的document对象
     * @param ins   xml文件对应的InputSource对象
     * @return xml根元素
     */
    private static Element createRootElement(InputSource ins)
    {
        try
        {
            // A new factory is made on each call, and the features must be set before
            // newDocumentBuilder. A feature the parser does not support raises
            // ParserConfigurationException, which is rethrown below as IllegalArgumentException.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Only the root element is returned; the owning Document is reachable through it with
            // getOwnerDocument.
            return builder.parse(ins).getDocumentElement();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalArgumentException("Can't parse the xml file!", e);
        }
        catch (SAXException e)
        {
            throw new IllegalArgumentException("Can't parse the xml file!", e);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Can't parse the xml file!", e);
        }
    }
    
    /**
     * <p>获取元素节点的值</p>
     * 
     * 节点必须为元素且只有一个子节点，否则抛出IllegalArgumentException。
     *
     * @param node xml node对象
     * @return 子节点的节点值
     */
    public static String getNodeValue(Node node)
    {
        //类型为元素
        if (Node.ELEMENT_NODE != node.getNodeType())
        {
            throw new IllegalArgumentException("Node type error!");
        }
        
        //只有1个子节点，那么值就是这个子节点的值
        if (node.hasChildNodes() && 1 == node.getChildNodes().getLength())
        {
            return node.getChildNodes().item(0).getNodeValue().trim();
        }
        
        throw new IllegalArgumentException("Can't get node value!" + node.getNodeName());
    }
    
    /**
     * <p>获取元素节点的值</p>
     * 
     * 和getNodeValue一样，但如果节点值为空，那么返回null<br>
     *
     * @param node xml node对象
     * @return 子节点的节点值
     */
    public static String getNodeValueCanEmpty(Node node)
    {
        //类型为元素
        if (Node.ELEMENT_NODE != node.getNodeType())
        {
            throw new IllegalArgumentException("Node type error!");
        }
        
        //只有1个子节点，那么值就是这个子节点的值
        if (node.hasChildNodes() && 1 == node.getChildNodes().getLength())
        {
            if (null != node.getChildNodes().item(0).getNodeValue())
            {
                return node.getChildNodes().item(0).getNodeValue().trim();
            }
            
            return null;
        }
        
        return null;
    }
    
    /**
     * 获取父节点下的元素子节点列表
     * @param father    父节点
     * @return 子节点列表
     */
    public static List<Node> getChildNodes(Node father)
    {
        List<Node> list = new ArrayList<Node>();
        
        // Only direct children that are elements are kept; text, whitespace and comment nodes are
        // skipped. For example, "<p>\n<a/>\n<b/></p>" has five child nodes and the list gets two.
        int len = father.getChildNodes().getLength();
        for (int i = 0; i < len; i++)
        {
            if (Node.ELEMENT_NODE == father.getChildNodes().item(i).getNodeType())
            {
                list.add(father.getChildNodes().item(i));
            }
        }
        
        return list;
    }
    
    /**
     * 把Xml字符串转换为Bean对象
     * @param xmlMsg    Xml字符串
     * @param instanceBean  Class类的对象，用于区分要解析成什么类型的Bean
     * @return XmlBean对象
     */
    public static <T> T transXml2Bean(String xmlMsg, Class<T> instanceBean)
    {
        try
        {
            // A new JAXBContext is built for the target class on each call. The class must be
            // JAXB-bindable, or JAXBException is logged and null returned.
            JAXBContext jaxbContext = JAXBContext.newInstance(instanceBean);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // 为了防止XXE攻击，这里取消对外部实体文档的加载
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // Unmarshalling from this StAX reader, instead of from the raw string, applies these
            // settings: no external entities, no DTD processing and no validation.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_VALIDATING, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(xmlMsg));
            // This is an unchecked cast of whatever the unmarshaller returns. On a failure the
            // message is logged after passing through MsgUtil.filterPwdLogMessage, and null is
            // returned.
            return (T) jaxbUnmarshaller.unmarshal(xsr);
        }
        catch (JAXBException e)
        {
            LOGGER.error("transXml2Bean", "xml content :" + MsgUtil.filterPwdLogMessage(xmlMsg), e);
        }
        catch (XMLStreamException e)
        {
            LOGGER.error("transXml2Bean", "xml content :" + MsgUtil.filterPwdLogMessage(xmlMsg), e);
        }
        
        return null;
    }
    
    /**
     * 把Bean对象转换为Xml字符串
     * @param instanceBean  Bean对象
     * @return XmlBean字符串
     */
    public static String transBean2Xml(Object instanceBean)
    {
        try
        {
            // instanceBean must be non-null, and its runtime class decides the JAXB context.
            JAXBContext jaxbContext = JAXBContext.newInstance(instanceBean.getClass());
            
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            // Formatted output adds line breaks and indentation. Marshalling failures are logged
            // and turned into a null return.
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            
            Writer writer = new StringWriter();
            
            jaxbMarshaller.marshal(instanceBean, writer);
            return writer.toString();
        }
        catch (JAXBException e)
        {
            LOGGER.error("transBean2Xml", e);
        }
        
        return null;
    }
}
