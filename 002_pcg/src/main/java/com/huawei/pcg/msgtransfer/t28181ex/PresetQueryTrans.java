/*
 * Converts PresetQuery messages. Incoming SIP query XML yields a SipPresetQueryReqBean holding
 * DeviceID and SN, after DeviceID has been validated. The outgoing query needs only the camera
 * code and the message sequence. Responses are built from, and parsed into, SipPresetQueryRspBean.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryRspBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class PresetQueryTrans extends MsgTransSuperClass {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * SN and DeviceID must exist, or the call on the null element throws and nothing catches it.
     * Parse errors and EIVSException are logged and give null.
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        try {
            Document document = SecurityDocumentHelper.parseText(sipData);

            Element rootElement = document.getRootElement();

            Element snElement = rootElement.element("SN");
            Element deviceElement = rootElement.element("DeviceID");
            String deviceCode = deviceElement.getTextTrim();

            // The pattern allows 1 to 32 letters, digits, hyphens or underscores. It runs before
            // any bean exists, so an EIVSException here builds nothing.
            CommonMethod.checkSipParam("DeviceID", deviceCode, true, "[a-zA-Z0-9-_]{1,32}$");

            SipPresetQueryReqBean reqBean = new SipPresetQueryReqBean();
            reqBean.setDeviceCode(deviceCode);
            // SN is kept as the trimmed string rather than parsed, so non-numeric SN text does not
            // fail at this point.
            reqBean.setSn(snElement.getTextTrim());

            return reqBean;
        } catch (DocumentException e) {
            LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse sip preset query request fail.", e);
            return null;
        } catch (EIVSException noParamEx) {
            LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse sip preset query request fail.", noParamEx);
            return null;
        }
    }

    /**
     * Any argument other than NssPtzCtrlReqBean throws ClassCastException. Only DeviceID is
     * appended to the MessageUtil base document for the Query/PresetQuery pair.
     */
    @Override
    public String executeHttpToSipReq(Object object) {
        NssPtzCtrlReqBean reqBean = (NssPtzCtrlReqBean) object;

        Document document = MessageUtil.constructSipXmlSchema("Query", "PresetQuery", reqBean.getMsgSeq());

        Element root = document.getRootElement();

        root.addElement("DeviceID").setText(reqBean.getCameraCode());

        return document.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object object) {
        SipPresetQueryRspBean presetQueryRspBean = (SipPresetQueryRspBean)object;
        return presetQueryRspBean.buildSipXml(true);
    }

    /**
     * Logs the error and returns null when parsing fails.
     */
    @Override
    public Object executeSipRespXmlToBean(String sipData){
        try {
            SipPresetQueryRspBean rspBean = new SipPresetQueryRspBean();
            rspBean.parseSipXml(sipData);
            return rspBean;
        } catch (DocumentException e) {
            LOGGER.error("executeSipRespXmlToBean", "2",
                    "parse sip message to bean fail", e);
            return null;
        }
    }
}
