/*
 * Converts reset-alarm control messages between NSS beans and SIP DeviceControl XML in both
 * directions, and builds an error reply for a request that cannot be served. An outgoing request
 * drops any '#' suffix from the alarm output code. Result codes map "0" to OK and anything else to
 * ERROR on the way out, and OK to "0" and ERROR to "1" on the way in. commonErrorResp expects the
 * bean produced by executeSipReqXmlToBean and echoes its SN and device.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssResetAlarmReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.ResetAlarmRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipResetAlarmReqBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class ResetAlarmTrans implements MsgTransProcessor
{

    /**
     * Builds the sip reset alarm request from the nss request.
     * 
     * @param httpBean nss request
     * @return sip message body
     */
    @Override
    public String executeHttpToSipReq(Object httpBean)
    {
        NssResetAlarmReqBean nssResetAlarmReqBean = (NssResetAlarmReqBean)httpBean;
        Document document = MessageUtil.constructSipXmlSchema("Control", "DeviceControl", nssResetAlarmReqBean.getSipMsgSeq());
        Element rootElement = document.getRootElement();

        String deviceId = nssResetAlarmReqBean.getAlarmOutCode();
        // keep only the part before '#'
        if (deviceId.contains("#"))
        {
            // Cutting at the first '#' means "A#1#2" is sent as "A".
            deviceId = deviceId.substring(0, deviceId.indexOf("#"));
        }

        rootElement.addElement("DeviceID").setText(deviceId);

        rootElement.addElement("AlarmCmd").setText("ResetAlarm");
        return document.asXML();
    }

    /**
     * Builds the sip reset alarm response from the nss response.
     * 
     * @param httpBean nss response
     * @return sip message body
     */
    @Override
    public String executeHttpToSipResp(Object httpBean)
    {
        ResetAlarmRspBean httpResetAlarmRspBean = (ResetAlarmRspBean)httpBean;
        Document document = MessageUtil.constructSipXmlSchema("Response", "DeviceControl", httpResetAlarmRspBean.getMsgSeq());
        // getResultCode must not be null, because equals is called on it. "0" gives OK and any
        // other code gives ERROR.
        String result = httpResetAlarmRspBean.getResultCode().equals("0") ? ResultType.OK.toString() : ResultType.ERROR.toString();

        // The alarm output code is sent unchanged here, unlike the request path, which strips the
        // '#' suffix.
        document.getRootElement().addElement("DeviceID").setText(httpResetAlarmRspBean.getAlarmOutCode());

        document.getRootElement().addElement("Result").setText(result);
        return document.asXML();
    }

    /**
     * Parses the sip reset alarm request.
     * 
     * @param sipBody sip request
     * @return sip request bean, or null when it is not a reset alarm request
     */
    @Override
    public Object executeSipReqXmlToBean(String sipBody)
    {
        SipResetAlarmReqBean sipResetAlarmReqBean = null;
        try
        {
            Document document = SecurityDocumentHelper.parseText(sipBody);
            Element resetAlarmRootElement = document.getRootElement();
            // All four elements are read directly, so each one is expected in the body.
            String cmdType = resetAlarmRootElement.element("CmdType").getTextTrim();
            String sn = resetAlarmRootElement.element("SN").getTextTrim();
            String deviceId = resetAlarmRootElement.element("DeviceID").getTextTrim();
            String alarmCmd = resetAlarmRootElement.element("AlarmCmd").getTextTrim();

            // For any AlarmCmd other than ResetAlarm the bean stays null, which the caller sees as
            // "not a reset alarm request".
            if ("ResetAlarm".equals(alarmCmd))
            {
                sipResetAlarmReqBean = new SipResetAlarmReqBean();

                // The numeric SN is stored as the message sequence, which commonErrorResp later
                // reuses as the reply's SN.
                sipResetAlarmReqBean.setMsgSeq(Integer.parseInt(sn));
                sipResetAlarmReqBean.setMsgType(cmdType);
                sipResetAlarmReqBean.setAlarmOutCode(deviceId);
            }
        }
        catch (DocumentException e)
        {
            sipResetAlarmReqBean = null;
        }

        return sipResetAlarmReqBean;
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        ResetAlarmRspBean sipResetAlarmRspBean;
        try
        {
            Document document = SecurityDocumentHelper.parseText(sipData);
            Element resetAlarmRootElement = document.getRootElement();
            String cmdType = resetAlarmRootElement.element("CmdType").getTextTrim();
            String sn = resetAlarmRootElement.element("SN").getTextTrim();
            String deviceId = resetAlarmRootElement.element("DeviceID").getTextTrim();
            String result = resetAlarmRootElement.element("Result").getTextTrim();
            // Result must be OK or ERROR, and DeviceID must fit the 1-to-32 character pattern. A
            // failed check leads to the EIVSException catch and a null result.
            CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");

            sipResetAlarmRspBean = new ResetAlarmRspBean();

            sipResetAlarmRspBean.setMsgSeq(Integer.parseInt(sn));
            sipResetAlarmRspBean.setMsgType(cmdType);
            sipResetAlarmRspBean.setAlarmOutCode(deviceId);
            // OK becomes result code "0" and ERROR becomes "1", the reverse of
            // executeHttpToSipResp.
            if (ResultType.OK.toString().equals(result))
            {
                sipResetAlarmRspBean.setResultCode("0");
            }
            else
            {
                sipResetAlarmRspBean.setResultCode("1");
            }
        }
        catch (DocumentException e)
        {
            sipResetAlarmRspBean = null;
        }
        catch (EIVSException e)
        {
            sipResetAlarmRspBean = null;
        }

        return sipResetAlarmRspBean;
    }
      
    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Null input gives false. Both Response tags must appear as substrings of the text.
        return null != srcData && srcData.contains("<Response>") && srcData.contains("</Response>");
    }

    @Override
    public String commonErrorResp(Object sipBody)
    {
        // The cast requires the bean returned by executeSipReqXmlToBean. Its sequence number and
        // alarm output code are echoed so the ERROR reply matches the request's SN and device.
        SipResetAlarmReqBean sipResetAlarmReqBean = (SipResetAlarmReqBean)sipBody;
        Document document = MessageUtil.constructSipXmlSchema("Response", "DeviceControl", sipResetAlarmReqBean.getMsgSeq());

        document.getRootElement().addElement("DeviceID").setText(sipResetAlarmReqBean.getAlarmOutCode());

        document.getRootElement().addElement("Result").setText(ResultType.ERROR.toString());
        return document.asXML();
    }
}
