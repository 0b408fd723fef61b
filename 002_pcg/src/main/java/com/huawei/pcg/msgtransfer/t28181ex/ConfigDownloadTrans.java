/*
 * Converts ConfigDownload messages between SIP XML and beans. Incoming SIP query XML becomes a
 * SipConfigDownloadReqBean once its DeviceID passes the check. An outgoing query is built from an
 * NssConfigDownloadReqBean on the MessageUtil base document. The reply path turns that same bean
 * into a full Response document, and most of that document's values are fixed. The methods keep no
 * instance state, and only the static logger is shared.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.NssConfigDownloadReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipConfigDownloadReqBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ConfigDownloadTrans extends MsgTransSuperClass{

    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Reads SN, DeviceID and ConfigType from the root of the SIP body. Those elements must exist,
     * because element() returns null for a missing one and the following call on it throws. Only
     * DocumentException and EIVSException are caught here: they are logged and give a null return.
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        try {
            Document document = SecurityDocumentHelper.parseText(sipData);

            Element rootElement = document.getRootElement();

            Element snElement = rootElement.element("SN");
            Element deviceElement = rootElement.element("DeviceID");
            String deviceCode = deviceElement.getTextTrim();

            Element typeElement = rootElement.element("ConfigType");
            String ConfigType = typeElement.getTextTrim();

            // The pattern allows 1 to 32 letters, digits, hyphens or underscores. The check runs
            // before the bean is created, so an EIVSException from it leaves nothing built and the
            // method returns null.
            CommonMethod.checkSipParam("DeviceID", deviceCode, true, "[a-zA-Z0-9-_]{1,32}$");

            SipConfigDownloadReqBean sipDeviceConfigReqBean = new SipConfigDownloadReqBean();
            // SN is stored as an int, so "17" becomes 17, while non-numeric text throws
            // NumberFormatException, which neither catch block handles.
            sipDeviceConfigReqBean.setSn(Integer.parseInt(snElement.getTextTrim()));
            sipDeviceConfigReqBean.setDeviceCode(deviceCode);

            sipDeviceConfigReqBean.setConfigType(ConfigType);


            return sipDeviceConfigReqBean;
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
     * Any argument other than NssConfigDownloadReqBean throws ClassCastException. MessageUtil
     * supplies the base document for the Query/ConfigDownload pair and the message sequence, and
     * this method appends DeviceID and then ConfigType to its root.
     */
    @Override
    public String executeHttpToSipReq(Object object) {
        NssConfigDownloadReqBean reqBean = (NssConfigDownloadReqBean) object;

        Document document = MessageUtil.constructSipXmlSchema("Query", "ConfigDownload", reqBean.getMsgSeq());

        Element root = document.getRootElement();

        root.addElement("DeviceID").setText(reqBean.getDeviceCode());

        root.addElement("ConfigType").setText(reqBean.getConfigType());

        return document.asXML();
    }

    /**
     * The reply is built from the request bean itself, so its SN, DeviceID, ConfigType and Name
     * echo that bean.
     */
    @Override
    public String executeHttpToSipResp(Object object) {
        NssConfigDownloadReqBean nssConfigDownloadReqBean = (NssConfigDownloadReqBean)object;
        return buildSipXml(nssConfigDownloadReqBean);
    }

    /**
     * build sip xml
     *
     * @param rebean sip bean
     * @return xml string
     */
    private String buildSipXml(NssConfigDownloadReqBean rebean) {
        // The document is built from scratch rather than through MessageUtil, so CmdType and SN
        // are added explicitly below.
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Response");

        root.addElement("CmdType").setText("ConfigDownload");
        root.addElement("SN").setText(String.valueOf(rebean.getMsgSeq()));
        root.addElement("DeviceID").setText(rebean.getDeviceCode());

        root.addElement("ConfigType").setText(rebean.getConfigType());
        // Result is always OK, and the bean is not checked before replying.
        root.addElement("Result").setText("OK");

        Element basicParamElement = root.addElement("BasicParam");
        basicParamElement.addElement("Name").setText(rebean.getName());
        // Only Name comes from the bean. Expiration, HeartBeatInterval, HeartBeatCount and every
        // value in the sections below are fixed text.
        basicParamElement.addElement("Expiration").setText("3600");
        basicParamElement.addElement("HeartBeatInterval").setText("60");
        basicParamElement.addElement("HeartBeatCount").setText("3");

        Element sVACEncodeConfigElement = root.addElement("SVACEncodeConfig");

        Element rOIParamElement = sVACEncodeConfigElement.addElement("ROIParam");
        rOIParamElement.addElement("ROIFlag").setText("0");
        rOIParamElement.addElement("ROINumber").setText("1");

        // One Item is written, which matches the fixed ROINumber of 1.
        Element itemElement = rOIParamElement.addElement("Item");
        itemElement.addElement("ROISeq").setText("1");
        itemElement.addElement("TopLeft").setText("1");
        itemElement.addElement("BottomRight").setText("1");
        itemElement.addElement("ROIQP").setText("1");


        rOIParamElement.addElement("BackGroundQP").setText("0");
        rOIParamElement.addElement("BackGroundSkipFlag").setText("1");

        Element audioParam = sVACEncodeConfigElement.addElement("AudioParam");
        audioParam.addElement("AudioRecognitionFlag").setText("1");


        Element sVACDecodeConfigElement = root.addElement("SVACDecodeConfig");
        Element sVCParamElement = sVACDecodeConfigElement.addElement("SVCParam");
        sVCParamElement.addElement("SVCSpaceDomainMode").setText("0");
        sVCParamElement.addElement("SVCTimeDomainMode").setText("0");
        sVCParamElement.addElement("SVCSpaceSupportMode").setText("0");
        sVCParamElement.addElement("SVCTimeSupportMode").setText("0");


        Element surveillanceParamElement = sVACDecodeConfigElement.addElement("SurveillanceParam");
        surveillanceParamElement.addElement("TimeFlag").setText("1");
        surveillanceParamElement.addElement("EventFlag").setText("1");
        surveillanceParamElement.addElement("AlertFlag").setText("1");

        return document.asXML();
    }

}
