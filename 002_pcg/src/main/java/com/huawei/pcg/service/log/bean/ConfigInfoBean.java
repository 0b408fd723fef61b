/*
 * JAXB-bound holder for one configuration entry: its name, type and value, mapped from the
 * ConfigName, ConfigType and ConfigValue elements under a Content root. The annotations sit on the
 * setters, so unmarshalling fills the fields through them. ConfigRspInfoBean keeps a list of these
 * and writes each one out as a ConfigInfo element.
 */
package com.huawei.pcg.service.log.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * 查询配置
 * 
 */
@XmlRootElement(name = "Content")
public class ConfigInfoBean
{
    /**
     * configName
     */
    private String configName;

    /**
     * configType
     */
    private String configType;

    /**
     * configValue
     */
    private String configValue;

    /**
     * ConfigInfoBean:construct.
     */
    public ConfigInfoBean()
    {
        // JAXB needs this no-argument constructor to create the object before it calls the
        // annotated setters.
        super();
    }

    /**
     * ConfigInfoBean:construct.
     *
     * @param configName
     * @param configType
     * @param configValue
     */
    public ConfigInfoBean(String configName, String configType, String configValue)
    {
        super();
        // Values are stored as given, without checks; null or empty ones later become empty
        // elements in ConfigRspInfoBean.buildNssXml.
        this.configName = configName;
        this.configType = configType;
        this.configValue = configValue;
    }

    /**
     * setConfigName
     *
     * @param configName
     *            configName
     */
    @XmlElement(name = "ConfigName")
    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    /**
     * setConfigType
     *
     * @param configType
     *            configType
     */
    @XmlElement(name = "ConfigType")
    public void setConfigType(String configType)
    {
        this.configType = configType;
    }

    /**
     * setConfigValue
     *
     * @param configValue
     *            configValue
     */
    @XmlElement(name = "ConfigValue")
    public void setConfigValue(String configValue)
    {
        this.configValue = configValue;
    }

    /**
     * getConfigName
     *
     * @return configName
     */
    public String getConfigName()
    {
        return configName;
    }

    /**
     * getConfigType
     *
     * @return configType
     */
    public String getConfigType()
    {
        return configType;
    }

    /**
     * getConfigValue
     *
     * @return configValue
     */
    public String getConfigValue()
    {
        return configValue;
    }

}
