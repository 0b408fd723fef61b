/*
 * Converts DeviceConfig messages. Incoming SIP control XML is read into a SipDeviceConfigReqBean.
 * BasicParam is required, and the SVAC encode and decode sections are read only when present. The
 * outgoing Control request is a skeleton of elements whose only filled value is DeviceID, taken
 * from the camera code. Responses go both ways through SipPresetQueryRspBean, which builds and
 * parses the XML for this class.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipDeviceConfigReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPresetQueryRspBean;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class DeviceConfigTrans extends MsgTransSuperClass{

    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Only DocumentException is caught, and it is logged and turned into null. A required element
     * that is missing makes element() return null and the next call throw, and a non-numeric value
     * makes Integer.parseInt throw. Both of these leave the method as exceptions rather than as a
     * null return.
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData) {
        try {
            Document document = SecurityDocumentHelper.parseText(sipData);

            Element rootElement = document.getRootElement();

            Element snElement = rootElement.element("SN");
            Element deviceElement = rootElement.element("DeviceID");
            String deviceCode = deviceElement.getTextTrim();

            SipDeviceConfigReqBean sipDeviceConfigReqBean = new SipDeviceConfigReqBean();
            sipDeviceConfigReqBean.setSn(Integer.parseInt(snElement.getTextTrim()));
            sipDeviceConfigReqBean.setDeviceCode(deviceCode);

            // BasicParam and all four of its children are required. Each numeric child goes
            // through Integer.parseInt, so an Expiration of 3600 is stored as the int 3600.
            Element basicParamElement = rootElement.element("BasicParam");

            String deviceName = basicParamElement.element("Name").getTextTrim();
            sipDeviceConfigReqBean.setDeviceName(deviceName);

            String expiration = basicParamElement.element("Expiration").getTextTrim();
            sipDeviceConfigReqBean.setExpiration(Integer.parseInt(expiration));

            String heartBeatInterval = basicParamElement.element("HeartBeatInterval").getTextTrim();
            sipDeviceConfigReqBean.setHeartBeatInterval(Integer.parseInt(heartBeatInterval));

            String heartBeatCount = basicParamElement.element("HeartBeatCount").getTextTrim();
            sipDeviceConfigReqBean.setHeartBeatCount(Integer.parseInt(heartBeatCount));

            Element sVACEncodeConfigElement = rootElement.element("SVACEncodeConfig");

            // The whole encode section is optional. Once it exists, ROIParam is required, along
            // with its ROIFlag and ROINumber.
            if(null != sVACEncodeConfigElement) {

                Element rOIParamElement = sVACEncodeConfigElement.element("ROIParam");
                String rOIFlag = rOIParamElement.element("ROIFlag").getTextTrim();
                sipDeviceConfigReqBean.setrOIFlag(Integer.parseInt(rOIFlag));

                String rOINumber = rOIParamElement.element("ROINumber").getTextTrim();
                sipDeviceConfigReqBean.setrOINumber(Integer.parseInt(rOINumber));

                // Each Item writes the same single-valued bean fields, so the last Item wins:
                // Items with ROISeq 1 and then 2 leave 2 in the bean. ROINumber is stored as given
                // and is not compared with the number of Item elements.
                Iterator<Element> items = rOIParamElement.elementIterator("Item");

                while (items.hasNext()) {

                    Element item = items.next();

                    // ROISeq and TopLeft are required in every Item. BottomRight and ROIQP are
                    // optional, and when one is missing, any value an earlier Item set stays in
                    // place.
                    String rOISeq = item.element("ROISeq").getTextTrim();
                    sipDeviceConfigReqBean.setrOISeq(Integer.parseInt(rOISeq));

                    String topLeft = item.element("TopLeft").getTextTrim();
                    sipDeviceConfigReqBean.setTopLeft(Integer.parseInt(topLeft));

                    if(null != item.element("BottomRight")) {
                        String bottomRight = item.element("BottomRight").getTextTrim();
                        sipDeviceConfigReqBean.setBottomRight(Integer.parseInt(bottomRight));

                    }

                    if(null != item.element("ROIQP")) {
                        String rOIQP = item.element("ROIQP").getTextTrim();
                        sipDeviceConfigReqBean.setrOIQP(Integer.parseInt(rOIQP));
                    }

                }

                // BackGroundQP, BackGroundSkipFlag and the AudioParam branch are each optional.
                // When one is missing, this method never calls the matching setter.
                if(null != rOIParamElement.element("BackGroundQP")) {
                    String backGroundQP = rOIParamElement.element("BackGroundQP").getTextTrim();
                    sipDeviceConfigReqBean.setBackGroundQP(Integer.parseInt(backGroundQP));
                }

                if(null != rOIParamElement.element("BackGroundSkipFlag")) {
                    String backGroundSkipFlag = rOIParamElement.element("BackGroundSkipFlag").getTextTrim();
                    sipDeviceConfigReqBean.setBackGroundSkipFlag(Integer.parseInt(backGroundSkipFlag));
                }

                if(null != sVACEncodeConfigElement.element("AudioParam")) {
                    Element audioParamElement = sVACEncodeConfigElement.element("AudioParam");

                    if (null != audioParamElement.element("AudioRecognitionFlag")){
                        String audioRecognitionFlag = audioParamElement.element("AudioRecognitionFlag").getTextTrim();
                        sipDeviceConfigReqBean.setAudioRecognitionFlag(Integer.parseInt(audioRecognitionFlag));

                    }
                }
            }

            Element sVACDecodeConfigElement = rootElement.element("SVACDecodeConfig");

            // The decode section is optional. If it is present, SVCParam with SVCSTMMode is
            // required, and so is SurveillanceParam with all three of its flag children.
            if(null != sVACDecodeConfigElement) {

                Element sVCParamElement = sVACDecodeConfigElement.element("SVCParam");

                String sVCSTMMode = sVCParamElement.element("SVCSTMMode").getTextTrim();
                sipDeviceConfigReqBean.setsVCSTMMode(Integer.parseInt(sVCSTMMode));

                Element surveillanceParamElement = sVACDecodeConfigElement.element("SurveillanceParam");

                String timeShowFlag = surveillanceParamElement.element("TimeShowFlag").getTextTrim();
                sipDeviceConfigReqBean.setTimeShowFlag(Integer.parseInt(timeShowFlag));
                String eventShowFlag = surveillanceParamElement.element("EventShowFlag").getTextTrim();
                sipDeviceConfigReqBean.setEventShowFlag(Integer.parseInt(eventShowFlag));
                String alerShowtFlag = surveillanceParamElement.element("AlerShowtFlag").getTextTrim();
                sipDeviceConfigReqBean.setAlerShowtFlag(Integer.parseInt(alerShowtFlag));
            }

            return sipDeviceConfigReqBean;
        } catch (DocumentException e) {
            LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse sip preset query request fail.", e);
            return null;
        }
    }

    /**
     * Any argument other than NssPtzCtrlReqBean throws ClassCastException. Only DeviceID gets
     * text. Every other element is added empty, so the message carries the BasicParam,
     * SVACEncodeConfig (with one Item) and SVACDecodeConfig structure without any values.
     */
    @Override
    public String executeHttpToSipReq(Object object) {
        NssPtzCtrlReqBean reqBean = (NssPtzCtrlReqBean) object;

        Document document = MessageUtil.constructSipXmlSchema("Control", "DeviceConfig", reqBean.getMsgSeq());

        Element root = document.getRootElement();

        root.addElement("DeviceID").setText(reqBean.getCameraCode());

        Element basicParamElement = root.addElement("BasicParam");
        basicParamElement.addElement("Name");
        basicParamElement.addElement("Expiration");
        basicParamElement.addElement("HeartBeatInterval");
        basicParamElement.addElement("HeartBeatCount");

        Element sVACEncodeConfigElement = root.addElement("SVACEncodeConfig");

        Element rOIParamElement = sVACEncodeConfigElement.addElement("ROIParam");
        rOIParamElement.addElement("ROIFlag");
        rOIParamElement.addElement("ROINumber");

        Element itemElement1 = rOIParamElement.addElement("Item");
        itemElement1.addElement("ROISeq");
        itemElement1.addElement("TopLeft");
        itemElement1.addElement("BottomRight");
        itemElement1.addElement("ROIQP");

        rOIParamElement.addElement("BackGroundQP");
        rOIParamElement.addElement("BackGroundSkipFlag");

        Element audioParam = sVACEncodeConfigElement.addElement("AudioParam");
        audioParam.addElement("AudioRecognitionFlag");

        Element sVACDecodeConfigElement = root.addElement("SVACDecodeConfig");

        Element sVCParamElement = sVACDecodeConfigElement.addElement("SVCParam");
        sVCParamElement.addElement("SVCSTMMode");

        Element surveillanceParamElement = sVACDecodeConfigElement.addElement("SurveillanceParam");
        surveillanceParamElement.addElement("TimeShowFlag");
        surveillanceParamElement.addElement("EventShowFlag");
        surveillanceParamElement.addElement("AlertShowtFlag");

        return document.asXML();
    }

    /**
     * Any argument other than SipPresetQueryRspBean throws ClassCastException. The bean renders
     * its own XML.
     */
    @Override
    public String executeHttpToSipResp(Object object) {
        SipPresetQueryRspBean presetQueryRspBean = (SipPresetQueryRspBean)object;
        return presetQueryRspBean.buildSipXml(true);
    }

    /**
     * A fresh SipPresetQueryRspBean parses the body. On DocumentException the error is logged and
     * null is returned, so callers must handle null.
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
