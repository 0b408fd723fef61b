/*
 * Answers device status requests sent by external domains over SIP.
 * processExdomainDeviceStatusRequest parses the body, uses commonManager to resolve where to
 * reply, and gets the status from getDeviceStatus. getDeviceStatus checks the shared device table
 * first, then whether the request names the local domain. How the reply is sent depends on
 * protocol type: type 6 is answered on the same SIP session, with either a success body or a 400
 * error, while other types get a new MANSCDP message sent to the resolved SIP URL. A body that
 * cannot be parsed gets errorResponse. Any EIVSException is logged and ends handling with no
 * reply.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.pcg.common.constants.OnlineType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.DeviceStatusRspBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.catalog.DeviceStatusServerService;

import org.springframework.beans.factory.annotation.Autowired;

public class DeviceStatusServerServiceImpl implements DeviceStatusServerService
{
    /**
     * 设备在线状态查询 日志打印
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Override
    public void processExdomainDeviceStatusRequest(SipMsgRspBean sipMsgRspBean)
    {
        try
        {
            String deviceStatusSrcCode = sipMsgRspBean.getSrcCode();

            String deviceStatusProtocolType = sipMsgRspBean.getProtocolType();
            String deviceStatusMsgType = sipMsgRspBean.getMsgType();

            Object deviceStatusObject = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                    deviceStatusProtocolType, deviceStatusMsgType);

            int protocolType = Integer.parseInt(deviceStatusProtocolType);
            SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(deviceStatusSrcCode, protocolType);
            // If no reply target can be resolved, nothing is sent at all, not even an error
            // response.
            if (null == sipUrlBean)
            {
                return;
            }

            String exDomainNodeCode = sipMsgRspBean.getExDomainNodeCode();
            ExternDomainInfo externDomainInfo = sipUrlBean.getExternDomainInfo();

            // With a node code present, sipUrlBean gets a derived ExternDomainInfo for replies
            // sent through it. The local externDomainInfo still holds the original, and its encode
            // type is what the type 6 success reply uses.
            if (null != exDomainNodeCode)
            {
                ExternDomainInfo temp = CommonMethod.createExternDomainInfo(externDomainInfo, exDomainNodeCode);
                sipUrlBean.setExternDomainInfo(temp);
            }
            // A null parse result gets an error reply. A non-null object of any other type is
            // dropped silently.
            if (null == deviceStatusObject)
            {
                errorResponse(sipUrlBean, sipMsgRspBean);
                return;
            }
            else if (!(deviceStatusObject instanceof CatalogReqBean))
            {
                return;
            }

            // protocol type 6 is DB33
            boolean isDb33 = (6 == Integer.parseInt(deviceStatusProtocolType)) ? true : false;
            CatalogReqBean sipDeviceStatusReqBean = (CatalogReqBean) deviceStatusObject;
            // getDeviceStatus passes this source code as the first argument of
            // getDevInfoByConnCode.
            sipDeviceStatusReqBean.setExtCode(deviceStatusSrcCode);

            // For type 6 the resource code comes from the SIP To code, replacing whatever value
            // the body parsed into.
            if (isDb33)
            {
                sipDeviceStatusReqBean.setResourceCode(sipMsgRspBean.getToCode());
            }

            DeviceStatusRspBean httpDeviceStatusRespBean = getDeviceStatus(sipDeviceStatusReqBean, protocolType);
            // For type 6, result "1" is answered with SIP 400 on the session instead of a status
            // body. Other protocols send the body even when the result is "1".
            if (isDb33 && httpDeviceStatusRespBean.getResultCode().equals(String.valueOf(1)))
            {
                SipAdapter.doErrorResponse(sipMsgRspBean.getSessionId(), 400);
            }
            else
            {
                String deviceStatusRespData = MsgTransHandler.executeHttpToSipResp(httpDeviceStatusRespBean,
                        deviceStatusProtocolType, deviceStatusMsgType);
                if (isDb33)
                {
                    SipAdapter.doSuccessResponse(sipMsgRspBean.getSessionId(), deviceStatusRespData, "Application/DDCP",
                            externDomainInfo.getEncodeType());
                }
                else
                {
                    // Other protocols send the reply as a new message to sipUrlBean rather than
                    // answering on the session.
                    SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceStatusRespData, "application/MANSCDP+xml", true);
                    SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
                }

                LOGGER.info("processExdomainCatalogRequest", "response a success message to domainCode[" + deviceStatusSrcCode + "] content["
                        + deviceStatusRespData + "]");
            }
            
            
        }
        catch (EIVSException e)
        {
            LOGGER.error("processExdomainDeviceStatusRequest", "process device status request fail", e);
            return;
        }
        
        
    }

    /**
     * Builds a minimal request carrying only the source code as resource and the message sequence,
     * so the error body refers to the original request. It is always sent as a new message to
     * sipUrlBean, whatever the protocol type.
     */
    private void errorResponse(SipUrlBean sipUrlBean, SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        CatalogReqBean sipDeviceStatusReqBean = new CatalogReqBean();
        sipDeviceStatusReqBean.setResourceCode(sipMsgRspBean.getSrcCode());
        sipDeviceStatusReqBean.setMsgSeq(sipMsgRspBean.getMsgSeq());
        String deviceStatusErrorRespData = MsgTransHandler.commonErrorResp(sipDeviceStatusReqBean,
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceStatusErrorRespData, "application/MANSCDP+xml", true);

        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        LOGGER.info("errorResponse", "response a failed message to domainCode[" + sipMsgRspBean.getSrcCode()
                + "] deviceStatusErrorRespData[" + deviceStatusErrorRespData + "]");
    }

    /**
     * resultCode starts at 1 and becomes 0 only when a shared device is found or the resource code
     * equals the local domain's conn code. A failed getLocalDomainInfo is logged and leaves the
     * result at 1.
     */
    private DeviceStatusRspBean getDeviceStatus(CatalogReqBean sipDeviceStatusReqBean, int protocolType)
    {
        DeviceStatusRspBean httpDeviceStatusRespBean = new DeviceStatusRspBean();
        int resultCode = 1;
        ShareDevInfoBean shareDevInfoBean = shareResInfoDao.getDevInfoByConnCode(sipDeviceStatusReqBean.getExtCode(),
                1, sipDeviceStatusReqBean.getResourceCode());

        if (null != shareDevInfoBean)
        {
            resultCode = 0;
            // The same isOnline value, turned into a string by concatenation, fills both online
            // and status.
            httpDeviceStatusRespBean.setOnline(shareDevInfoBean.getIsOnline() + "");
            httpDeviceStatusRespBean.setStatus(shareDevInfoBean.getIsOnline() + "");
        }
        else
        {
            DomainProtocolInfo info = null;
            try
            {
                info = commonManager.getLocalDomainInfo(protocolType);

                // For example, if the request names the local domain's own conn domain code, the
                // lookup misses but the reply still reports online.
                if (sipDeviceStatusReqBean.getResourceCode().equals(info.getConnDomainCode()))
                {
                    resultCode = 0;
                    httpDeviceStatusRespBean.setOnline(OnlineType.ONLINE.getOnlineValue());
                    httpDeviceStatusRespBean.setStatus(OnlineType.ONLINE.getOnlineValue());
                }
            }
            catch (EIVSException e)
            {
                LOGGER.error("getDeviceStatus","get device info fail",e);
            }
        }
        // The response echoes the request's sequence, resource code and resource type, so it lines
        // up with the request whatever the outcome.
        httpDeviceStatusRespBean.setMsgSeq(sipDeviceStatusReqBean.getMsgSeq());
        httpDeviceStatusRespBean.setResultCode(resultCode + "");
        httpDeviceStatusRespBean.setResourceCode(sipDeviceStatusReqBean.getResourceCode());
        httpDeviceStatusRespBean.setResourceType(sipDeviceStatusReqBean.getResourceType());
        return httpDeviceStatusRespBean;
    }
}
