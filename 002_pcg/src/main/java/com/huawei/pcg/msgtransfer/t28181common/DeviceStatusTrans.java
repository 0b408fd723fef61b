/*
 * Converts device-status queries between HTTP beans and SIP XML bodies whose command type is
 * DeviceStatus, in four directions. An HTTP request becomes a Query, and an HTTP response bean
 * becomes a Response. An incoming SIP Query is parsed into a CatalogReqBean, and an incoming SIP
 * Response into a DeviceStatusRspBean. On the bean side, result code "0" corresponds to Result OK
 * in the XML. The two parsers validate fields with CommonMethod.checkSipParam and return null
 * instead of throwing when parsing or validation fails. commonErrorResp builds the ERROR reply for
 * a request that was already parsed into a CatalogReqBean.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.DutyType;
import com.huawei.pcg.common.constants.OnlineType;
import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceStatusRspBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 设备状态查询消息转换
 *
 */
public class DeviceStatusTrans implements MsgTransProcessor
{
    /**
     * NSS发起设备状态查询
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        // The query reuses CatalogReqBean and reads only two of its fields. Its message sequence
        // becomes the SN and its resource code becomes the DeviceID of a Query document.
        CatalogReqBean gDeviceStatusRequestBean = (CatalogReqBean) object;
        Document document = MessageUtil.constructSipXmlSchema("Query",
                "DeviceStatus",
                gDeviceStatusRequestBean.getMsgSeq());
        Element rootElement = document.getRootElement();
        rootElement.addElement("DeviceID").setText(
                gDeviceStatusRequestBean.getResourceCode());
        return document.asXML();
    }
    
    /**
     * NSS回应设备状态查询
     */
    @Override
    public String executeHttpToSipResp(Object object)
    {
        DeviceStatusRspBean gHttpDeviceStatusRespBean = (DeviceStatusRspBean) object;
        Document deviceStatusDocument = MessageUtil.constructSipXmlSchema("Response",
                "DeviceStatus",
                gHttpDeviceStatusRespBean.getMsgSeq());
        Element newRootElement = deviceStatusDocument.getRootElement();
        newRootElement.addElement("DeviceID").setText(
                gHttpDeviceStatusRespBean.getResourceCode());
        // Result is added right after DeviceID. Online, Status and the optional Alarmstatus block
        // are appended after it only on success, so the element order follows this call order.
        Element result = newRootElement.addElement("Result");
        String rspResultCode = gHttpDeviceStatusRespBean.getResultCode();
        
        // Only a result code of exactly "0" yields Result OK with Online and Status. Any other
        // code, including null, yields just DeviceID and Result ERROR.
        if ("0".equals(rspResultCode))
        {
            result.setText(ResultType.OK.toString());
            Element onlineElement = newRootElement.addElement("Online");
            Element statusElement = newRootElement.addElement("Status");
            String gOnline = gHttpDeviceStatusRespBean.getOnline();
            String status = gHttpDeviceStatusRespBean.getStatus();
            String dutyStatus = gHttpDeviceStatusRespBean.getDutyStatus();
            // Online and Status are both compared with the value StatusType maps to ON. A match
            // gives ONLINE or OK; anything else, including null, gives OFFLINE or ERROR. For
            // example, a status equal to that ON value writes Status OK, and an empty status
            // writes ERROR.
            gOnline = (StatusType.getValueByName(StatusType.ON.toString())).equals(gOnline) ? OnlineType.ONLINE.toString()
                    : OnlineType.OFFLINE.toString();
            onlineElement.setText(gOnline);
            status = (StatusType.getValueByName(StatusType.ON.toString())).equals(status) ? ResultType.OK.toString()
                    : ResultType.ERROR.toString();
            statusElement.setText(status);
            
            // Only resource type "02" gets an Alarmstatus block. Its Num is fixed at "1", and its
            // single Item repeats the resource code as DeviceID. The duty status goes through the
            // same ON test and maps to ONDUTY or OFFDUTY.
            if ("02".equals(gHttpDeviceStatusRespBean.getResourceType()))
            {
                Element alarmStatusElement = newRootElement.addElement("Alarmstatus");
                alarmStatusElement.addAttribute("Num", "1");
                Element itemElement = alarmStatusElement.addElement("Item");
                itemElement.addElement("DeviceID").setText(gHttpDeviceStatusRespBean.getResourceCode());
                dutyStatus = (StatusType.getValueByName(StatusType.ON.toString())).equals(dutyStatus) ? DutyType.ONDUTY.toString()
                        : DutyType.OFFDUTY.toString();
                itemElement.addElement("DutyStatus").setText(dutyStatus);
            }
        }
        else
        {
            result.setText(ResultType.ERROR.toString());
        }
        return deviceStatusDocument.asXML();
    }
    
    @Override
    public boolean isResponseMsg(String srcData)
    {
        // A message counts as a response only when it contains both the opening and closing
        // Response tags, checked by plain substring search without parsing. Null returns false.
        return (null != srcData) && srcData.contains("<Response>") && srcData.contains("</Response>");
    }
    
    /**
     * LDAP发起的设备状态查询SIP解析
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        CatalogReqBean gSipDeviceStatusReqBean;
        try
        {
            // 创建Doument
            Document document = SecurityDocumentHelper.parseText(sipData);
            // 获得XML文档根节点
            Element catalogReqRootElement = document.getRootElement();
            // CmdType
            Element cmdTypeElement = catalogReqRootElement.element("CmdType");
            // SN
            Element snElement = catalogReqRootElement.element("SN");
            // DeviceId
            Element deviceIdElement = catalogReqRootElement.element("DeviceID");
            // A missing DeviceID element becomes null here, so the mandatory DeviceID check
            // receives null instead of the lookup throwing.
            String deviceId = null == deviceIdElement ? null : deviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID",
                    deviceId,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            // 构造设备状态查询Bean
            gSipDeviceStatusReqBean = new CatalogReqBean();
            gSipDeviceStatusReqBean.setMsgType(cmdTypeElement.getTextTrim());
            // The SN text is parsed as an int into the message sequence. commonErrorResp later
            // writes that same sequence back as the SN of the error reply.
            gSipDeviceStatusReqBean.setMsgSeq(Integer.parseInt(snElement.getTextTrim()));
            gSipDeviceStatusReqBean.setResourceCode(deviceIdElement.getTextTrim());
            // The resource type is derived from the device ID by TransUtil and then checked, as
            // mandatory, against 00|01|02|03 before it is stored.
            String resourceType = TransUtil.getResourceType(deviceId);
            CommonMethod.checkSipParam("ResourceType",
                    resourceType,
                    true,
                    "00|01|02|03");
            gSipDeviceStatusReqBean.setResourceType(resourceType);
        }
        catch (DocumentException docEx)
        {
            // Unparseable XML and a failed parameter check both end with null being returned
            // instead of a bean. Callers must treat null as a malformed request.
            gSipDeviceStatusReqBean = null;
        }
        catch (EIVSException eivsEx)
        {
            gSipDeviceStatusReqBean = null;
        }
        return gSipDeviceStatusReqBean;
    }
    
    /**
     * NSS回应NMS设备状态查询SIP解析
     */
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        DeviceStatusRspBean gSipDeviceStatusRespBean;
        
        try
        {
            // 创建Document
            Document document = SecurityDocumentHelper.parseText(sipData);
            // 获得XML文档根节点
            Element catalogRspRootElement = document.getRootElement();
            // CmdType
            Element cmdTypeElement = catalogRspRootElement.element("CmdType");
            // SN
            Element snElement = catalogRspRootElement.element("SN");
            // DeviceID
            String deviceId = catalogRspRootElement.element("DeviceID").getTextTrim();
            // Result
            String result = catalogRspRootElement.element("Result").getTextTrim();
            // Result and DeviceID are validated before the bean is created, so a failed check
            // never leaves a partly filled bean behind.
            CommonMethod.checkSipParam("Result",
                    result,
                    true,
                    "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID",
                    deviceId,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            // 构造gSipDeviceStatusRespBean
            gSipDeviceStatusRespBean = new DeviceStatusRspBean();
            gSipDeviceStatusRespBean.setMsgType(cmdTypeElement.getTextTrim());
            gSipDeviceStatusRespBean.setMsgSeq(Integer.parseInt(snElement.getTextTrim()));
            gSipDeviceStatusRespBean.setResourceCode(deviceId);
            // Result OK sets result code "0" and goes on to read Online and Status. Any other
            // Result sets "1" and leaves online, status and duty status unset.
            if (ResultType.OK.toString().equals(result))
            {
                String resourceType = TransUtil.getResourceType(deviceId);
                gSipDeviceStatusRespBean.setResultCode("0");
                // 获取online的值
                String online = catalogRspRootElement.element("Online").getTextTrim();
                // 获取status的值
                String status = catalogRspRootElement.element("Status").getTextTrim();
                
                // 工作状态,默认值为在岗
                String dutyStatus = "ONDUTY";
                CommonMethod.checkSipParam("Online",
                        online,
                        true,
                        "ONLINE|OFFLINE");
                // The Online text is checked against ONLINE|OFFLINE and then replaced by the value
                // OnlineType stores for that name.
                online = OnlineType.ONLINE.toString().equals(online) ? OnlineType.getOnlineValueByName(OnlineType.ONLINE.toString())
                        : OnlineType.getOnlineValueByName(OnlineType.OFFLINE.toString());
                CommonMethod.checkSipParam("Status",
                        status,
                        true,
                        "OK|ERROR");
                // Status uses the opposite sense from the result code: OK becomes "1" and ERROR
                // becomes "0". For example, Result OK with Status ERROR gives result code "0" and
                // status "0".
                status = ResultType.OK.toString().equals(status) ? "1" : "0";
                
                // 赋值
                gSipDeviceStatusRespBean.setOnline(online);
                gSipDeviceStatusRespBean.setStatus(status);
                
                // 获取设备状态-工作状态
                if ("02".equals(resourceType))
                {
                    // For resource type "02", the duty status is the DutyStatus text of the first
                    // Item under Alarmstatus. Without Alarmstatus or without any Item, the default
                    // ONDUTY is kept. If that Item has no DutyStatus child, elementText returns
                    // null and null is stored.
                    Element alarmStatusElement = catalogRspRootElement.element("Alarmstatus");
                    if (null != alarmStatusElement && !alarmStatusElement.elements("Item").isEmpty())
                    {
                        Element itemElement = alarmStatusElement.elements("Item").get(0);
                        dutyStatus = itemElement.elementText("DutyStatus");
                    }
                    gSipDeviceStatusRespBean.setDutyStatus(dutyStatus);
                }
            }
            else
            {
                gSipDeviceStatusRespBean.setResultCode("1");
            }
        }
        catch (EIVSException eivsEx)
        {
            gSipDeviceStatusRespBean = null;
        }
        catch (DocumentException docEx)
        {
            gSipDeviceStatusRespBean = null;
        }
        return gSipDeviceStatusRespBean;
    }

	@Override
	public String commonErrorResp(Object object) {
		// The error reply reuses the SN and DeviceID of the parsed request bean and holds only
		// Result ERROR, with no Online or Status elements.
		CatalogReqBean gSipDeviceStatusReqBean = (CatalogReqBean) object;
		Document document = MessageUtil.constructSipXmlSchema("Response",
                "DeviceStatus",
                gSipDeviceStatusReqBean.getMsgSeq());
        document.getRootElement().addElement("DeviceID")
                .setText(gSipDeviceStatusReqBean.getResourceCode());
        Element result = document.getRootElement().addElement("Result");
        result.setText(ResultType.ERROR.toString());

        return document.asXML();
	}
}
