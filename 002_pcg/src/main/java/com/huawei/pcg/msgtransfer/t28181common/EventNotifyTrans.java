/*
 * Converts alarm event notifications between SIP XML and EventNotifyReqBean. For outbound
 * requests, the SIP XML already held in the bean is passed through unchanged. Responses are built
 * by the superclass helper with command type Alarm. Inbound SIP notifications are parsed,
 * validated and normalized into a bean, and any handled failure gives null. commonErrorResp
 * returns null, so this class supplies no error reply.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.EventNotifyReqBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 报警事件通知类（设备上报给平台）
 *
 */
public class EventNotifyTrans extends MsgTransSuperClass
{
    @Override
    public String commonErrorResp(Object object) {
    	return null;
    }

	/**
     * 根据http的请求bean，得到sip的请求bean
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        EventNotifyReqBean httpEventNotifyReqBean = (EventNotifyReqBean) object;
        return httpEventNotifyReqBean.getSipXml();
    }
    
    @Override
    public String executeHttpToSipResp(Object object)
    {
        return buildCommonRspBean(object, "Alarm");
    }
    
    /**
     * 解析T28181报警事件通知
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        // The bean is created before parsing and set to null in every catch. Callers therefore get
        // either a fully filled bean or null.
        EventNotifyReqBean sipEventNotifyReqBean = new EventNotifyReqBean();
        
        try
        {
            // 获得Document对象
            Document document = SecurityDocumentHelper.parseText(sipData);
            // 获得根节点
            Element eventNotifyReqRootElement = document.getRootElement();
            // 获取DeviceID
            Element deviceIdElement = eventNotifyReqRootElement.element("DeviceID");
            // DeviceID, CmdType, SN, AlarmPriority, AlarmMethod and AlarmTime are read without
            // null checks. A missing one throws NullPointerException, which the catch turns into
            // null, and a non-numeric SN does the same through NumberFormatException.
            String deviceId = deviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID",
                    deviceId,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            
            // 设置MessageBean属性
            sipEventNotifyReqBean.setMsgType(eventNotifyReqRootElement.element("CmdType")
                    .getTextTrim());
            sipEventNotifyReqBean.setMsgSeq(Integer.parseInt(eventNotifyReqRootElement.element("SN")
                    .getTextTrim()));
            sipEventNotifyReqBean.setEventDevId(deviceId);
            // AlarmPriority
            String alarmPriority = eventNotifyReqRootElement.element("AlarmPriority")
                    .getTextTrim();
            // The priority is checked against 0|1|2|3|4 and the method against 2|5. Only methods 2
            // and 5 have a mapping further down.
            CommonMethod.checkSipParam("AlarmPriority",
                    alarmPriority,
                    true,
                    "0|1|2|3|4");
            // AlarmMethod
            String alarmMethod = eventNotifyReqRootElement.element("AlarmMethod")
                    .getTextTrim();
            CommonMethod.checkSipParam("AlarmMethod",
                    alarmMethod,
                    true,
                    "2|5");
            // AlarmTime
            String alarmTime = eventNotifyReqRootElement.element("AlarmTime").getTextTrim();
            // AlarmDescription optional
            Element alarmDescriptionElement = eventNotifyReqRootElement.element("AlarmDescription");
            // AlarmDescription is the only optional element. When it is absent, the description is
            // left unset rather than failing the parse.
            if (null != alarmDescriptionElement)
            {
                String alarmDescription = alarmDescriptionElement.getTextTrim();
                sipEventNotifyReqBean.setAlarmDescription(alarmDescription);
            }
            sipEventNotifyReqBean.setAlarmPriority(alarmPriority);
            // 将alarmTime转化成yyyyMMddHHmmss格式的字符串
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The parsed Date is discarded. The call exists only so that a time not in the
            // yyyy-MM-dd'T'HH:mm:ss layout throws ParseException before conversion.
            dateFormat.parse(alarmTime);
            // The time is rewritten into the compact fourteen-digit yyyyMMddHHmmss form, with the
            // dashes, colons and the T separator removed.
            sipEventNotifyReqBean.setAlarmTime(DateUtils.dateTimeFormateConvert(alarmTime,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyyMMddHHmmss"));
            
            // 报警方式为设备报警
            if ("2".equals(alarmMethod))
            {
                // Method 2 maps to ALARM_DEVICE_G with type ALARM_TYPE_DI_ON, and method 5 to
                // ALARM_VIDEO_G with ALARM_VIDEO_G_ON. The raw numeric method is not stored. If
                // neither branch matches, method and type stay unset.
                sipEventNotifyReqBean.setAlarmMethod("ALARM_DEVICE_G");
                sipEventNotifyReqBean.setAlarmType("ALARM_TYPE_DI_ON");
            }
            
            // 报警方式为视频报警
            else if ("5".equals(alarmMethod))
            {
                sipEventNotifyReqBean.setAlarmMethod("ALARM_VIDEO_G");
                sipEventNotifyReqBean.setAlarmType("ALARM_VIDEO_G_ON");
            }
        }
        catch (DocumentException docEx)
        {
            sipEventNotifyReqBean = null;
        }
        catch (EIVSException eivsEx)
        {
            sipEventNotifyReqBean = null;
        }
        catch (ParseException parseEx)
        {
            sipEventNotifyReqBean = null;
        }
        catch (NumberFormatException numEx)
        {
            sipEventNotifyReqBean = null;
        }
        catch (NullPointerException npEx)
        {
            sipEventNotifyReqBean = null;
        }
        return sipEventNotifyReqBean;
    }
}
