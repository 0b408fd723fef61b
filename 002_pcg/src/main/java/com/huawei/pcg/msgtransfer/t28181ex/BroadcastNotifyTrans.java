/*
 * Converts broadcast messages between beans and GB28181-style XML bodies. Outgoing bodies are
 * built from an NssStreamSetupReqBean: a Notify request carrying source and target codes, and
 * Response bodies with Result OK or ERROR. Incoming Notify and Response XML is parsed, checked and
 * copied into SipBroadcastNotifyReqBean or SipBroadcastNotifyRspBean, with null returned on any
 * failure. isResponseMsg tells a Response body from a Notify body by its tags.
 */
package com.huawei.pcg.msgtransfer.t28181ex;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipBroadcastNotifyReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipBroadcastNotifyRspBean;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 广播请求、应答转换类
 * 
 */
public class BroadcastNotifyTrans implements MsgTransProcessor
{
    private static final MyLogger LOGGER = MyLogger
            .getLogger();

    /**
     * Reads with a SAXReader that has external general entities, external parameter entities and
     * external DTD loading turned off, so such references in the text are not fetched; malformed
     * XML throws DocumentException.
     */
    private static Document parseXml(String text) throws DocumentException, SAXException
    {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    @Override
    public String commonErrorResp(Object object)
    {
        // The argument must be an NssStreamSetupReqBean; any other type throws ClassCastException
        // here.
        NssStreamSetupReqBean streamSetupReqBean = (NssStreamSetupReqBean) object;
        
        Document document = DocumentHelper.createDocument();
        
        Element newRootElement = document.addElement("Response");

        // CmdType
        newRootElement.addElement("CmdType").setText("Broadcast");

        // SN
        newRootElement.addElement("SN").setText(String.valueOf(streamSetupReqBean.getMsgSeq()));

        // deviceId
        newRootElement.addElement("DeviceID").setText(streamSetupReqBean.getCameraCode());
        
        //Result
        Element result = newRootElement.addElement("Result");
        // Besides the ERROR result, this body differs from the executeHttpToSipResp one in using
        // the camera code, not the local domain code, as DeviceID.
        result.setText("ERROR");
        
        LOGGER.info("broadcase notify transfer common error.");
 
        return document.asXML();
    }

    @Override
    public String executeHttpToSipReq(Object object)
    {
        NssStreamSetupReqBean streamSetupReqBean = (NssStreamSetupReqBean) object;

        Document document = DocumentHelper.createDocument();
        // Uses the element names SN, SourceID and TargetID that executeSipReqXmlToBean reads, so a
        // body built here parses back into a SipBroadcastNotifyReqBean when its values pass that
        // method's checks.
        Element root = document.addElement("Notify");
        // CmdType
        root.addElement("CmdType").setText("Broadcast");
        // sn
        root.addElement("SN").setText(String.valueOf(streamSetupReqBean.getMsgSeq()));
        // SourceID
        root.addElement("SourceID").setText(streamSetupReqBean.getSourceId());
        // CameraCode
        root.addElement("TargetID").setText(streamSetupReqBean.getCameraCode());

        return document.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object object)
    {
        NssStreamSetupReqBean streamSetupReqBean = (NssStreamSetupReqBean) object;

        Document document = DocumentHelper.createDocument();
        Element newRootElement = document.addElement("Response");

        // CmdType
        newRootElement.addElement("CmdType").setText("Broadcast");

        // SN
        newRootElement.addElement("SN").setText(String.valueOf(streamSetupReqBean.getMsgSeq()));

        // deviceId
        newRootElement.addElement("DeviceID").setText(streamSetupReqBean.getLocalDomainCode());

        // Result
        Element result = newRootElement.addElement("Result");
        // executeSipRespXmlToBean accepts only OK or ERROR as the Result value.
        result.setText("OK");

        return document.asXML();
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        Document document;
        // Stays null unless every step passes; a missing element, a non-numeric SN, an
        // out-of-range SN or a value rejected by checkSipParam all end in the catch and return
        // null.
        SipBroadcastNotifyReqBean broadcastNotifyReqBean = null;
        try
        {
            document = parseXml(sipData);
            Element rootElement = document.getRootElement();
            
            // sn
            Element snElement = rootElement.element("SN");
            // A missing SN element leaves snElement null, so this throws NullPointerException,
            // which the catch turns into a null result.
            String sn = snElement.getTextTrim();
            int snNum = Integer.parseInt(sn);
            // SN must be an integer from 1 to 65535: "0" and "70000" are rejected here, and "abc"
            // already fails in parseInt.
            if (snNum < 1 || snNum > 65535)
            {
                throw new EIVSException("2", "paramName[SN] is null or not valid.");
            }
            
            // SourceID
            Element sourceIdElement = rootElement.element("SourceID");
            String sourceId = sourceIdElement.getTextTrim();
            CommonMethod.checkSipParam("SourceID", sourceId, true, "[a-zA-Z0-9-_]{1,32}$");
            
            // TargetID
            Element targetIdElement = rootElement.element("TargetID");
            String targetId = targetIdElement.getTextTrim();
            CommonMethod.checkSipParam("TargetID", targetId, true, "[a-zA-Z0-9-_]{1,32}$");
            
            broadcastNotifyReqBean = new SipBroadcastNotifyReqBean();
            // SN is stored as its trimmed text, not the parsed number, so "007" stays "007".
            broadcastNotifyReqBean.setSn(sn);
            broadcastNotifyReqBean.setSourceId(sourceId);
            broadcastNotifyReqBean.setTargetId(targetId);
            
            return broadcastNotifyReqBean;
        }
        catch (Exception e)
        {
            // The exception is logged with its cause and then dropped; the caller only sees the
            // null return.
            LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse t28181 Broadcast Notify sip request XML to SipBroadcastNotifyReqBean fail.", e);
            return null;
        }
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        SipBroadcastNotifyRspBean rspBean = null;
        try
        {
            Document document = parseXml(sipData);
            Element rootElement = document.getRootElement();
            
            // 获取xml节点值
            Element snElement = rootElement.element("SN");
            Element deviceIdElement = rootElement.element("DeviceID");
            Element resultElement = rootElement.element("Result");
            
            // 检查xml参数合法性
            String result = resultElement.getTextTrim();
            String deviceId = deviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            
            // xml参数转bean参数
            rspBean = new SipBroadcastNotifyRspBean();
            // Unlike the request parser, SN here gets no numeric or range check; a missing SN
            // element throws at this point and yields null.
            rspBean.setSn(snElement.getTextTrim());
            rspBean.setDeviceId(deviceId);
            rspBean.setResult(result);
            return rspBean;
        }
        catch (Exception e)
        {
            LOGGER.error("executeSipRespXmlToBean", "2", "parse sip message to bean fail", e);
            return null;
        }
        
    }

    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Null gives false, and both the exact text "<Response>" and the closing tag must appear
        // somewhere in the body.
        return (null != srcData &&
                srcData.contains("<Response>") &&
                srcData.contains("</Response>"));
    }
}
