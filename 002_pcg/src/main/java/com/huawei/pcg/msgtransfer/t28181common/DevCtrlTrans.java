/*
 * Converts pan-tilt-zoom device control messages between HTTP-side beans and SIP XML bodies, in
 * both directions. Outbound requests take their XML from the request bean itself. Outbound
 * responses map a result code to OK or ERROR inside a DeviceControl Response. The two parse
 * methods read incoming SIP XML, check DeviceID plus PTZCmd or Result with
 * CommonMethod.checkSipParam, and return a bean, or null when parsing or a check throws. Apart
 * from a static logger no state is kept, so calls need no particular order.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPtzCtrlRspBean;

import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class DevCtrlTrans implements MsgTransProcessor
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String commonErrorResp(Object gObject)
    {
        // No error response body is produced for device control, so callers get null here.
        return null;
    }

    @Override
    public String executeHttpToSipReq(Object gSrcBean)
    {
        // A bean of any other type fails this cast with ClassCastException; the whole SIP body
        // comes from the bean's own buildSipXml.
        NssPtzCtrlReqBean gHttpPtzCtrlReqBean = (NssPtzCtrlReqBean) gSrcBean;
        return gHttpPtzCtrlReqBean.buildSipXml();
    }

    @Override
    public String executeHttpToSipResp(Object gSrcBean)
    {
        NssPtzCtrlRespBean gHttpPtzCtrlRespBean = (NssPtzCtrlRespBean) gSrcBean;
        // Only the exact code "0" maps to OK; any other code, including null, becomes ERROR,
        // because "0".equals(null) is false.
        String result = "0".equals(gHttpPtzCtrlRespBean.getResultCode()) ? ResultType.OK.toString()
            : ResultType.ERROR.toString();

        // DeviceID and then Result are appended to the root in this order, so the output element
        // order follows these two calls.
        Document document = MessageUtil.constructSipXmlSchema("Response",
            "DeviceControl", gHttpPtzCtrlRespBean.getMsgSeq());
        // DeviceID is filled from the connection code of the HTTP response.
        document.getRootElement().addElement("DeviceID").setText(gHttpPtzCtrlRespBean.getConnCode());
        document.getRootElement().addElement("Result").setText(result);
        return document.asXML();
    }

    @Override
    public Object executeSipReqXmlToBean(String gSipData)
    {
        try
        {
            Document document = SecurityDocumentHelper.parseText(gSipData);
            Element rootElement = document.getRootElement();

            // SN is read but never validated; its trimmed text is copied as is.
            Element snElement = rootElement.element("SN");
            Element deviceElement = rootElement.element("DeviceID");
            Element ptzCmdElement = rootElement.element("PTZCmd");
            Element infoElement = rootElement.element("Info");

            String deviceCode = deviceElement.getTextTrim();
            // A DeviceID that fails the pattern makes checkSipParam throw EIVSException, caught
            // below, so the method returns null.
            CommonMethod.checkSipParam("DeviceID", deviceCode, true, "[a-zA-Z0-9-_]{1,32}$");
            // The command is upper-cased before the check, so the stored value is upper case; it
            // must be exactly 16 hex characters, e.g. "0123456789abcdef" is kept as
            // "0123456789ABCDEF".
            String ptzCmd = ptzCmdElement.getTextTrim().toUpperCase(Locale.getDefault());
            CommonMethod.checkSipParam("PTZCmd", ptzCmd, true, "^[0-9ABCDEFabcdef]{16}$");
            SipPtzCtrlReqBean gSipPtzCtrlReqBean = new SipPtzCtrlReqBean();
            // Info and its ControlPriority child are both optional; when either is absent the
            // priority stays unset, and its text is never validated.
            if (null != infoElement)
            {
                Element controlPriorityElement = infoElement.element("ControlPriority");
                if (null != controlPriorityElement)
                {
                    String controlPriority = infoElement.elementText("ControlPriority");
                    gSipPtzCtrlReqBean.setControlPriority(controlPriority);
                }
            }

            gSipPtzCtrlReqBean.setDeviceCode(deviceCode);
            gSipPtzCtrlReqBean.setPtzCmd(ptzCmd);
            gSipPtzCtrlReqBean.setSn(snElement.getTextTrim());

            return gSipPtzCtrlReqBean;
        }
        catch (EIVSException e)
        {
            // Both failure types log and return null, so callers must treat null as an unusable
            // request.
            LOGGER.error("executeSipReqXmlToBean", "2", "Parse sip ptzcmd fail.", e);
            return null;
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipReqXmlToBean", "2", "Parse sip ptzcmd fail.", e);
            return null;
        }
    }

    @Override
    public Object executeSipRespXmlToBean(String gSipData)
    {
        try
        {
            Document gDevCtrlDocument = SecurityDocumentHelper.parseText(gSipData);
            Element rootElement = gDevCtrlDocument.getRootElement();
            Element snElement = rootElement.element("SN");
            Element deviceIdElement = rootElement.element("DeviceID");
            Element resultElement = rootElement.element("Result");

            String result = resultElement.getTextTrim();
            String deviceId = deviceIdElement.getTextTrim();
            // Result must be OK or ERROR; anything else throws EIVSException and yields null.
            CommonMethod.checkSipParam("Result", result, true, "OK|ERROR");
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            SipPtzCtrlRspBean gSipPtzCtrlRspBean = new SipPtzCtrlRspBean();
            gSipPtzCtrlRspBean.setSn(snElement.getTextTrim());
            // The device ID is stored as the bean's camera code.
            gSipPtzCtrlRspBean.setCameraCode(deviceId);
            gSipPtzCtrlRspBean.setResult(result);
            // Reverses the outbound mapping: "OK" gives result code "0" and, since the check
            // allows only OK or ERROR, "ERROR" gives "1".
            gSipPtzCtrlRspBean.setResultCode(result.equals(ResultType.OK.toString()) ? "0" : "1");
            return gSipPtzCtrlRspBean;
        }
        catch (EIVSException e)
        {
            LOGGER.error("executeSipRespXmlToBean", "2", "parse sip t669 message to bean fail", e);
            return null;
        }
        catch (DocumentException e)
        {
            LOGGER.error("executeSipRespXmlToBean", "2", "parse sip t669 message to bean fail", e);
            return null;
        }
    }

    /**
     * <p>
     * Description: 判断消息是否是response消息<br>
     * </p>
     *
     * @param gSrcData 源数据
     * @return [true:response消息，false:其他消息]
     */
    @Override
    public boolean isResponseMsg(String gSrcData)
    {
        // A plain substring test with no XML parsing: any text holding both tags counts, and null
        // returns false.
        return null != gSrcData && gSrcData.contains("<Response>") && gSrcData.contains("</Response>");
    }
}
