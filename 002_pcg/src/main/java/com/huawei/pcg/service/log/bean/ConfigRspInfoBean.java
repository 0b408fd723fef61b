/*
 * Response bean that holds a config count, a module name and a list of ConfigInfoBean entries. It
 * can be filled by JAXB through its annotated setters or by the three-argument constructor.
 * buildNssXml turns it into the Content XML sent back to NSS: one ConfigList that holds a
 * ConfigInfo child per entry. Empty or null values produce empty elements rather than missing
 * ones, so the element layout stays fixed.
 */
package com.huawei.pcg.service.log.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 *
 * 查询配置
 * 
 */
@XmlRootElement(name = "Content")
public class ConfigRspInfoBean
{
    /**
     * configNumber
     */
    private String configNumber;

    /**
     * moduleName
     */
    private String moduleName;

    /**
     * configList
     */
    private List<ConfigInfoBean> configList;

    /**
     * ConfigRspInfoBean:construct.
     */
    public ConfigRspInfoBean()
    {
        // Needed by JAXB, which creates the bean empty and then fills it through the setters.
        super();
    }

    /**
     * ConfigRspInfoBean:construct.
     *
     * @param configNumber
     * @param moduleName
     * @param configList
     */
    public ConfigRspInfoBean(String configNumber, String moduleName, List<ConfigInfoBean> configList)
    {
        super();
        this.configNumber = configNumber;
        this.moduleName = moduleName;
        this.configList = configList;
    }

    /**
     * setConfigNumber
     *
     * @param configNumber
     *            configNumber
     */
    @XmlElement(name = "ConfigNumber")
    public void setConfigNumber(String configNumber)
    {
        this.configNumber = configNumber;
    }

    /**
     * setModuleName
     *
     * @param moduleName
     *            moduleName
     */
    @XmlElement(name = "ModuleName")
    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * setConfigList
     *
     * @param configList
     *            configList
     */
    @XmlElement(name = "ConfigList")
    public void setConfigList(List<ConfigInfoBean> configList)
    {
        // The list is kept by reference, not copied, so later changes by the caller show up in
        // buildNssXml.
        this.configList = configList;
    }

    /**
     * 转换为Nss xml
     *
     * @return String
     */
    public String buildNssXml()
    {
        // All elements are added before any text, so the output order is always ConfigNumber,
        // ModuleName, ConfigList, whatever order the values are filled in.
        Document doc = DocumentHelper.createDocument();
        Element content = doc.addElement("Content");
        Element configNumber = content.addElement("ConfigNumber");
        Element moduleName = content.addElement("ModuleName");
        Element configListEle = content.addElement("ConfigList");

        // configList must have been set, since iterating a null list throws NullPointerException;
        // an empty list gives an empty ConfigList element.
        for (ConfigInfoBean config : this.getConfigList())
        {
            Element configInfoEle = configListEle.addElement("ConfigInfo");
            Element configNameEle = configInfoEle.addElement("ConfigName");
            Element configTypeEle = configInfoEle.addElement("ConfigType");
            Element configValueEle = configInfoEle.addElement("ConfigValue");

            // Each child element already exists, so a null or empty value leaves it empty, for
            // example <ConfigName/>, instead of dropping it.
            if (StringUtils.isNotEmpty(config.getConfigName()))
            {
                configNameEle.addText(config.getConfigName());
            }

            if (StringUtils.isNotEmpty(config.getConfigType()))
            {
                configTypeEle.addText(config.getConfigType());
            }

            if (StringUtils.isNotEmpty(config.getConfigValue()))
            {
                configValueEle.addText(config.getConfigValue());
            }
        }

        // Count and module name are filled after the list, but into elements created at the top,
        // so they still appear first in the XML.
        if (StringUtils.isNotEmpty(this.getConfigNumber()))
        {
            configNumber.addText(this.getConfigNumber());
        }

        if (StringUtils.isNotEmpty(this.getModuleName()))
        {
            moduleName.addText(this.getModuleName());
        }

        // dom4j's asXML serialises the whole document, including the XML declaration line.
        return doc.asXML();
    }

    /**
     * getConfigNumber
     *
     * @return configNumber
     */
    public String getConfigNumber()
    {
        return configNumber;
    }

    /**
     * getModuleName
     *
     * @return moduleName
     */
    public String getModuleName()
    {
        return moduleName;
    }

    /**
     * getConfigList
     *
     * @return configList
     */
    public List<ConfigInfoBean> getConfigList()
    {
        return configList;
    }
}
