/*
 * Static converters that turn internal stream-start and I-frame requests into outbound request
 * beans, and read and build the XML used to exchange shared-device details. Both parseParam
 * overloads split a combined "deviceCode#exCode" source string into camera code and external
 * domain id, and reject strings that lack the '#'. parseDeviceDetailInfoMsg pulls two fields from
 * a ShareDevInfo XML element into a ShareDevInfoBean. constructDeviceDetailRsp goes the other way,
 * building a Content/ShareDevInfo reply and adding connection, credential and token fields only
 * for one external protocol type. No state is shared apart from the logger.
 */
package com.huawei.pcg.msgtransfer.mu;

import com.huawei.nss.cbb.CbbService;
import com.huawei.nss.cbb.cipher.CipherPcg;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.NssIfameReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssStreamSetupReqBean;
import com.huawei.pcg.protocol.nss.bean.IframeReqBean;
import com.huawei.pcg.protocol.nss.bean.StreamStartReq;
import com.huawei.pcg.service.edm.manager.MilestoneTokenExecutors;
import com.huawei.pcg.service.media.manager.MediaClientManager;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class MutoPcgReqTrans
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Every member is static, so the class is never instantiated.
     */
    private MutoPcgReqTrans()
    {

    }

    /**
     * PCG内部自描述消息转换
     */
    public static NssStreamSetupReqBean parseParam(StreamStartReq streamStartReq) throws EIVSException
    {
        NssStreamSetupReqBean streamSetupRequestBean = new NssStreamSetupReqBean();
        streamSetupRequestBean.setServiceID(streamStartReq.getServiceID());

        String srcCode = streamStartReq.getStrCode();
        String cameraCode = null;
        String externId = null;

        // The split uses the first '#': "CAM01#EXT9" gives camera "CAM01" and extern id "EXT9",
        // "a#b#c" gives "a" and "b#c", and "CAM01#" gives an empty extern id.
        int indexOf = srcCode.indexOf("#");
        if (-1 == indexOf)
        {
            throw new EIVSException("279140000", "srcCode is illegal");
        }
        cameraCode = srcCode.substring(0, indexOf);
        externId = srcCode.substring(indexOf + 1, srcCode.length());

        streamSetupRequestBean.setCameraCode(cameraCode);
        streamSetupRequestBean.setExternDoaminId(externId);

        streamSetupRequestBean.setStreamId(String.valueOf(streamStartReq.getStreamID()));
        streamSetupRequestBean.setServiceType(String.valueOf(streamStartReq.getServiceType()));
        // The server IP comes only from the video address; the audio address contributes just its
        // port.
        streamSetupRequestBean.setServerIP(streamStartReq.getDstVideoIPPort().getIp());
        streamSetupRequestBean.setServerVideoPort(streamStartReq.getDstVideoIPPort().getPort());
        streamSetupRequestBean.setServerAudioPort(streamStartReq.getDstAudioIPPort().getPort());

        streamSetupRequestBean.setSrcTransProtocol(streamStartReq.getSrcTransProtocol());
        streamSetupRequestBean.setDstTransProtocol(streamStartReq.getDstTransProtocol());

        // Both times stay 0 unless the service type is a record or replay mode, so live requests
        // send zero for start and end.
        long startTime = 0;
        long endTime = 0;
        if (MediaClientManager.isRecordOrReplayMode(streamStartReq.getServiceType()))
        {
            startTime = DateUtils.getTime(streamStartReq.getTimeSpan().getStartTime(), "yyyyMMddHHmmss");
            // Integer division by 1000 drops the last three digits, e.g. 1700000000123 becomes
            // 1700000000.
            startTime = startTime / 1000;
            endTime = DateUtils.getTime(streamStartReq.getTimeSpan().getEndTime(), "yyyyMMddHHmmss");
            endTime = endTime / 1000;
        }
        streamSetupRequestBean.setStartTime(startTime);
        streamSetupRequestBean.setEndTime(endTime);

        return streamSetupRequestBean;
    }

    /**
     * Parses the XML text, takes the ShareDevInfo child of whatever root element it has, and
     * copies the trimmed OriginDevCode into the bean's local device code along with the trimmed
     * DeviceType. If parsing throws DocumentException, the error is logged and null is returned,
     * so callers must handle a null result.
     */
    public static ShareDevInfoBean parseDeviceDetailInfoMsg(String xmlMsg)
    {
        Element rootElement;
        Element shareDevInfoElement;
        String originDevCode;
        String deviceType;
        Document doc;
        ShareDevInfoBean shareDevInfoBean = null;
        try
        {
            doc = SecurityDocumentHelper.parseText(xmlMsg);
            rootElement = doc.getRootElement();
            shareDevInfoElement = rootElement.element("ShareDevInfo");
            originDevCode = shareDevInfoElement.elementTextTrim("OriginDevCode");
            deviceType = shareDevInfoElement.elementTextTrim("DeviceType");
            shareDevInfoBean = new ShareDevInfoBean();
            shareDevInfoBean.setLocalDevCode(originDevCode);
            shareDevInfoBean.setDeviceType(deviceType);
        }
        catch (DocumentException e)
        {
            LOGGER.error("parseTransProtocolModMsg", "279139001", "parse xml error", e);
        }
        return shareDevInfoBean;
    }

    /**
     * Builds a Content root holding one ShareDevInfo element. TransProtocol comes from the share
     * bean, while Protocol and ExdomainProtocol both carry the external domain's protocol type. A
     * null camera id is written as an empty string, and the result is returned as serialized XML
     * text.
     */
    public static String constructDeviceDetailRsp(ShareDevInfoBean shareDevInfoBean, DomainExternInfo externInfo)
    {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        Element shareDevelement = root.addElement("ShareDevInfo");

        shareDevelement.addElement("TransProtocol").addText(String.valueOf(shareDevInfoBean.getTransProtocol()));
        shareDevelement.addElement("Protocol").addText(String.valueOf(externInfo.getProtocolType()));
        shareDevelement.addElement("ExdomainProtocol").addText(String.valueOf(externInfo.getProtocolType()));
        shareDevelement.addElement("CameraId").addText(StringUtil.processNullStrToEmpty(shareDevInfoBean.getIpcDeviceId()));
        // 5: Milestone external domain
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == externInfo.getProtocolType().intValue())
        {
            String hostName = "";
            String port = "";
            if (StringUtils.isNotEmpty(shareDevInfoBean.getAddress()))
            {
                String[] addressParts = shareDevInfoBean.getAddress().split(":");
                hostName = addressParts[0];
                if (addressParts.length > 1)
                {
                    port = addressParts[1];
                }
            }
            // The external domain code serves both as the user name written into the reply and as
            // the key for looking up the token.
            String userName = externInfo.getExDomainCode();
            String pwd = externInfo.getConnUserPassword();
            if (StringUtils.isNotEmpty(pwd))
            {
                try
                {
                    // The key is fetched by name from CbbService, and an empty stored IV is passed
                    // to the cipher as null rather than as an empty string.
                    CipherPcg cipher = CipherPcg.getInstance(CbbService.getKey("PCG_ExdomainKey"),
                            StringUtils.defaultIfEmpty(externInfo.getConnUserPasswordIv(), null));
                    pwd = cipher.decrypt(pwd);
                }
                catch (Exception e)
                {
                    LOGGER.error("constructDeviceDetailRsp", "Milestone Pwd Decrypt", e);
                }
            }

            String platformIp = externInfo.getConnIp();
            String platformPort = String.valueOf(externInfo.getConnPort());
            String token = MilestoneTokenExecutors.getInstance().getMilestoneToken(userName);
            shareDevelement.addElement("HostName").addText(hostName);
            shareDevelement.addElement("Port").addText(port);
            shareDevelement.addElement("UserName").addText(userName);
            shareDevelement.addElement("Password").addText(pwd);
            shareDevelement.addElement("PlatformIp").addText(platformIp);
            shareDevelement.addElement("PlatformPort").addText(platformPort);
            shareDevelement.addElement("Token").addText(StringUtil.processNullStrToEmpty(token));
        }

        return document.asXML();
    }

    /**
     * Converts an I-frame request. Unlike the stream-setup overload, it fills only the service id,
     * the split camera code and extern id, and a message sequence number, with no addresses or
     * times.
     */
    public static NssIfameReqBean parseParam(IframeReqBean iframeReqBean) throws EIVSException
    {
        NssIfameReqBean nssIfameReqBean = new NssIfameReqBean();
        nssIfameReqBean.setServiceId(iframeReqBean.getServiceID());
        String srcCode = iframeReqBean.getStrCode();
        String cameraCode = null;
        String externId = null;

        // Same first-'#' split rule as the stream-setup overload; here the raw source code is also
        // logged before the exception is thrown.
        int indexOf = srcCode.indexOf("#");
        if (-1 == indexOf)
        {
            LOGGER.info("current srcCode(true type is :deviceCode#exCode) =", srcCode);
            throw new EIVSException("279140000", "srcCode is illegal");
        }

        cameraCode = srcCode.substring(0, indexOf);
        externId = srcCode.substring(indexOf + 1, srcCode.length());
        nssIfameReqBean.setCameraCode(cameraCode);
        nssIfameReqBean.setExternDoaminId(externId);

        // The sequence number is drawn from MsgSeqManager's device-control sequence when the
        // conversion runs, not taken from the incoming request.
        nssIfameReqBean.setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());

        return nssIfameReqBean;
    }

}
