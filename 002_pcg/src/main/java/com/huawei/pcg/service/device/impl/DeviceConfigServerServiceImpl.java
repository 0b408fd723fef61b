/*
 * Answers a DeviceConfig SIP request with a fixed success response. deviceConfigReq converts the
 * SIP body to a bean through MsgTransHandler. When the result is a SipDeviceConfigReqBean,
 * executeHttpToSipResp builds a MANSCDP Response that echoes the request's serial number and
 * device code with Result OK. commonManager supplies the destination SIP URL for the sender's code
 * and protocol type, and the SIP message wrapper that SipAdapter sends. Any other conversion
 * result gets a 400 error on the request's session.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.sipbean.SipDeviceConfigReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.device.DeviceConfigServerService;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

public class DeviceConfigServerServiceImpl implements DeviceConfigServerService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Injected by Spring; it resolves the server SIP URL and wraps the XML body in a SipMsgBean.
     */
    @Autowired
    private CommonManager commonManager;

    @Override
    public void deviceConfigReq(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        LOGGER.info("deviceConfigReq",
                "receive DeviceConfig request sipMsg is :\n" + sipMsgRspBean.getSipContent());
        String deviceInfoSrcCode = sipMsgRspBean.getSrcCode();
        String deviceInfoProtocolType = sipMsgRspBean.getProtocolType();
        String deviceInfoMsgType = sipMsgRspBean.getMsgType();
        // The protocol type and message type select the conversion; a result that is not a
        // SipDeviceConfigReqBean, including null, falls to the 400 branch.
        Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                deviceInfoProtocolType, deviceInfoMsgType);
        if (object instanceof SipDeviceConfigReqBean)
        {
            SipDeviceConfigReqBean sipDeviceConfigReqBean = (SipDeviceConfigReqBean)object;
            // The protocol type string must be a decimal integer; otherwise parseInt throws
            // NumberFormatException and no response is sent from this method.
            int protocolType = Integer.parseInt(deviceInfoProtocolType);
            SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(deviceInfoSrcCode,
                    protocolType);
            String xml = executeHttpToSipResp(sipDeviceConfigReqBean);
            LOGGER.info("msg from pcg to smu is :\n" + MsgUtil.filterPwdLogMessage(xml));
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(xml, "application/MANSCDP+xml",
                    true);
            // The response XML is built before this check, so a missing URL only logs and returns
            // without any SIP reply.
            if (null == sipUrlBean)
            {
                LOGGER.info("processExdomainDeviceConfigReq", "sipUrlBean is null");
                return;
            }
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
            LOGGER.info("processExdomainDeviceConfigReq", "response a success message to domainCode["
                    + deviceInfoSrcCode + "] content[" + xml + "]");
        }
        else
        {
            // 400 Bad Request
            SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
        }

    }

    private String executeHttpToSipResp(final SipDeviceConfigReqBean respBean)
    {
        // constructSipXmlSchema
        Document document = MessageUtil.constructSipXmlSchema("Response", "DeviceConfig",
                respBean.getSn());
        // DeviceID and Result are appended after the children that constructSipXmlSchema placed
        // under the root.
        Element root = document.getRootElement();
        Element deviceIDElmt = root.addElement("DeviceID");
        deviceIDElmt.setText(respBean.getDeviceCode());

        Element resultElmt = root.addElement("Result");
        resultElmt.setText("OK");

        return document.asXML();
    }
}
