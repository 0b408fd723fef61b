/*
 * Answers a local query for the sharing details of one alarm-in device. The XML request names the
 * device in DevCode. The matching share record's device ID, type and name go back in a
 * Content/ShareDevInfo document as an NSS_GET_EX_ALARM_IN_INFO_RSP with status 0. Malformed XML
 * gets the same response type with no body and status 1.
 */
package com.huawei.pcg.service.alarm.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.alarm.AlarmInInfoService;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

public class AlarmInInfoServiceImpl implements AlarmInInfoService {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Override
    public void getAlarmInInfo(final NssCmd nssCmd) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(nssCmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        // An empty request body ends handling with no reply at all.
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }
        LOGGER.info("processRequest receive a request message.xmlMsg," + MsgUtil.filterPwdLogMessage(xmlMsg));

        try {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element root = doc.getRootElement();
            // DevCode is read as trimmed text directly under the root element and used as the
            // local device code for the lookup.
            String localDevCode = root.element("DevCode").getTextTrim();

            ShareDevInfoBean shareDevInfoBean = shareResInfoDao
                    .getShareResInfoByLocalDevCode(localDevCode);
            // When nothing is shared for that code, only a log line is written and the requester
            // gets no response.
            if (null != shareDevInfoBean) {
                Document document = DocumentHelper.createDocument();
                Element content = document.addElement("Content");
                Element devceInfo = content.addElement("ShareDevInfo");
                devceInfo.addElement("LocalDevCode").addText(localDevCode);
                devceInfo.addElement("DeviceID").addText(shareDevInfoBean.getDeviceID());
                devceInfo.addElement("DeviceType").addText(shareDevInfoBean.getDeviceType());
                devceInfo.addElement("Name").addText(shareDevInfoBean.getName());

                // The last argument 0 marks success; the parse-failure path below sends 1.
                CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_EX_ALARM_IN_INFO_RSP, document.asXML(), 0);
                LOGGER.info("get alarm in info successful,xml is " + document.asXML());
            } else {
                LOGGER.info("queryShareResInfoByLocalDevCode  return  null ; local dev code:  "
                        + localDevCode);
            }
        } catch (DocumentException e) {
            LOGGER.error("query alarm in info fail");
            CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_EX_ALARM_IN_INFO_RSP, null, 1);
        }

    }
}
