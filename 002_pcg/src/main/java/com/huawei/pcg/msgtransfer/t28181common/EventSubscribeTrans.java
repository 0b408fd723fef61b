/*
 * Handles alarm event subscriptions in both directions using EventSubBean. For outbound requests,
 * the SIP XML already held in the bean is returned unchanged, and responses come from the
 * superclass helper with command type Alarm. An inbound subscribe message is parsed into a bean
 * with device, priority range, alarm method, time window, a fixed direction and a derived resource
 * type. Any handled failure yields null, and commonErrorResp returns null.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.dao.bean.EventSubBean;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 报警事件订阅
 *
 */
public class EventSubscribeTrans extends MsgTransSuperClass
{
    @Override
    public String commonErrorResp(Object object) {
    	return null;
    }
	/**
     * LDAP的http请求处理构造sip消息函数逻辑
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        EventSubBean httpEventSubscribeReqBean = (EventSubBean) object;
        return httpEventSubscribeReqBean.getSipXml();
    }
    
    @Override
    public String executeHttpToSipResp(Object object)
    {
        return buildCommonRspBean(object, "Alarm");
    }
    
    /**
     * ldap发送sip的转换，req解析
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        // The bean is created first and replaced by null in every catch, so no partially filled
        // subscription is ever returned.
        EventSubBean sipEventSubscribeReqBean = new EventSubBean();
        try
        {
            // 获得Document对象
            Document document = SecurityDocumentHelper.parseText(sipData);
            // 获得根节点
            Element eventSubscribeReqRootElement = document.getRootElement();
            // DeviceID
            Element deviceIdElement = eventSubscribeReqRootElement.element("DeviceID");
            // DeviceID, CmdType, SN, both priorities, AlarmMethod and both times are read without
            // null checks. A missing element throws NullPointerException and a non-numeric SN
            // throws NumberFormatException, and both end in null.
            String deviceId = deviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID",
                    deviceId,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            // 设置MessageBean属性
            sipEventSubscribeReqBean.setMsgType(eventSubscribeReqRootElement.element("CmdType")
                    .getTextTrim());
            sipEventSubscribeReqBean.setMsgSeq(Integer.parseInt(eventSubscribeReqRootElement.element("SN")
                    .getTextTrim()));
            sipEventSubscribeReqBean.setDeviceID(deviceId);
            // StartAlarmPriority
            String startAlarmPriority = eventSubscribeReqRootElement.element("StartAlarmPriority")
                    .getTextTrim();
            // The start and end priorities are each checked against 0|1|2|3|4 on their own. Their
            // relative order is not compared.
            CommonMethod.checkSipParam("StartAlarmPriority",
                    startAlarmPriority,
                    true,
                    "0|1|2|3|4");
            // EndAlarmPriority
            String endAlarmPriority = eventSubscribeReqRootElement.element("EndAlarmPriority")
                    .getTextTrim();
            CommonMethod.checkSipParam("EndAlarmPriority",
                    endAlarmPriority,
                    true,
                    "0|1|2|3|4");
            // AlarmMethod
            String alarmMethod = eventSubscribeReqRootElement.element("AlarmMethod")
                    .getTextTrim();
            // AlarmMethod is checked against a pattern of the digits 0 to 7 and stored exactly as
            // received. The notify parser, by contrast, maps the method to a named constant.
            CommonMethod.checkSipParam("AlarmMethod",
                    alarmMethod,
                    true,
                    "[0-7]*");
            // StartAlarmTime
            String startAlarmTime = eventSubscribeReqRootElement.element("StartAlarmTime")
                    .getTextTrim();
            // EndAlarmTime
            String endAlarmTime = eventSubscribeReqRootElement.element("EndAlarmTime")
                    .getTextTrim();
            // 将startAlarmTime,endAlarmTime转化成yyyyMMddHHmmss格式的字符串
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Both times are parsed only as a layout check, and the resulting Dates are discarded.
            // A ParseException from either one makes the method return null.
            dateFormat.parse(startAlarmTime);
            dateFormat.parse(endAlarmTime);
            // Both bounds are stored in yyyyMMddHHmmss form. The start time is not checked to come
            // before the end time.
            sipEventSubscribeReqBean.setStartAlarmTime(DateUtils.dateTimeFormateConvert(startAlarmTime,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyyMMddHHmmss"));
            sipEventSubscribeReqBean.setEndAlarmTime(DateUtils.dateTimeFormateConvert(endAlarmTime,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyyMMddHHmmss"));
            
            sipEventSubscribeReqBean.setStartAlarmPriority(startAlarmPriority);
            sipEventSubscribeReqBean.setEndAlarmPriority(endAlarmPriority);
            sipEventSubscribeReqBean.setAlarmMethod(alarmMethod);
            // Every subscription parsed here gets direction 2. The resource type comes from
            // TransUtil and is stored without the 00–03 check that the device-status parser
            // applies.
            sipEventSubscribeReqBean.setDirect(2);
            String resourceType = TransUtil.getResourceType(deviceId);
            sipEventSubscribeReqBean.setResType(resourceType);
        }
        catch (DocumentException docEx)
        {
            sipEventSubscribeReqBean = null;
        }
        catch (ParseException parseEx)
        {
            sipEventSubscribeReqBean = null;
        }
        catch (EIVSException eivsEx)
        {
            sipEventSubscribeReqBean = null;
        }
        catch (NumberFormatException numEx)
        {
            sipEventSubscribeReqBean = null;
        }
        catch (NullPointerException npEx)
        {
            sipEventSubscribeReqBean = null;
        }
        return sipEventSubscribeReqBean;
    }
}
