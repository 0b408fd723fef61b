/*
 * Adapts the 28181 DeviceControl remote boot command in both directions. An HTTP request becomes a
 * Control/DeviceControl XML with DeviceID and TeleBoot set to "Boot". Incoming SIP requests and
 * responses are parsed with SecurityDocumentHelper, then SN, DeviceID and TeleBoot or Result are
 * validated before the fields are copied into beans. Any parse or validation failure is logged and
 * turns into null. commonErrorResp takes a request bean from executeSipReqXmlToBean and answers it
 * with Result ERROR, echoing its SN and DeviceID.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.msgtransfer.MsgTransSuperClass;
import com.huawei.pcg.msgtransfer.model.httpbean.NssTeleBootReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipTeleBootReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipTeleBootRspBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 28181远程启动设备消息适配 <br>
 */
public class TeleBootTrans extends MsgTransSuperClass {
    /**
     * 日志
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String commonErrorResp(Object object) {

        // The argument must be a SipTeleBootReqBean, as produced by executeSipReqXmlToBean; any
        // other type fails the cast.
        SipTeleBootReqBean gSipTeleBootReqBean = (SipTeleBootReqBean) object;
        Document textXml = null;
        // The request's SN is echoed so the peer can match this error to the command it sent.
        textXml = MessageUtil.constructSipXmlSchema("Response", "DeviceControl", gSipTeleBootReqBean.getSn());
        Element root = textXml.getRootElement();
        // 创建DeviceID和Result标签
        root.addElement("DeviceID").setText(gSipTeleBootReqBean.getDeviceCode());
        Element result = root.addElement("Result");
        result.setText("ERROR");
        return textXml.asXML();
    }

    @Override
    public String executeHttpToSipReq(Object object) {
        // 将Http协议消息体,转化为对应的sip消息体
        NssTeleBootReqBean gNssTeleBootReqBean = (NssTeleBootReqBean) object;
        String devCode = gNssTeleBootReqBean.getDevCode();

        // The HTTP bean's SIP message sequence becomes the SN of the outgoing command.
        Document textXml = MessageUtil.constructSipXmlSchema("Control", "DeviceControl",
                gNssTeleBootReqBean.getSipMsgSeq());
        Element root = textXml.getRootElement();
        // 创建DeviceID和TeleBoot标签
        root.addElement("DeviceID").setText(devCode);
        // "Boot" is also the only TeleBoot value accepted when parsing inbound requests.
        root.addElement("TeleBoot").setText("Boot");
        return textXml.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object object) {
        // Success replies go through the superclass's common builder with command type
        // "DeviceControl".
        return buildCommonRspBean(object, "DeviceControl");
    }

    @Override
    public Object executeSipReqXmlToBean(String sipData) {

        try {
            Document document = SecurityDocumentHelper.parseText(sipData);
            // 读取根节点
            Element rootElement = document.getRootElement();
            Element snElement = rootElement.element("SN");
            String sn = snElement.getTextTrim();
            // A non-numeric SN maps to 0 through toInt's default, so it fails the range check with
            // the empty case. For example, "12" passes, while "0", "abc" and "70000" throw and end
            // in a null return.
            int snNum = StringUtils.isEmpty(sn) ? 0 : NumberUtils.toInt(sn, 0);
            if (StringUtils.isEmpty(sn) || snNum < 1 || snNum > 65535) {
                throw new EIVSException("2", "paramName[SN] is null or not valid.");
            }
            Element deviceElement = rootElement.element("DeviceID");
            // A missing DeviceID element becomes null, which is still passed to checkSipParam
            // together with the pattern.
            String deviceID = deviceElement == null ? null : deviceElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID", deviceID, true, "[a-zA-Z0-9-_]{1,32}$");
            Element gtardCmdElement = rootElement.element("TeleBoot");
            String teleBoot = gtardCmdElement == null ? null : gtardCmdElement.getTextTrim();
            CommonMethod.checkSipParam("TeleBoot", teleBoot, true, "Boot");
            // The device type is derived from the device ID by TransUtil and stored with the
            // request.
            String resourceType = TransUtil.getResourceType(deviceID);
            SipTeleBootReqBean gSipTeleBootReqBean = new SipTeleBootReqBean();
            // The request bean stores the SN as the parsed int, while the response bean further
            // down stores the trimmed text.
            gSipTeleBootReqBean.setSn(snNum);
            gSipTeleBootReqBean.setDeviceCode(deviceID);
            gSipTeleBootReqBean.setTeleBoot(teleBoot);
            gSipTeleBootReqBean.setDevType(resourceType);
            return gSipTeleBootReqBean;
        }
        catch (EIVSException e) {
            // Validation failures and XML parse errors are handled the same way: log, then return
            // null.
            LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse t28181 Tele Boot sip request XML to SipTeleBootReqBean fail.", e);
            return null;
        }
        catch (DocumentException e) {
            LOGGER.error("executeSipReqXmlToBean", "2",
                    "Parse t28181 Tele Boot sip request XML to SipTeleBootReqBean fail.", e);
            return null;
        }
    }

    @Override
    public Object executeSipRespXmlToBean(String sipData) {
        try {
            Document document = SecurityDocumentHelper.parseText(sipData);
            // 读取根节点
            Element rootElement = document.getRootElement();
            // 获得命令序号
            Element snElement = rootElement.element("SN");
            String sn = snElement.getTextTrim();
            int snNum = StringUtils.isEmpty(sn) ? 0 : NumberUtils.toInt(sn, 0);
            if (StringUtils.isEmpty(sn) || snNum < 1 || snNum > 65535) {
                throw new EIVSException("2", "paramName[SN] is null or not valid.");
            }
            // 获得控制设备编号
            Element deviceIdElement = rootElement.element("DeviceID");
            String deviceId = deviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            // 获得控制结果
            Element resultElement = rootElement.element("Result");
            String result = resultElement.getTextTrim();
            // Result must match "OK|ERROR" before any bean is built.
            CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
            // 解析响应结果（result只接受OK/ERROR）
            SipTeleBootRspBean gSipTeleBootRspBean = new SipTeleBootRspBean();
            gSipTeleBootRspBean.setSn(snElement.getTextTrim());
            gSipTeleBootRspBean.setBootDeviceId(deviceId);
            gSipTeleBootRspBean.setResult(result);
            // 构造响应信息
            gSipTeleBootRspBean.setResultCode(result.equals(ResultType.OK.toString()) ? "0"
                    : "1");
            return gSipTeleBootRspBean;
        }
        catch (EIVSException e) {
            LOGGER.error("executeSipRespXmlToBean", "2",
                    "parse t28181 tele boot sip XML response （exdomain -> local） to SipTeleBootRspBean fail", e);
            return null;
        }
        catch (DocumentException e) {
            LOGGER.error("executeSipRespXmlToBean", "2",
                    "parse t28181 tele boot sip XML response （exdomain -> local） to SipTeleBootRspBean fail", e);
            return null;
        }
    }

}
