/*
 * Converts keyframe (IFameCmd) requests between NSS beans and SIP DeviceControl XML, overriding
 * only the two request conversions of MsgTransSuperClass. Going out, it writes DeviceID and the
 * fixed command Send. Coming in, it checks SN, then DeviceID, then IFameCmd in that order and
 * stops at the first failure with an EIVSException. Every failure, whether a validation, parse or
 * number error, is logged and returned as null, so callers only need a null check.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.NssIfameReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipIframReqBean;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 
 * iframe Transportation
 *
 */
public class IframeTrans extends MsgTransSuperClass
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String executeHttpToSipReq(Object httpBean)
    {
        NssIfameReqBean iframeReq = (NssIfameReqBean)httpBean;
        
        String devCode = iframeReq.getCameraCode();

        // The bean's message sequence becomes the SN of the outgoing Control document.
        Document document = MessageUtil.constructSipXmlSchema("Control", "DeviceControl", iframeReq.getMsgSeq());
        Element root = document.getRootElement();
        root.addElement("DeviceID").setText(devCode);
        // The command is always Send, the only value the inbound parser below accepts.
        root.addElement("IFameCmd").setText("Send");
        return document.asXML();
    }
    
    /**
     * excute xml to bean.<br>
     * <br>
     * 
     * @param sipData
     *            sipData
     * @return IframReqBean
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        try
        {
            Document document = SecurityDocumentHelper.parseText(sipData);
            Element rootElement = document.getRootElement();
            // A missing SN element is treated as an empty SN.
            Element snElement = rootElement.element("SN");
            String sn = snElement == null ? null : snElement.getTextTrim();
            // an empty SN maps to 0 so that the range check below rejects it
            int snNum = StringUtils.isEmpty(sn) ? 0 : Integer.parseInt(sn);
            // SN must lie in 1..65535 inclusive, so "0" and "70000" are rejected. Non-numeric SN
            // text makes parseInt throw NumberFormatException, which is caught below.
            if (StringUtils.isEmpty(sn) || snNum < 1 || snNum > 65535)
            {

                throw new EIVSException("2", "paramName[SN] is null or not valid.");

            }
            // DeviceID is read only after SN has passed, so a request with a bad SN is rejected
            // before its device is looked at.
            Element deviceElement = rootElement.element("DeviceID");
            if (deviceElement == null)
            {
                throw new EIVSException("2", "paramName[DeviceID] is null or not valid.");
            }
            String deviceID = deviceElement.getTextTrim();
            // Required check of the trimmed DeviceID against the pattern of letters, digits, '-'
            // or '_' with length 1 to 32.
            CommonMethod.checkSipParam("DeviceID", deviceID, true, "[a-zA-Z0-9-_]{1,32}$");

            Element guardCmdElement = rootElement.element("IFameCmd");
            if (guardCmdElement == null)
            {
                throw new EIVSException("2", "paramName[IFameCmd] is null or not valid.");
            }
            // The text is trimmed first, so " Send " passes the check against the literal Send.
            String iFameCmd = guardCmdElement.getTextTrim();
            CommonMethod.checkSipParam("IFameCmd", iFameCmd, true,
                    "Send");

            SipIframReqBean gSipIfameReqBean = new SipIframReqBean();
            // The SN is stored as the already checked int, in the range 1 to 65535, not as its
            // text.
            gSipIfameReqBean.setSn(snNum);
            gSipIfameReqBean.setDeviceCode(deviceID);
            gSipIfameReqBean.setiFameCmd(iFameCmd);

            return gSipIfameReqBean;
        }
        catch (EIVSException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "2",
                "Parse t28181 Tele Boot sip request XML to SipTeleBootReqBean fail.", e);
            return null;
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "2",
                "Parse t28181 Tele Boot sip request XML to SipTeleBootReqBean fail.", e);
            return null;
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "2",
                "Parse t28181 Tele Boot sip request XML to SipTeleBootReqBean fail.", e);
            return null;
        }
    }
    
}
