/*
 * Holds an alarm notification and turns it into a Notify/Alarm XML body with getSipXml. Callers
 * fill the fields and the inherited message sequence first, then call getSipXml, which reads them
 * when it runs. alarmType and exDomainCode are carried on the bean but are never written into the
 * XML, so the receiver does not see them in the body.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.msgtransfer.model.superbean.SuperBean;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 报警事件通知 (Notify/Alarm), sent to and received from external domains.
 */
public class EventNotifyReqBean extends SuperBean
{
    /**
     * 报警设备编码
     */
    private String eventDevId;

    /**
     * 外域编码
     */
    private String exDomainCode;

    private String alarmPriority;

    private String alarmMethod;

    /**
     * Held as yyyyMMddHHmmss.
     */
    private String alarmTime;

    /**
     * Kept on the bean only; getSipXml does not write it.
     */
    private String alarmType;

    private String alarmDescription;

    /**
     * Builds the Notify/Alarm document numbered with getMsgSeq(). Children are added in the order
     * DeviceID, AlarmPriority, AlarmMethod, AlarmTime and, when not empty, AlarmDescription.
     */
    public String getSipXml()
    {
        // The root element and the sequence come from the shared schema builder, so this method
        // only appends the alarm children to that root.
        Document doc = MessageUtil.constructSipXmlSchema("Notify", "Alarm", getMsgSeq());

        Element root = doc.getRootElement();
        root.addElement("DeviceID").setText(getEventDevId());
        root.addElement("AlarmPriority").setText(getAlarmPriority());
        // The priority and method are written as stored, without any mapping; alarmTime, by
        // contrast, is converted on the next line.
        root.addElement("AlarmMethod").setText(getAlarmMethod());
        // alarmTime is held as yyyyMMddHHmmss and sent as yyyy-MM-dd'T'HH:mm:ss.
        root.addElement("AlarmTime").setText(
                DateUtils.dateTimeFormateConvert(getAlarmTime(), "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss"));
        // AlarmDescription is optional: both null and "" leave the element out, rather than
        // sending an empty one.
        if (StringUtils.isNotEmpty(getAlarmDescription()))
        {
            root.addElement("AlarmDescription").setText(getAlarmDescription());
        }
        // Serialises the whole document, so any change to the element order above changes the body
        // that is sent.
        return doc.asXML();
    }

    public String getEventDevId()
    {
        return eventDevId;
    }

    public void setEventDevId(String eventDevId)
    {
        this.eventDevId = eventDevId;
    }

    public String getExDomainCode()
    {
        return exDomainCode;
    }

    /**
     * Not used by getSipXml.
     */
    public void setExDomainCode(String exDomainCode)
    {
        this.exDomainCode = exDomainCode;
    }

    public String getAlarmPriority()
    {
        return alarmPriority;
    }

    public void setAlarmPriority(String alarmPriority)
    {
        this.alarmPriority = alarmPriority;
    }

    public String getAlarmMethod()
    {
        return alarmMethod;
    }

    public void setAlarmMethod(String alarmMethod)
    {
        this.alarmMethod = alarmMethod;
    }

    public String getAlarmTime()
    {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime)
    {
        this.alarmTime = alarmTime;
    }

    public String getAlarmType()
    {
        return alarmType;
    }

    public void setAlarmType(String alarmType)
    {
        this.alarmType = alarmType;
    }

    public String getAlarmDescription()
    {
        return alarmDescription;
    }

    public void setAlarmDescription(String alarmDescription)
    {
        this.alarmDescription = alarmDescription;
    }

    @Override
    public String toString()
    {
        return super.toString(this);
    }
}
