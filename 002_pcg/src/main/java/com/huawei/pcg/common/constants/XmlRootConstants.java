package com.huawei.pcg.common.constants;

/**
 * XML根节点常量类
 * 
 */
public class XmlRootConstants
{
    /**
     * Control 消息类型
     */
    public static final String CONTROL = "Control";

    /**
     * Query 消息类型
     */
    public static final String QUERY = "Query";

    /**
     * Notify 消息类型
     */
    public static final String NOTIFY = "Notify";

    /**
     * Response 消息类型
     */
    public static final String RESPONSE = "Response";

    /**
     * ConfigDownload 消息类型
     */
    public static final String CONFIG_DOWNLOAD = "ConfigDownload";

}
