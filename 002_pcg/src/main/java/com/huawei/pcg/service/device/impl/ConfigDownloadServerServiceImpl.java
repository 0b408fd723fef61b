/*
 * Answers a SIP configuration-download request from an external domain. configDownlodReq first
 * parses the SIP XML body into a bean. It then resolves the reply address from the source code and
 * protocol type, and can re-target that address to an external node named in the message. Next it
 * looks up the shared device by source code and device code, and builds an NSS response bean that
 * carries the device, the request's sequence number and its config type. It converts that bean
 * back to SIP XML and sends it. A body that fails to parse gets a generic error reply through
 * errorResponse, and a body of any other type gets a 400 response.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssConfigDownloadReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipConfigDownloadReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.device.ConfigDownloadServerService;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfigDownloadServerServiceImpl implements ConfigDownloadServerService {

    /**
     * Supplies both the reply address lookup and the SIP message wrapper used by the success and
     * error replies.
     */
    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Override
    public void configDownlodReq(SipMsgRspBean sipMsgRspBean) {
        try {
            String deviceInfoSrcCode = sipMsgRspBean.getSrcCode();
            String deviceInfoProtocolType = sipMsgRspBean.getProtocolType();
            String deviceInfoMsgType = sipMsgRspBean.getMsgType();

            // The result is only checked after the reply address is known, because the error reply
            // for a failed parse needs somewhere to go.
            Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                    deviceInfoProtocolType, deviceInfoMsgType);
            // A non-numeric protocol type throws NumberFormatException, which the EIVSException
            // catch below does not handle.
            int protocolType = Integer.parseInt(deviceInfoProtocolType);
            SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(deviceInfoSrcCode, protocolType);
            // With no reply address the request is dropped without any reply.
            if (null == sipUrlBean) {
                return;
            }

            String exDomainNodeCode = sipMsgRspBean.getExDomainNodeCode();
            ExternDomainInfo externDomainInfo = sipUrlBean.getExternDomainInfo();
            // When the message names an external node, a new ExternDomainInfo is built from the
            // looked-up one and that node code. It replaces the original on the URL bean, so both
            // the success and error replies go to that node.
            if (null != exDomainNodeCode) {
                ExternDomainInfo temp = CommonMethod.createExternDomainInfo(externDomainInfo, exDomainNodeCode);
                sipUrlBean.setExternDomainInfo(temp);
            }

            if (null == object) {
                errorResponse(sipUrlBean, sipMsgRspBean);
                return;
            }

            if (object instanceof SipConfigDownloadReqBean) {
                SipConfigDownloadReqBean sipConfigDownloadReqBean = (SipConfigDownloadReqBean) object;
                String deviceCode = sipConfigDownloadReqBean.getDeviceCode();
                ShareDevInfoBean deviceInfo = shareResInfoDao.getDevInfoByConnCode(deviceInfoSrcCode, 1,
                        deviceCode);

                // An unknown device is only logged, and unlike a parse failure no reply is sent
                // back.
                if (null == deviceInfo) {
                    LOGGER.info("Fail to find shareDevInfo.");
                    return;
                }

                NssConfigDownloadReqBean nssConfigDownloadReqBean = new NssConfigDownloadReqBean();
                nssConfigDownloadReqBean.setDeviceInfo(deviceInfo);
                nssConfigDownloadReqBean.setMsgType(deviceInfoMsgType);
                // This copies the node code as it stands, even when null, whereas the re-targeting
                // above applies it only when it is non-null.
                nssConfigDownloadReqBean.setExDomainCode(sipMsgRspBean.getExDomainNodeCode());
                // The request's SN is copied into the reply as its sequence number.
                nssConfigDownloadReqBean.setMsgSeq(sipConfigDownloadReqBean.getSn());
                nssConfigDownloadReqBean.setDeviceCode(sipConfigDownloadReqBean.getDeviceCode());
                nssConfigDownloadReqBean.setConfigType(sipConfigDownloadReqBean.getConfigType());
                nssConfigDownloadReqBean.setName(deviceInfo.getName());

                String deviceInfoRespData = MsgTransHandler.executeHttpToSipResp(nssConfigDownloadReqBean,
                        deviceInfoProtocolType, deviceInfoMsgType);

                // Uses the same content type and flag as errorResponse, so the two replies differ
                // only in their body.
                SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceInfoRespData, "application/MANSCDP+xml",
                        true);
                SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
                LOGGER.info("processExdomainConfigDownload", "response a success message to domainCode["
                        + deviceInfoSrcCode + "] content[" + deviceInfoRespData + "]");
            } else {
                // 400 Bad Request
                SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
            }

        } catch (EIVSException e) {
            // Any EIVSException from building or sending a SIP message ends here. An error reply
            // would take the same failing path, so it is logged with its message and not rethrown.
            LOGGER.error("error. " + e.getMessage());
        }
    }

    /**
     * Builds a generic error body from the request's source code and SIP message sequence, using
     * the original protocol and message type. It sends that body to the already re-targeted
     * address, and any EIVSException propagates to the catch in configDownlodReq.
     */
    private void errorResponse(SipUrlBean sipUrlBean, SipMsgRspBean sipMsgRspBean) throws EIVSException {
        CatalogReqBean sipDeviceInfoReqBean = new CatalogReqBean();
        sipDeviceInfoReqBean.setResourceCode(sipMsgRspBean.getSrcCode());
        // The sequence comes from the SIP message itself, because the parsed body that would carry
        // SN is unavailable here.
        sipDeviceInfoReqBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
        String deviceInfoErrorRespData = MsgTransHandler.commonErrorResp(sipDeviceInfoReqBean,
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceInfoErrorRespData, "application/MANSCDP+xml", true);
        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        LOGGER.info("errorResponse", "response a failed message to domainCode[" + sipMsgRspBean.getSrcCode()
                + "] deviceInfoErrorRespData[" + deviceInfoErrorRespData + "]");
    }
}
