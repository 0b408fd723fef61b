/*
 * Converts an alarm notification between its SIP XML body and this bean. parseSipXml reads an
 * incoming body and checks the device ID, priority, method, coordinates and time. It stores the
 * time in compact yyyyMMddHHmmss form and picks an alarm type from the method. buildSipXml writes
 * a Notify/Alarm body from the stored fields and turns the time back into yyyy-MM-dd'T'HH:mm:ss,
 * so a time set directly must also be in the compact form. The built body carries no coordinates,
 * alarmType, cmdType or externDomainCode.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.model.BaseBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 告警通知消息body中内容实体
 * 
 */
public class SipAlarmReqBean extends BaseBean
{
    private String cmdType;

    /**
     * 消息序列号
     */
    private int sn;

    /**
     * 设备（编码）
     */
    private String deviceId;

    private String alarmPriority;

    private String alarmTime;

    private String alarmMethod;

    private double longitude;

    private double latitude;

    private String alarmType;

    /**
     * 外域域编号
     */
    private String externDomainCode;

    public String buildSipXml()
    {
        // The schema helper receives the current sn, so setSn must run before this call. The
        // elements are then appended in the fixed order DeviceID, AlarmPriority, AlarmMethod,
        // AlarmTime.
        Document doc = MessageUtil.constructSipXmlSchema("Notify", "Alarm", getSn());

        Element root = doc.getRootElement();

        Element deviceID = root.addElement("DeviceID");
        deviceID.setText(getDeviceId());

        Element alarmPriority = root.addElement("AlarmPriority");
        alarmPriority.setText(getAlarmPriority());
        
        Element alarmMethod = root.addElement("AlarmMethod"); 
        alarmMethod.setText(getAlarmMethod());

        Element alarmTime = root.addElement("AlarmTime");
        String alarmTimeE = getAlarmTime();
        alarmTimeE = DateUtils.dateTimeFormateConvert(alarmTimeE, "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss");
        
        alarmTime.setText(alarmTimeE);

        return doc.asXML();
    }

    /**
     * 解析告警消息体
     * 
     * @param xmlStr
     * @throws DocumentException
     */
    public void parseSipXml(String xmlStr) throws DocumentException, EIVSException, ParseException
    {
        // 解析XML
        String str = xmlStr;
        
        // CmdType, SN, DeviceID, AlarmPriority, AlarmMethod and AlarmTime are required. dom4j's
        // element() returns null for an absent child, so a missing one throws
        // NullPointerException, and a non-numeric SN throws NumberFormatException. Fields are set
        // as each value passes, so a failure part-way leaves the earlier fields filled.
        Document doc = SecurityDocumentHelper.parseText(str);
        Element alarmRoot = doc.getRootElement();
        setCmdType(alarmRoot.element("CmdType").getTextTrim());
        setSn(Integer.parseInt(alarmRoot.element("SN").getTextTrim()));

        String deviceId = alarmRoot.element("DeviceID").getTextTrim();
        // Each value goes through checkSipParam with its own pattern before its setter runs, so if
        // the check throws, that value is never stored.
        CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
        setDeviceId(deviceId);

        String alarmPriority = alarmRoot.element("AlarmPriority").getTextTrim();
        CommonMethod.checkSipParam("AlarmPriority", alarmPriority, true, "0|1|2|3|4");
        setAlarmPriority(alarmPriority);

        String alarmMethod = alarmRoot.element("AlarmMethod").getTextTrim();
        CommonMethod.checkSipParam("AlarmMethod", alarmMethod, true, "[0-7]*");
        setAlarmMethod(alarmMethod);

        // 经、纬度只做校验
        Element xElement = alarmRoot.element("Longitude");
        Element yElement = alarmRoot.element("Latitude");
        // Absent or empty coordinates are skipped. Text that is not a number makes parseDouble
        // throw NumberFormatException, which is not among the declared exceptions.
        if (null != xElement)
        {
            String x = xElement.getTextTrim();
            if (StringUtils.isNotEmpty(x))
            {
                Double xValue = Double.parseDouble(x);
                CommonMethod.checkLongitude(xValue);
            }
        }
        if (null != yElement)
        {
            String y = yElement.getTextTrim();
            if (StringUtils.isNotEmpty(y))
            {
                Double yValue = Double.parseDouble(y);
                CommonMethod.checkLatitude(yValue);
            }
        }

        // 告警时间
        String alarmTime = alarmRoot.element("AlarmTime").getTextTrim();
        
        // 校验时间格式，格式不符时抛出ParseException
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // SimpleDateFormat is lenient by default, and parse(String) ignores text after a match.
        // Out-of-range parts therefore roll over instead of failing, and extra characters after
        // the seconds still pass; only text that cannot be read as the pattern from its start
        // throws.
        sdf.parse(alarmTime);
        this.setAlarmTime(DateUtils.dateTimeFormateConvert(alarmTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss"));

        // Only methods "2" and "5" map to an alarm type. Any other method leaves alarmType
        // unchanged, which is null on a fresh bean.
        if (alarmMethod.equals("2"))
        {
            this.setAlarmType("ALARM_TYPE_DI");
        }
        else if (alarmMethod.equals("5"))
        {
            this.setAlarmType("ALARM_VIDEO_G");
        }
    }

    public String getCmdType()
    {
        return cmdType;
    }

    public void setCmdType(String cmdType)
    {
        this.cmdType = cmdType;
    }

    public int getSn()
    {
        return sn;
    }

    public void setSn(int sn)
    {
        this.sn = sn;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getAlarmPriority()
    {
        return alarmPriority;
    }

    public void setAlarmPriority(String alarmPriority)
    {
        this.alarmPriority = alarmPriority;
    }

    public String getAlarmTime()
    {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime)
    {
        this.alarmTime = alarmTime;
    }

    public String getAlarmMethod()
    {
        return alarmMethod;
    }

    public void setAlarmMethod(String alarmMethod)
    {
        this.alarmMethod = alarmMethod;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public String getAlarmType()
    {
        return alarmType;
    }

    public void setAlarmType(String alarmType)
    {
        this.alarmType = alarmType;
    }

    public String getExternDomainCode()
    {
        return externDomainCode;
    }

    public void setExternDomainCode(String externDomainCode)
    {
        this.externDomainCode = externDomainCode;
    }

}
