/*
 * Converts device online and offline status between an HTTP push bean and SIP XML. Outbound, a
 * DevStatusPushReqBean becomes a Notify with CmdType Keepalive whose Status is OK for online and
 * ERROR otherwise. Inbound, a SIP notify is parsed into the same bean type with the status mapped
 * back, device type fixed at "01" and push time set from the current clock. The response
 * directions are not used and return null.
 */
package com.huawei.pcg.msgtransfer.t28181common;

import com.huawei.pcg.common.constants.OnlineType;
import com.huawei.pcg.common.constants.ResultType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.DevStatusPushReqBean;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * <p>
 * Title:DevStatusPushTrans<br>
 * </p>
 *
 * <p>
 * Description: 设备上下线转换类<br>
 * </p>
 */
public class DevStatusPushTrans implements MsgTransProcessor
{
    // ////////////////////////////////////////////////////////////////////////////
    // Static Fields
    // ////////////////////////////////////////////////////////////////////////////
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public String commonErrorResp(Object gObject)
    {
        return null;
    }

    @Override
    public String executeHttpToSipReq(Object gSrcBean)
    {
        // Passing any other bean type fails this cast with ClassCastException.
        DevStatusPushReqBean gHttpDevStatusPushBean = (DevStatusPushReqBean) gSrcBean;
        // 设备状态以Keepalive通知发送
        Document document = MessageUtil.constructSipXmlSchema("Notify", "Keepalive",
            gHttpDevStatusPushBean.getMsgSeq());
        // Only the exact value OnlineType gives for ONLINE becomes OK; an offline, unknown or null
        // status is sent as ERROR.
        String status = OnlineType.getOnlineValueByName(OnlineType.ONLINE.toString()).equals(
            gHttpDevStatusPushBean.getDevStatus()) ? ResultType.OK.toString() : ResultType.ERROR.toString();
        document.getRootElement().addElement("DeviceID").setText(gHttpDevStatusPushBean.getDevCode());
        document.getRootElement().addElement("Status").setText(status);
        return document.asXML();
    }

    @Override
    public String executeHttpToSipResp(Object gSrcBean)
    {
        return null;
    }

    @Override
    public Object executeSipReqXmlToBean(String gSipData)
    {
        // The bean is created before the try so the success path returns it filled; each catch
        // resets it to null.
        DevStatusPushReqBean gSipDevStatusPushReqBean = new DevStatusPushReqBean();
        try
        {
            Document document = SecurityDocumentHelper.parseText(gSipData);

            Element devStatusPushReqRootElement = document.getRootElement();
            // CmdType, SN, Status and DeviceID are required: a missing one makes element() return
            // null, and the resulting NullPointerException is not caught here.
            String cmdType = devStatusPushReqRootElement.element("CmdType").getTextTrim();
            String sn = devStatusPushReqRootElement.element("SN").getTextTrim();
            String status = devStatusPushReqRootElement.element("Status").getTextTrim();
            String deviceId = devStatusPushReqRootElement.element("DeviceID").getTextTrim();
            CommonMethod.checkSipParam("DeviceID", deviceId, true, "[a-zA-Z0-9-_]{1,32}$");
            CommonMethod.checkSipParam("Status", status, true, "OK|ERROR");

            // After the check the status is only OK or ERROR, so OK becomes the online value and
            // ERROR the offline value.
            status = ResultType.OK.toString().equals(status) ? OnlineType.getOnlineValueByName(OnlineType.ONLINE
                .toString()) : OnlineType.getOnlineValueByName(OnlineType.OFFLINE.toString());
            gSipDevStatusPushReqBean.setMsgType(cmdType);
            // SN must parse as a decimal int; a non-numeric SN throws NumberFormatException, which
            // propagates to the caller.
            gSipDevStatusPushReqBean.setMsgSeq(Integer.parseInt(sn));
            gSipDevStatusPushReqBean.setDevCode(deviceId);
            gSipDevStatusPushReqBean.setDevStatus(status);
            gSipDevStatusPushReqBean.setDevType("01");
            // Push time is the local time of parsing, not a value from the message, as 14 digits
            // in yyyyMMddHHmmss form.
            gSipDevStatusPushReqBean.setPushTime(DateUtils.getCurrentDateTime("yyyyMMddHHmmss"));
        }
        catch (DocumentException docEx)
        {
            gSipDevStatusPushReqBean = null;
            // Parse errors are logged, while validation failures return null without logging.
            LOGGER.error("executeSipReqXmlToBean", "sipDevStatusPushReqBean is null", docEx);
        }
        catch (EIVSException eivsEx)
        {
            gSipDevStatusPushReqBean = null;
        }
        return gSipDevStatusPushReqBean;
    }

    @Override
    public Object executeSipRespXmlToBean(String gSipData)
    {
        return null;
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
        return null != gSrcData && gSrcData.contains("<Response>") && gSrcData.contains("</Response>");
    }
}
