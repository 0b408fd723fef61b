/*
 * Flattens an XML message read from a stream into a map from slash-separated element paths to the
 * list of their text values, so callers can look up fields by path. init parses the root and
 * records the root's attributes, then initStep walks the child tree depth-first. Every element and
 * every attribute becomes a key through getNodeValue, and repeated paths append to the same list
 * in document order. The map is an instance field that is never cleared, so a second init on the
 * same object adds to the first message's entries.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.exception.EIVSException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 协议解析
 */
public class MsgParse
{

    /**
     * 将协议内容信息拼装成节点名key和该节点值或者几个值value的形式，放入map中
     */
    private Map<String, List<String>> msgMap = new HashMap<String, List<String>>();
    /**
     * 
     * @param is InputStream
     * @return String
     * @throws EIVSException EIVSException
     */
    public String init(InputStream is) throws EIVSException
    {
            Element root = XmlTools.createRootElement(is);
            // The returned prefix keeps its trailing slash, e.g. a root named Req gives "Req/",
            // and every key in the map starts with it.
            String rootName = root.getNodeName() + "/";
            List<Node> nodeList = XmlTools.getChildNodes(root);
            
            getAttributes(root, rootName);
            initStep(nodeList, rootName);
            return rootName;
    }

    /**
     * 
     * @param nodeList List<Node>
     * @param parentNodeName String
     */
    private void initStep(List<Node> nodeList, String parentNodeName)
    {
        String currentNodeName = "";
        for (Node node : nodeList)
        {
            // The element itself is recorded before its attributes and children, and attribute
            // keys sit one level below it, e.g. attribute id on Req/Content is stored as
            // Req/Content/id.
            currentNodeName = getNodeValue(node, parentNodeName);
            getAttributes(node, currentNodeName + "/");
            List<Node> nodeListChild = XmlTools.getChildNodes(node);
            if (!nodeListChild.isEmpty())
            {
                currentNodeName = parentNodeName + node.getNodeName() + "/";
                initStep(nodeListChild, currentNodeName);
            }
        }

    }

    /**
     * 
     * @param currentNode Node
     * @param parentNodeName String
     * @return String
     */
    private String getNodeValue(Node currentNode, String parentNodeName)
    {
        String currentNodeName = parentNodeName + currentNode.getNodeName();
        String nodeValue = XmlTools.getNodeValueCanEmpty(currentNode);
        nodeValue = null != nodeValue ? nodeValue : "";
        List<String> valueList = msgMap.get(currentNodeName);
        
        // Appending keeps sibling elements with the same path, such as repeated Field entries, in
        // one list in document order.
        if (null != valueList && 0 < valueList.size())
        {            
            valueList.add(nodeValue);
        }
        else
        {
            List<String> nodeValueList = new ArrayList<String>();
            nodeValueList.add(nodeValue);
            msgMap.put(currentNodeName, nodeValueList);
        }

        return currentNodeName;
    }
    
    /**
     * 
     * @param currentNode Node
     * @param parentNodeName String
     */
    private void getAttributes(Node currentNode, String parentNodeName)
    {
        if (null != currentNode.getAttributes())
        {
            NamedNodeMap nodeMap = currentNode.getAttributes();
            for (int j = 0; j < nodeMap.getLength(); j++)
            {
                Node tmpNode = nodeMap.item(j);
                getNodeValue(tmpNode, parentNodeName);
            }
        }
    }

    /**
     * @return the msgMap
     */
    public Map<String, List<String>> getMsgMap()
    {
        return msgMap;
    }
}
