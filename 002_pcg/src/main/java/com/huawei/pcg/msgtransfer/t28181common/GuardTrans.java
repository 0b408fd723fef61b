/*
 * Converts guard (arm and disarm) device-control commands between HTTP beans and SIP XML. An HTTP
 * request bean becomes a Control message of type DeviceControl carrying DeviceID and GuardCmd, and
 * responses come from the superclass helper. An incoming SIP command is parsed into a
 * SipGuardReqBean, and an incoming SIP reply into a SipGuardRspBean; commonErrorResp answers a
 * parsed SipGuardReqBean with ERROR. Both parsers log failures and return null rather than
 * throwing.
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
import com.huawei.pcg.msgtransfer.model.httpbean.NssGuardReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipGuardReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipGuardRspBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 布撤防消息类
 *
 */

public class GuardTrans extends MsgTransSuperClass
{
    /**
     * 日志类句柄
     **/
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 构造布撤防错误响应
     */
    @Override
    public String commonErrorResp(Object object) {
    	// The error reply takes its SN and device code from a SipGuardReqBean, the type
    	// executeSipReqXmlToBean returns. It carries only Result ERROR.
    	SipGuardReqBean gSipSetGuardReqBean = (SipGuardReqBean) object;
        Document document = MessageUtil.constructSipXmlSchema("Response",
                "DeviceControl",
                gSipSetGuardReqBean.getSn());
        Element newRootElement = document.getRootElement();
        newRootElement.addElement("DeviceID")
                          .setText(gSipSetGuardReqBean.getDeviceCode());
        Element result = newRootElement.addElement("Result");
        result.setText("ERROR");
        return document.asXML();
    }

    
    /**
     * LDAP的http@请求处理构造sip消息函数逻辑
     * 
     * @param object NssGuardReqBean
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        NssGuardReqBean gHttpGuardReqBean = (NssGuardReqBean) object;
        // The outgoing SN is the request's SIP message sequence, and DeviceID is its alarm input
        // code. GuardCmd is appended afterwards by setGuardCmd, so it follows DeviceID in the
        // document.
        Document document = MessageUtil.constructSipXmlSchema("Control",
                "DeviceControl",
                gHttpGuardReqBean.getSipMsgSeq());
        Element root = document.getRootElement();

        root.addElement("DeviceID").setText(gHttpGuardReqBean.getAlarmInCode());

        setGuardCmd(root, gHttpGuardReqBean);
        return document.asXML();

    }

    /**
     * Nms的布撤防值转换
     * 
     * @param root XML文档Root
     * @param gHttpGuardReqBean 布撤防请求
     */
    private void setGuardCmd(Element root, NssGuardReqBean gHttpGuardReqBean)
    {
        String msgType = gHttpGuardReqBean.getMsgType();
        // Message type 3614GUARD becomes SetGuard and 3614UNGUARD becomes ResetGuard. Any other
        // type is only logged, so the document is returned without a GuardCmd element.
        if (msgType.equals("3614GUARD"))
        {
            root.addElement("GuardCmd").setText("SetGuard");
        }
        else if (msgType.equals("3614UNGUARD"))
        {
            root.addElement("GuardCmd").setText("ResetGuard");
        }
        else
        {
            LOGGER.error("setGuardCmd", "5001", "Http Guard Req MsgType unsupport.");
        }
    }

    @Override
    public String executeHttpToSipResp(Object object)
    {
        return buildCommonRspBean(object, "DeviceControl");
    }

    /**
     * LDAP发起的布撤防指令解析
     * 
     * @param sipData 接收到的SIP消息内容
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        try
        {
            // 创建Document Root
            Document document = SecurityDocumentHelper.parseText(sipData);
            Element rootElement = document.getRootElement();

            // SN
            Element snElement = rootElement.element("SN");
            String sn = snElement.getTextTrim();
            // An empty, non-numeric or out-of-int SN becomes 0, so it fails the range check below.
            int snNum = StringUtils.isEmpty(sn) ? 0 : NumberUtils.toInt(sn, 0);
            // The SN must lie between 1 and 65535. For example, "70000" exceeds 65535 and "0" is
            // below 1, so both throw EIVSException, while "12" passes and is kept as int 12.
            if(StringUtils.isEmpty(sn) || snNum < 1 || snNum > 65535){
                throw new EIVSException("2", "paramName[SN] is null or not valid.");
            }
            // DeviceId
            Element deviceElement = rootElement.element("DeviceID");
            // GuardCmd
            Element guardCmdElement = rootElement.element("GuardCmd");
            
            // A missing DeviceID or GuardCmd element is passed as null to its mandatory check
            // instead of causing a lookup failure.
            String deviceID = deviceElement == null ? null : deviceElement.getTextTrim();
            CommonMethod.checkSipParam("DeviceID",
                    deviceID,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            String guardCmd = guardCmdElement == null ? null : guardCmdElement.getTextTrim();
            CommonMethod.checkSipParam("GuardCmd",
                    guardCmd,
                    true,
                    "SetGuard|ResetGuard");
            // 获取配置信息
            String resourceType = TransUtil.getResourceType(deviceID);

            // 构造gSipGuardReqBean
            SipGuardReqBean gSipSetGuardReqBean = new SipGuardReqBean();
            // The bean holds the range-checked int SN, the validated device code and command, and
            // the resource type derived from the device ID. The resource type is not validated
            // further.
            gSipSetGuardReqBean.setSn(snNum);
            gSipSetGuardReqBean.setDeviceCode(deviceID);
            gSipSetGuardReqBean.setGuardCmd(guardCmd);
            gSipSetGuardReqBean.setDevType(resourceType);
            return gSipSetGuardReqBean;
        }
        catch (EIVSException e)
        {
             // Failed parameter checks are logged with code "2" and then turned into null, the
             // same outcome as unparseable XML.
             LOGGER.error("executeSipReqXmlToBean",
             "2",
             "Parse t28181 guard sip xml to SipGuardReqBean fail.",
             e);
            return null;
        }
        catch (DocumentException e1)
        {
            LOGGER.error("executeSipReqXmlToBean",
                    "2",
                    "Parse Document fail.",
                    e1);
            return null;
        }
    }

    /**
     * Ldap回应NMS布撤防SIP解析
     * 
     * @param sipData 接收到的消息内容
     */
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        SipGuardRspBean gSipGuardRspBean = null;
        try
        {
            Document guardDocument = SecurityDocumentHelper.parseText(sipData);
            Element rootElement = guardDocument.getRootElement();
           
            // SN
            Element snElement = rootElement.element("SN");
            // DeviceId
            Element deviceIdElement = rootElement.element("DeviceID");
            // Result
            Element resultElement = rootElement.element("Result");
            
            // Result and DeviceID are null-guarded and validated. The SN is copied as text with no
            // numeric or range check, unlike the request parser.
            String result = resultElement == null ? null : resultElement.getTextTrim();
            String deviceId = deviceIdElement == null ? null : deviceIdElement.getTextTrim();
            CommonMethod.checkSipParam("Result",
                    result,
                    true,
                    "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID",
                    deviceId,
                    true,
                    "[a-zA-Z0-9-_]{1,32}$");
            // 构造SipGuardRspBean
            gSipGuardRspBean = new SipGuardRspBean();
            gSipGuardRspBean.setSn(snElement.getTextTrim());
            gSipGuardRspBean.setGuardDeviceId(deviceId);
            gSipGuardRspBean.setResult(result);
            // Result OK gives result code "0", and any other Result gives "1". The raw Result text
            // is stored alongside the code.
            gSipGuardRspBean.setResultCode((result.equals(ResultType.OK.toString())) ? "0"
                    : "1");
        }
        catch (EIVSException e)
        {
            LOGGER.error("executeSipRespXmlToBean",
                    "2",
                    "parse t28181 guard sip response xml\uff08exdomain -> local\uff09 to SipGuardRspBean fail",
                    e);
            return null;
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipRespXmlToBean",
                    "2",
                    "parse t28181 guard sip response xml\uff08exdomain -> local\uff09 to SipGuardRspBean fail",
                    e);
            return null;
        }
        return gSipGuardRspBean;
    }

}
