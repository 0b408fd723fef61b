/*
 * Converts record start and stop control messages between NSS HTTP beans and SIP XML bodies whose
 * CmdType is DeviceControl. Going out, a request becomes a Control document carrying DeviceID and
 * RecordCmd, and a response becomes a Response document whose Result is OK or ERROR. Coming in,
 * request XML becomes a SipHandleRecordReqBean and response XML becomes a SipHandleRecordRspBean,
 * and any parse failure is logged and returned as null. The class keeps no state apart from its
 * static logger, so the methods can be called in any order.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHandleRecordReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssHandleRecordRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipHandleRecordReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipHandleRecordRspBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class HandleRecordTrans implements MsgTransProcessor
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Builds the sip record control request from the nss request.
     *
     * @param httpBean nss request
     * @return sip message body
     */
    @Override
    public String executeHttpToSipReq(Object httpBean)
    {
        NssHandleRecordReqBean httpHandleRecordQueryReqBean = (NssHandleRecordReqBean)httpBean;
        // constructSipXmlSchema builds the root with the message type, the CmdType and the
        // request's sequence number as SN. The record type from the NSS bean is written as
        // RecordCmd without checking it here.
        Document document = MessageUtil.constructSipXmlSchema("Control", "DeviceControl", httpHandleRecordQueryReqBean.getSipMsgSeq());
        document.getRootElement().addElement("DeviceID").setText(httpHandleRecordQueryReqBean.getCameraCode());
        document.getRootElement().addElement("RecordCmd").setText(httpHandleRecordQueryReqBean.getRecordType());
        return document.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object httpBean)
    {
        NssHandleRecordRspBean httpHandleRecordRspBean = (NssHandleRecordRspBean)httpBean;
        Document document = MessageUtil.constructSipXmlSchema("Response", "DeviceControl", httpHandleRecordRspBean.getMsgSeq());
        document.getRootElement().addElement("DeviceID").setText(httpHandleRecordRspBean.getCameraCode());
        // Only a result code of exactly "0" maps to OK. Any other value, including null, maps to
        // ERROR, because equals is called on the literal.
        if ("0".equals(httpHandleRecordRspBean.getResultCode()))
        {
            document.getRootElement().addElement("Result").setText("OK");
        }
        else
        {
            document.getRootElement().addElement("Result").setText("ERROR");
        }
        return document.asXML();
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        try
        {
            // Malformed XML makes parseText throw DocumentException, which the catch below turns
            // into a logged null.
            Document document = SecurityDocumentHelper.parseText(sipData);
            Element rootElement = document.getRootElement();
            Element deviceElement = rootElement.element("DeviceID");
            Element recordElement = rootElement.element("RecordCmd");
            // If RecordCmd or DeviceID is absent, this is logged and yields null.
            if (recordElement == null || deviceElement == null)
            {
                LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse sip g28181 handle record fail,RecordCmd or DeviceID missing.");
                return null;
            }
            String recordCmd = recordElement.getText();
            // Only the two exact, case-sensitive values are accepted. The text is taken with
            // getText and is not trimmed, so "record" or " Record " is rejected.
            if ("Record".equals(recordCmd) || "StopRecord".equals(recordCmd))
            {
                SipHandleRecordReqBean sipHandleRecordReqBean = new SipHandleRecordReqBean();
                // The DeviceID text is stored as the connection code of the request bean.
                sipHandleRecordReqBean.setConnCode(deviceElement.getText());
                sipHandleRecordReqBean.setRecordCmd(recordCmd);
                return sipHandleRecordReqBean;
            }
            else
            {
                LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse sip g28181 handle record fail,RecordCmd valid.RecordCmd = " + recordCmd);
                return null;
            }
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "2", "Parse sip g28181 handle record fail.", e);
            return null;
        }
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        try
        {
            Document document = SecurityDocumentHelper.parseText(sipData);
            Element rootElement = document.getRootElement();
            Element snElement = rootElement.element("SN");
            Element deviceElement = rootElement.element("DeviceID");
            Element resultElement = rootElement.element("Result");
            // Only a parse failure is caught. Result is copied as sent, for example "OK", without
            // being mapped to a numeric code, while SN is trimmed and DeviceID is not.
            SipHandleRecordRspBean sipHandleRecordRspBean = new SipHandleRecordRspBean();
            sipHandleRecordRspBean.setCameraCode(deviceElement.getText());
            sipHandleRecordRspBean.setResult(resultElement.getText());
            sipHandleRecordRspBean.setSn(snElement.getTextTrim());
            return sipHandleRecordRspBean;
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "2", "Parse sip g28181 ptzcmd fail.", e);
            return null;
        }

    }

    @Override
    public String commonErrorResp(Object sipBody)
    {
        // No error response is built for this message type, so callers always get null.
        return null;
    }

    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Always returns false, so this check never classifies record-control text as a response.
        return false;
    }

}
