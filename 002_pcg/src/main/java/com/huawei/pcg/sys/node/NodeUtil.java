/*
 * Reads this node's code from the first NetElementID element of nss_net.xml, which is found
 * through Conf, and returns the text after its first "#". For "A#B" the result is "B". A value
 * with no "#" is returned whole, because indexOf gives -1 and the substring starts at 0.
 */
package com.huawei.pcg.sys.node;

import com.huawei.nss.Conf;
import com.huawei.pcg.common.util.XmlTools;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 节点编码获取工具类
 */
public final class NodeUtil {
    /**
     * 构造方法，不允许该类new出任何实例
     */
    private NodeUtil() {
    }

    /**
     * 读取nss_net.xml中的NetElementID，返回其中"#"之后的部分
     * 
     * @return 当前PCG的节点编码
     */
    public static String getNodeCode() {
        String path = Conf.getFilePath("nss_net.xml");
        Element root = XmlTools.createRootElement(new File(path));
        NodeList nodeList = root.getElementsByTagName("NetElementID");
        String value = XmlTools.getNodeValue(nodeList.item(0));
        return value.substring(value.indexOf("#") + 1);
    }

}
