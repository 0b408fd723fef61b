/*
 * Answers a cross-domain device permission request. It decodes the XML text from the NSS command
 * and parses it into a PrivilegeCheckInfo. It then asks PrivilegeHelper whether every device in
 * the check list is covered by the requester's list, and replies with an
 * NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_RSP message. Each rejection path (empty XML, parse failure, an
 * empty or missing list) also sends that response type, with an empty body and a non-zero code, so
 * the sender gets a reply on those paths too.
 */
package com.huawei.pcg.service.privilege.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.service.privilege.ExdomainDevPrivilegeCheckService;
import com.huawei.pcg.service.privilege.bean.PrivilegeCheckInfo;
import com.huawei.pcg.service.privilege.utils.PrivilegeHelper;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

public class ExdomainDevPrivilegeCheckServiceImpl implements ExdomainDevPrivilegeCheckService {

    private static final MyLogger LOGGER = MyLogger.getLogger();


    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * 处理鉴权请求消息
     *
     * @param msg 鉴权请求消息
     */
    @Override
    public void processPrivilegeCheckRequest(NssCmd msg) {
        // The raw NSS payload has to be decoded into an NssXmlMessage before its XML string can be
        // read.
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            LOGGER.info("processPrivilegeCheckRequest", "xml message is empty.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_RSP, "", 279139001);
            return;
        }

        // A null result means the text could not be mapped to the Content structure.
        PrivilegeCheckInfo checkInfo = XmlTools.transXml2Bean(xmlMsg, PrivilegeCheckInfo.class);
        if (checkInfo == null) {
            LOGGER.error("processPrivilegeCheckRequest", "", "failed to transXml2Bean .");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_RSP, "", 279139001);
            return;
        }

        if (!checkInfo.isLegal()) {
            LOGGER.error("processPrivilegeCheckRequest", "", "the request dev list is null or empty");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_RSP, "", 279139001);
            return;
        }

        // A new helper is built for each request from that request's own privileged list, so no
        // match state carries over between calls.
        PrivilegeHelper helper = new PrivilegeHelper(checkInfo.getPrivilegedDevices(), shareResInfoDao);
        boolean bHasPrivilege = helper.hasPrivilegeForAllCheckedDevices(checkInfo.getNeedCheckPrivilegeDevices());
        // Code 0 marks a completed check; the body then tells whether access is granted.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CHECK_EXDOMAIN_DEV_PRIVILEGE_RSP, constructRespXML(bHasPrivilege), 0);
    }

    /**
     * Builds the reply body: true gives Content with HasPrivilege text 1, and false gives 0.
     */
    private String constructRespXML(boolean result) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        Element hasPrivilege = root.addElement("HasPrivilege");
        hasPrivilege.addText((result ? 1 : 0) + "");
        return document.asXML();
    }


}
