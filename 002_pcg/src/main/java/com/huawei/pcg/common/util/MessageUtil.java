/*
 * Builds dom4j documents for outgoing messages: either a root with CmdType and SN children, or a
 * bare root left for callers to fill.
 */
package com.huawei.pcg.common.util;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 组装消息工具类
 * 
 */
public final class MessageUtil
{
    /**
     * 构造函数
     */
    private MessageUtil()
    {

    }

    /**
     * 构造标准的SIP消息内容
     * 
     * @param rootName
     *            根名称
     * @param msgType
     *            消息类型
     * @param msgSn
     *            逐条累加的消息编号
     * @return Document 返回的document
     */
    public static Document constructSipXmlSchema(String rootName, String msgType, int msgSn)
    {
        /**
         * 创建document
         */
        Document document = DocumentHelper.createDocument();

        /**
         * 根节点
         */
        Element rootElement = document.addElement(rootName);

        /**
         * 添加type节点
         */
        rootElement.addElement("CmdType").setText(msgType);

        /**
         * 添加SN号
         */
        rootElement.addElement("SN").setText(String.valueOf(msgSn));

        // The result has the form <root><CmdType>type</CmdType><SN>n</SN></root>, the fields that
        // MessageParser.getCmdType and getSn read back. Further elements can be added through
        // document.getRootElement().
        return document;
    }

    /**
     * 组装信息查询请求
     * 
     * @param rootName
     * @return
     */
    public static Document constructDB33RequestSchema(String rootName)
    {
        Document requestDB33Document = DocumentHelper.createDocument();
        // Only the empty root is created; unlike constructSipXmlSchema, no CmdType or SN is added.
        requestDB33Document.addElement(rootName);
        return requestDB33Document;
    }
}
