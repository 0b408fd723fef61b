/*
 * Holds one event (alarm) subscription and uses it in two directions, reading and writing it as an
 * EventSubscribeInfo XML element through JAXB field binding. Outgoing, buildEventSubscribeInfoXml
 * writes the subscription into a dom4j element that the caller supplies. getSipXml instead builds
 * a complete Query/Alarm SIP document, with the time fields reformatted. Incoming, isNotifyEvent
 * tests a reported alarm against the stored method, time window and priority range. An empty value
 * leaves that criterion unrestricted, and so does "0" for method and priority. The remaining plain
 * fields hold device, domain, send-result and request-size data, which the builders and callers
 * read through getters.
 */
package com.huawei.pcg.dao.bean;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.ShareDevUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 
 * 事件订阅信息
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
        name = "EventSubscribeInfo")
public class EventSubBean extends SuperBean
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    @XmlElement(name = "LocalDevCode")
    private String localDevCode;
    
    @XmlElement(name = "Direct")
    private int direct;
    
    @XmlElement(name = "StartAlarmPriority")
    private String startAlarmPriority;
    
    @XmlElement(name = "EndAlarmPriority")
    private String endAlarmPriority;
    
    @XmlElement(name = "AlarmMethod")
    private String alarmMethod;
    
    @XmlElement(name = "StartAlarmTime")
    private String startAlarmTime;
    
    @XmlElement(name = "EndAlarmTime")
    private String endAlarmTime;
    
    /**
     * Under FIELD access, JAXB also binds this field and the other unannotated non-static fields
     * below, using their Java names as element names.
     */
    private String deviceID;
    
    private int doaminId;
    
    private String extdomainCode;
    
    private String resType;
    
    private boolean sendSuccess;
    
    private int requestSize;
    
    private int id;
    
    
    /**
     * 
     * 构造订阅消息
     * 
     */
    public void buildEventSubscribeInfoXml(Element infoElement)
    {
        // The code is composed from deviceID and doaminId through ShareDevUtil, not taken from the
        // localDevCode field, so setting localDevCode alone does not change this element.
        infoElement.addElement("LocalDevCode").addText(ShareDevUtil.bulidLocalDevCode(this
                .getDeviceID(), this.getDoaminId()));
        // The int direction is written as decimal text, e.g. 1 becomes "1"; there is no null case
        // because the field is primitive.
        infoElement.addElement("Direct").addText(this.getDirect() + "");
        // Null values become empty text, but unlike getSipXml there is no time format
        // conversion.
        infoElement.addElement("StartAlarmTime").addText(StringUtil.processNullStrToEmpty(this.getStartAlarmTime()));
        infoElement.addElement("EndAlarmTime").addText(StringUtil.processNullStrToEmpty(this.getEndAlarmTime()));
        infoElement.addElement("StartAlarmPriority").addText(StringUtil.processNullStrToEmpty(this.getStartAlarmPriority()));
        infoElement.addElement("EndAlarmPriority").addText(StringUtil.processNullStrToEmpty(this.getEndAlarmPriority()));
        infoElement.addElement("AlarmMethod").addText(StringUtil.processNullStrToEmpty(this.getAlarmMethod()));
    }
    
    /**
     * 
     * 判断事件的告警是否符合订阅信息的要求
     * 
     */
    public boolean isNotifyEvent(String alarmTimeN, String alarmMethodN, String alarmPriorityN)
    {
        // The alarm time is parsed once with the compact yyyyMMddHHmmss pattern and reused by both
        // time checks, so the stored start and end times must use the same pattern for the numeric
        // comparisons to line up.
        long reportTime=DateUtils.getTime(alarmTimeN, "yyyyMMddHHmmss");
        // The checks run in this order and && stops at the first false, so the later checks, and
        // their log lines, are skipped once one fails; an alarm is accepted only if all five
        // criteria accept it.
        return processMethod(getAlarmMethod(), alarmMethodN) && processStartTime(getStartAlarmTime(),reportTime)
                && processEndTime(getEndAlarmTime(),reportTime)
                 && processStartPriority(getStartAlarmPriority(), alarmPriorityN)
                && processEndPriority(getEndAlarmPriority(), alarmPriorityN);
    }
    
    /**
     * 处理告警方法：订阅方法为空或为"0"，或包含告警方法时返回true
     */
    private boolean processMethod(String subMethod, String alarmMethodE)
    {
        // The match is a substring test, not an exact one: a subscribed method "12" accepts alarm
        // methods "1", "2" and "12", but not "3". alarmMethodE must be non-null once a restriction
        // is set, since contains is called with it.
        boolean alarmMethodAccord = false;
        if (StringUtils.isEmpty(subMethod))
        {
            alarmMethodAccord = true;
        }
        else if ("0".equals(subMethod))
        {
            alarmMethodAccord = true;
        }
        else if (subMethod.contains(alarmMethodE))
        {
            alarmMethodAccord = true;
        }
        if (!alarmMethodAccord)
        {
            LOGGER.info("processMethod", "method is not accord.alarm Method:" + alarmMethodE);
        }
        return alarmMethodAccord;
    }
    
    /**
     * 
     * 处理告警起始时间：reportTime>=subTime，如果subTime为空,返回默认值true
     * 
     */
    private boolean processStartTime(String subTime,long reportTime)
    {
        boolean startTimeAccord = false;
        if (StringUtils.isEmpty(subTime))
        {
            startTimeAccord = true;
        }
        else if (reportTime>= DateUtils.getTime(subTime, "yyyyMMddHHmmss"))
        {
            // The start bound is inclusive: a report time equal to the parsed start time passes,
            // and only an earlier one is rejected and logged.
            startTimeAccord = true;
        }
        if (!startTimeAccord)
        {
            LOGGER.info("processStartTime", "startTime is not accord.reportTime:" + reportTime);
        }
        return startTimeAccord;
    }
    
    /**
     * 
     * 处理告警结束时间：reportTime<=subEndTime，如果subEndTime为空，返回默认值true
     * 
     */
    private boolean processEndTime(String subEndTime, long reportTime)
    {
        boolean endTimeAccord = false;
        if (StringUtils.isEmpty(subEndTime))
        {
            endTimeAccord = true;
        }
        else if (DateUtils.getTime(subEndTime, "yyyyMMddHHmmss")>= reportTime)
        {
            // The end bound is inclusive too; together with processStartTime this accepts
            // reportTime in [start, end], and a missing bound on either side leaves that side
            // open.
            endTimeAccord = true;
        }
        if (!endTimeAccord)
        {
            LOGGER.info("processEndTime", "EndTime is not accord.reportTime:" + reportTime);
        }
        return endTimeAccord;
    }
    
    /**
     * 
     * 处理开始告警优先级: startPriority <= alarmPriority，如果为空或为"0"，返回true
     * 
     */
    private boolean processStartPriority(String subStartPriority, String alarmPriority)
    {
        boolean startPriorityAccord = false;
        if (StringUtils.isEmpty(subStartPriority))
        {
            startPriorityAccord = true;
        }
        else if ("0".equals(subStartPriority))
        {
            startPriorityAccord = true;
        }
        else if (Integer.parseInt(subStartPriority) <= Integer.parseInt(alarmPriority))
        {
            // Both sides are parsed as decimal ints, so non-numeric text throws
            // NumberFormatException from Integer.parseInt. Example: start "3" with alarm "5" gives
            // 3 <= 5 and passes; alarm "2" fails and is logged.
            startPriorityAccord = true;
        }
        if (!startPriorityAccord)
        {
            LOGGER.info("processStartPriority", "alarmPriority is not accord.alarmPriority:" + alarmPriority);
        }
        return startPriorityAccord;
    }
    
    /**
     * 
     * 处理结束告警优先级： endPriority >= alarmPriority，如果为空或为"0"，返回true
     * 
     */
    private boolean processEndPriority(String subEndPriority, String alarmPriority)
    {
        boolean endPriorityAccord = false;
        if (StringUtils.isEmpty(subEndPriority))
        {
            endPriorityAccord = true;
        }
        else if ("0".equals(subEndPriority))
        {
            endPriorityAccord = true;
        }
        else if (Integer.parseInt(subEndPriority) >= Integer.parseInt(alarmPriority))
        {
            // Example: end "4" with alarm "5" gives 4 >= 5, false. Unlike the other checks, a
            // rejection here writes no log line. Combined with the start priority, the accepted
            // range is [start, end] inclusive.
            endPriorityAccord = true;
        }
        return endPriorityAccord;
    }
    
    public String getAlarmMethod()
    {
        return alarmMethod;
    }
    
    public void setAlarmMethod(String alarmMethod)
    {
        this.alarmMethod = alarmMethod;
    }
    
    /**
     * Formatting is delegated to the toString helper inherited from SuperBean, which receives this
     * instance.
     */
    @Override
    public String toString()
    {
        return super.toString(this);
    }
    
    public String getLocalDevCode()
    {
        return localDevCode;
    }
    
    public void setLocalDevCode(String localDevCode)
    {
        this.localDevCode = localDevCode;
    }
    
    public int getDirect()
    {
        return direct;
    }
    
    public void setDirect(int direct)
    {
        this.direct = direct;
    }
    
    public String getStartAlarmPriority()
    {
        return startAlarmPriority;
    }
    
    public void setStartAlarmPriority(String startAlarmPriority)
    {
        this.startAlarmPriority = startAlarmPriority;
    }
    
    public String getEndAlarmPriority()
    {
        return endAlarmPriority;
    }
    
    public void setEndAlarmPriority(String endAlarmPriority)
    {
        this.endAlarmPriority = endAlarmPriority;
    }
    
    public String getStartAlarmTime()
    {
        return startAlarmTime;
    }
    
    public void setStartAlarmTime(String startAlarmTime)
    {
        this.startAlarmTime = startAlarmTime;
    }
    
    public String getEndAlarmTime()
    {
        return endAlarmTime;
    }
    
    public void setEndAlarmTime(String endAlarmTime)
    {
        this.endAlarmTime = endAlarmTime;
    }
    
    /**
     * Read by buildEventSubscribeInfoXml together with deviceID to compose the LocalDevCode text.
     */
    public int getDoaminId()
    {
        return doaminId;
    }
    
    public void setDoaminId(int doaminId)
    {
        this.doaminId = doaminId;
    }
    
    public String getExtdomainCode()
    {
        return extdomainCode;
    }
    
    public void setExtdomainCode(String extdomainCode)
    {
        this.extdomainCode = extdomainCode;
    }
    
    public String getResType()
    {
        return resType;
    }
    
    public void setResType(String resType)
    {
        this.resType = resType;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getDeviceID()
    {
        return deviceID;
    }
    
    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }
    
    public boolean isSendSuccess()
    {
        return sendSuccess;
    }
    
    public void setSendSuccess(boolean sendSuccess)
    {
        this.sendSuccess = sendSuccess;
    }
    
    public int getRequestSize()
    {
        return requestSize;
    }
    
    public void setRequestSize(int requestSize)
    {
        this.requestSize = requestSize;
    }
    
    /**
     * 构造SIP Xml消息
     * 
     * @return 返回请求xml
     */
    public String getSipXml()
    {
        // The message sequence inherited from SuperBean goes into the skeleton, and the child
        // elements below are appended to its root in the order DeviceID, priorities, method, start
        // time, end time.
        Document document = MessageUtil.constructSipXmlSchema("Query", "Alarm", this.getMsgSeq());
        Element rootElement = document.getRootElement();
        rootElement.addElement("DeviceID").setText(StringUtil.processNullStrToEmpty(this.getDeviceID()));
        rootElement.addElement("StartAlarmPriority").setText(StringUtil.processNullStrToEmpty(this.getStartAlarmPriority()));
        rootElement.addElement("EndAlarmPriority").setText(StringUtil.processNullStrToEmpty(this.getEndAlarmPriority()));
        rootElement.addElement("AlarmMethod").setText(StringUtil.processNullStrToEmpty(this.getAlarmMethod()));
        String startAlarmTimeE = this.getStartAlarmTime();
        String endAlarmTimeE = this.getEndAlarmTime();
        // Only non-empty times are converted, from yyyyMMddHHmmss to yyyy-MM-dd'T'HH:mm:ss, so a
        // digit string YYYYMMDDhhmmss becomes YYYY-MM-DDThh:mm:ss; null or empty values skip
        // conversion and become empty text below.
        if (!StringUtils.isEmpty(startAlarmTimeE))
        {
            startAlarmTimeE = DateUtils.dateTimeFormateConvert(startAlarmTimeE,
                    "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
        }
        if (!StringUtils.isEmpty(endAlarmTimeE))
        {
            endAlarmTimeE = DateUtils.dateTimeFormateConvert(endAlarmTimeE,
                    "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
        }
    
        rootElement.addElement("StartAlarmTime").setText(StringUtil.processNullStrToEmpty(startAlarmTimeE));
        rootElement.addElement("EndAlarmTime").setText(StringUtil.processNullStrToEmpty(endAlarmTimeE));
        // The whole document, including the skeleton built by MessageUtil, is serialized as one
        // XML string.
        return document.asXML();
    }
}
