/*
 * Converts device status messages between HTTP beans and SIP XML. Outgoing queries carry the
 * resource code and type. Incoming SIP responses are parsed, validated and mapped into a
 * DeviceStatusRspBean, and HTTP response beans are rendered back into SIP Response XML. Both
 * directions translate the texts ONLINE/OFFLINE and OK/ERROR to and from the bean's codes, and
 * only resource type 02 carries a duty status.
 */
package com.huawei.pcg.msgtransfer.t669;

import com.huawei.pcg.common.constants.DutyType;
import com.huawei.pcg.common.constants.OnlineType;
import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceStatusRspBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 设备状态查询消息转换
 */
public class DeviceStatusTrans extends com.huawei.pcg.msgtransfer.t28181common.DeviceStatusTrans {
    @Override
    public String executeHttpToSipReq(Object objBean) {
        CatalogReqBean deviceStatusRequestBean = (CatalogReqBean) objBean;
        Document doc = MessageUtil.constructSipXmlSchema("Query", "DeviceStatus",
                deviceStatusRequestBean.getMsgSeq());
        doc.getRootElement().addElement("DeviceID").setText(deviceStatusRequestBean.getResourceCode());
        doc.getRootElement().addElement("ResourceType").setText(deviceStatusRequestBean.getResourceType());
        return doc.asXML();
    }


    /**
     * Returns null when the XML does not parse or a checked field fails validation, so callers
     * must treat null as a rejected response.
     */
    @Override
    public Object executeSipRespXmlToBean(String sipXml) {
        DeviceStatusRspBean sipDeviceStatusRespBean = null;
        try {
            // 1.消息转换
            Document sipDoc = SecurityDocumentHelper.parseText(sipXml);
            Element rootElement = sipDoc.getRootElement();

            // 3.参数获取
            Element sipCmdType = rootElement.element("CmdType");
            Element sipSn = rootElement.element("SN");
            String sipDeviceId = rootElement.element("DeviceID").getTextTrim();
            String sipResult = rootElement.element("Result").getTextTrim();
            // Result and DeviceID are validated before the bean is built, so a reply with a bad
            // value yields no bean at all.
            CommonMethod.checkSipParam("Result", sipResult, true, "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID", sipDeviceId, true, "[a-zA-Z0-9-_]{1,32}$");

            // 4.HTTP对象构造
            sipDeviceStatusRespBean = new DeviceStatusRspBean();
            sipDeviceStatusRespBean.setMsgType(sipCmdType.getTextTrim());
            sipDeviceStatusRespBean.setMsgSeq(Integer.parseInt(sipSn.getTextTrim()));
            sipDeviceStatusRespBean.setResourceCode(sipDeviceId);

            // On ERROR only the header fields and result code 1 are filled; Online, Status and
            // DutyStatus are read only when the result is OK.
            if (ResultType.OK.toString().equals(sipResult)) {
                // The resource type is derived from the device ID rather than read from the reply.
                String resourceType = TransUtil.getResourceType(sipDeviceId);

                sipDeviceStatusRespBean.setResultCode("0");
                String sipOnline = rootElement.element("Online").getTextTrim();
                String sipStatus = rootElement.element("Status").getTextTrim();
                Element dutyElement = rootElement.element("DutyStatus");

                CommonMethod.checkSipParam("Online", sipOnline, true, "ONLINE|OFFLINE");
                // Any value other than ONLINE is mapped to the OFFLINE code.
                sipOnline = OnlineType.ONLINE.toString().equals(sipOnline) ? OnlineType
                        .getOnlineValueByName(OnlineType.ONLINE.toString()) : OnlineType
                        .getOnlineValueByName(OnlineType.OFFLINE.toString());

                CommonMethod.checkSipParam("Status", sipStatus, true, "OK|ERROR");
                // Status is reduced to a flag: OK becomes 1 and ERROR becomes 0.
                sipStatus = ResultType.OK.toString().equals(sipStatus) ? "1" : "0";

                sipDeviceStatusRespBean.setOnline(sipOnline);
                sipDeviceStatusRespBean.setStatus(sipStatus);

                // DutyStatus is copied verbatim, without translation, and only for resource type
                // 02.
                if ("02".equals(resourceType)) {
                    String dutyStatus = dutyElement.getTextTrim();
                    sipDeviceStatusRespBean.setDutyStatus(dutyStatus);
                }
            } else {
                sipDeviceStatusRespBean.setResultCode("1");
            }
            return sipDeviceStatusRespBean;
        } catch (DocumentException e) {
            return null;
        } catch (EIVSException eivsEx) {
            return null;
        }
    }

    /**
     * Renders the HTTP response bean as a SIP Response. Result code 0 means success, and any other
     * value, null included, produces Result ERROR with no status fields.
     */
    @Override
    public String executeHttpToSipResp(Object objBean) {
        DeviceStatusRspBean httpDeviceStatusRespBean = (DeviceStatusRspBean) objBean;
        // 1.设置XML的头节点
        Document sipDoc = MessageUtil.constructSipXmlSchema("Response",
                "DeviceStatus", httpDeviceStatusRespBean.getMsgSeq());
        Element newRootElement = sipDoc.getRootElement();

        // 2.添加必选结点
        newRootElement.addElement("DeviceID").setText(httpDeviceStatusRespBean.getResourceCode());
        newRootElement.addElement("ResourceType").setText(
                StringUtil.processNullStrToEmpty(httpDeviceStatusRespBean.getResourceType()));
        // 3.添加可选结点
        Element resultElement = newRootElement.addElement("Result");
        if ("0".equals(httpDeviceStatusRespBean.getResultCode())) {
            resultElement.setText(ResultType.OK.toString());
            // 添加Online Status DutyStatus结点
            Element onlineElement = newRootElement.addElement("Online");
            Element statusElement = newRootElement.addElement("Status");

            // On success the DutyStatus element is always added, but it gets text only for
            // resource type 02, so other types send it empty.
            Element dutyStatusElement = newRootElement.addElement("DutyStatus");
            String httpOnline = httpDeviceStatusRespBean.getOnline();
            String httpStatus = httpDeviceStatusRespBean.getStatus();
            String httpDutyStatus = httpDeviceStatusRespBean.getDutyStatus();

            // Online is ONLINE only when the bean value equals StatusType's ON value; any other
            // value, null included, yields OFFLINE.
            httpOnline = StatusType.getValueByName(StatusType.ON.toString()).equals(
                    httpOnline) ? OnlineType.ONLINE.toString() : OnlineType.OFFLINE.toString();
            onlineElement.setText(httpOnline);

            // Status follows the same rule: the ON value gives OK and anything else gives ERROR.
            httpStatus = StatusType.getValueByName(StatusType.ON.toString()).equals(httpStatus)
                    ? ResultType.OK.toString() : ResultType.ERROR.toString();
            statusElement.setText(httpStatus);

            if ("02".equals(httpDeviceStatusRespBean.getResourceType())) {
                // Duty status maps the ON value to ONDUTY and everything else to OFFDUTY.
                httpDutyStatus = StatusType.getValueByName(StatusType.ON.toString()).equals(httpDutyStatus) ? DutyType.ONDUTY
                        .toString() : DutyType.OFFDUTY.toString();
                dutyStatusElement.setText(httpDutyStatus);
            }

        } else {
            resultElement.setText(ResultType.ERROR.toString());
        }
        return sipDoc.asXML();
    }
}
