package com.huawei.pcg.service.log.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * log configuration
 * 
 */

@XmlRootElement(name = "Content")
public class LogLevelInfoBean
{
    /**
     * nodeCode
     */
    private String nodeCode;

    /**
     * moduleName
     */
    private String moduleName;

    /**
     * logType
     */
    private String logType;

    /**
     * logGrade
     */
    private String logGrade;

    /**
     * beginTime
     */
    private String beginTime;

    /**
     * endTime
     */
    private String endTime;

    /**
     * set nodeCode
     * @param nodeCode String
     */
    @XmlElement(name = "NodeCode")
    public void setNodeCode(String nodeCode)
    {
        // There is no declared constructor, so JAXB uses the implicit no-arg one. Every field
        // stays null until its element is unmarshalled.
        this.nodeCode = nodeCode;
    }

    /**
     * set moduleName
     * @param moduleName String
     */
    @XmlElement(name = "ModuleName")
    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * set logType
     * @param logType String
     */
    @XmlElement(name = "LogType")
    public void setLogType(String logType)
    {
        this.logType = logType;
    }

    /**
     * set logGrade
     * @param logGrade String
     */
    @XmlElement(name = "LogGrade")
    public void setLogGrade(String logGrade)
    {
        // The grade is held as received text; this bean checks no range or allowed values.
        this.logGrade = logGrade;
    }

    /**
     * set beginTime
     * @param beginTime String
     */
    @XmlElement(name = "BeginTime")
    public void setBeginTime(String beginTime)
    {
        // Begin and end times are raw strings; this bean checks neither their format nor their
        // order.
        this.beginTime = beginTime;
    }

    /**
     * set endTime
     * @param endTime String
     */
    @XmlElement(name = "EndTime")
    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    /**
     * get nodeCode
     * @return String
     */
    public String getNodeCode()
    {
        return nodeCode;
    }

    /**
     * get moduleName
     * @return String
     */
    public String getModuleName()
    {
        return moduleName;
    }

    /**
     * get logType
     * @return String
     */
    public String getLogType()
    {
        return logType;
    }

    /**
     * get logGrade
     * @return String
     */
    public String getLogGrade()
    {
        return logGrade;
    }

    /**
     * get beginTime
     * @return String
     */
    public String getBeginTime()
    {
        return beginTime;
    }

    /**
     * get endTime
     * @return String
     */
    public String getEndTime()
    {
        return endTime;
    }
}
