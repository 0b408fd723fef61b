/*
 * Converts alarm messages between XML and beans for the message-transfer framework. Outgoing
 * requests are built by the request bean itself, while responses and error replies are assembled
 * here as Response documents carrying DeviceID and Result. Incoming request and response XML is
 * parsed back into beans, and parse failures are logged and returned as null.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.sipbean.SipAlarmReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipAlarmRspBean;

import java.text.ParseException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class AlarmTrans implements MsgTransProcessor {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String executeHttpToSipReq(Object object) {
        // The argument must be a SipAlarmReqBean; any other type throws ClassCastException.
        SipAlarmReqBean gSipAlarmReqBean = (SipAlarmReqBean) object;
        return gSipAlarmReqBean.buildSipXml();
    }

    @Override
    public String executeHttpToSipResp(Object object) {
        SipAlarmRspBean gSipAlarmRspBean = (SipAlarmRspBean) object;
        String msgType = gSipAlarmRspBean.getCmdType();
        int msgSeq = gSipAlarmRspBean.getSn();
        // The reply echoes the command type and SN taken from the response bean.
        Document document = MessageUtil.constructSipXmlSchema("Response", msgType, msgSeq);
        Element rootElement = document.getRootElement();
        rootElement.addElement("DeviceID").setText(gSipAlarmRspBean.getDeviceID());
        rootElement.addElement("Result").setText(gSipAlarmRspBean.getResult());
        return document.asXML();
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        SipAlarmReqBean gSipAlarmReqBean = new SipAlarmReqBean();
        try {
            // Parsing and validation happen inside the bean, which signals failures with three
            // distinct exception types.
            gSipAlarmReqBean.parseSipXml(sipData);
        } catch (DocumentException docEx) {
            LOGGER.error("executeSipReqXmlToBean", "Parse xml message from extern domain failure.", docEx);
            // Any parse failure is logged and yields null.
            gSipAlarmReqBean = null;
        } catch (ParseException parseEx) {
            LOGGER.error("executeSipReqXmlToBean", "Parse alarm field value from extern domain failure.", parseEx);
            gSipAlarmReqBean = null;
        } catch (EIVSException eivsEx) {
            LOGGER.error("executeSipReqXmlToBean", "Validate alarm message from extern domain failure.", eivsEx);
            gSipAlarmReqBean = null;
        }
        return gSipAlarmReqBean;
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData) {
        SipAlarmRspBean gSipAlarmRspBean = new SipAlarmRspBean();
        try {
            Document alarmRspDoc = SecurityDocumentHelper.parseText(sipData);
            Element alarmRspRootElement = alarmRspDoc.getRootElement();
            gSipAlarmRspBean.setCmdType(alarmRspRootElement.element("CmdType").getTextTrim());
            // SN must be an integer. A non-numeric SN, or a missing child element, throws an
            // exception that the DocumentException catch does not handle.
            gSipAlarmRspBean.setSn(Integer.parseInt(alarmRspRootElement.element("SN").getTextTrim()));
            gSipAlarmRspBean.setDeviceID(alarmRspRootElement.element("DeviceID").getTextTrim());
            gSipAlarmRspBean.setResult(alarmRspRootElement.element("Result").getTextTrim());
        } catch (DocumentException e) {
            LOGGER.error("executeSipRespXmlToBean", "Parse xml message from extern domain failure.", e);
            gSipAlarmRspBean = null;
        }
        return gSipAlarmRspBean;
    }

    @Override
    public boolean isResponseMsg(String srcData) {
        // A plain substring test on both tags, without parsing the text as XML.
        return null != srcData && srcData.contains("<Response>") && srcData.contains("</Response>");
    }

    @Override
    public String commonErrorResp(Object object) {
        String rspMsg;
        SipAlarmReqBean gSipAlarmReqBean = (SipAlarmReqBean) object;
        // The error reply reuses the request's SN and device ID, and fixes the command type to
        // Alarm and the result to ERROR.
        Document document = MessageUtil.constructSipXmlSchema("Response", "Alarm",
            gSipAlarmReqBean.getSn());
        Element newRootElement = document.getRootElement();
        newRootElement.addElement("DeviceID").setText(gSipAlarmReqBean.getDeviceId());
        Element result = newRootElement.addElement("Result");
        result.setText("ERROR");
        rspMsg = document.asXML();
        return rspMsg;
    }
}
