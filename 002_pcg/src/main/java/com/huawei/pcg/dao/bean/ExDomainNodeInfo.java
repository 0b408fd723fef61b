/*
 * Describes one node of an external domain, bound by JAXB as an ExDomainNodeInfo element with
 * code, name, IP and port, and checks those values before use. validateNodeInfo runs its checks in
 * a fixed order and returns 0 only when every one passes.
 */
package com.huawei.pcg.dao.bean;

import com.huawei.pcg.common.util.RegexpUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** 
 * 外域节点信息
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "ExDomainNodeInfo")
public class ExDomainNodeInfo
{
    /**
     * Maximum node code length handed to RegexpUtil.checkResCodeNode.
     */
    private static final int EXDOMAIN_NODE_CODE_MAX_LENGTH = 32;
    
    private String exDomainCode;
    
    @XmlElement(
            name = "NodeCode")
    private String nodeCode;
    
    @XmlElement(
            name = "NodeName")
    private String nodeName;
    
    @XmlElement(
            name = "IP")
    private String ip;
    
    @XmlElement(
            name = "Port")
    private int port;
    
    public String getExDomainCode()
    {
        return exDomainCode;
    }
    
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }
    
    /**
     * 校验节点信息，合法返回0，否则返回参数非法错误码
     */
    public int validateNodeInfo()
    {
        
        // Every check returns the same code on failure, so a caller learns only pass or fail, not
        // which field was rejected; the first failing check ends validation.
        if (!RegexpUtil.isIpAddress(this.getIp()))
        {
            return 279140000;
        }
        
        // The int port is turned into its decimal string, e.g. 8080 becomes "8080", because
        // RegexpUtil.isPort takes text.
        if (!RegexpUtil.isPort(String.valueOf(this.getPort())))
        {
            return 279140000;
        }
        
        if (!RegexpUtil.checkResCodeNode(this.getNodeCode(), EXDOMAIN_NODE_CODE_MAX_LENGTH))
        {
            return 279140000;
        }
        // The null test comes first so contains is never called on null; a name containing "--" is
        // rejected here even if isName would accept it.
        if(this.getNodeName() == null || this.getNodeName().contains("--"))
        {
            return 279140000;
        }        
        if (!RegexpUtil
                .isName(this.getNodeName()))
        {
            return 279140000;
        }
        return 0;
    }
    
    public void setNodeCode(String nodeCode)
    {
        this.nodeCode = nodeCode;
    }
    
    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }
    
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
    public void setPort(int port)
    {
        this.port = port;
    }
    
    public String getNodeCode()
    {
        return nodeCode;
    }
    
    public String getNodeName()
    {
        return nodeName;
    }
    
    public String getIp()
    {
        return ip;
    }
    
    public int getPort()
    {
        return port;
    }
    
}
