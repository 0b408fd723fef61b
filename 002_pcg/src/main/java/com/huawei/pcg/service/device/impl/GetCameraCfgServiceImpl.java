/*
 * Answers the NSS camera configuration query (0x0112 request, 0x9112 response) for a device shared
 * from an ex-domain. getCameraCfg parses the request XML and splits CameraCode on # into a device
 * code and a numeric ex-domain id. It resolves the ex-domain's connection domain code through
 * ExternDomainInfoDao and the device through ShareResInfoDao. It then builds a
 * Content/VideoInChanInfo document from the device record plus fixed defaults. Malformed input is
 * answered with result 279139001, a missing ex-domain or device with 279139018, and a found device
 * with result 0 and the XML.
 */
package com.huawei.pcg.service.device.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.CameraTypeUtil;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.service.device.GetCameraCfgService;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 *EIVS 获取 SMU 配置的通道信息
 */
public class GetCameraCfgServiceImpl implements GetCameraCfgService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private ExternDomainInfoDao externDomainInfoDao;

    
    /**
     * 处理 0x0112 GetCameraCfgReq，回复 0x9112 GetCameraCfgRsp
     * 
     * @param nssCmd
     *            nss下行消息 0x0112 GetCameraCfgReq
     */
    @Override
    public void getCameraCfg(NssCmd nssCmd)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(nssCmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        LOGGER.info("getCameraCfg", " receive req msg " + "null" + " 0x0112 , xml is "
                + MsgUtil.filterPwdLogMessage(xmlMsg));
        // Logging happens before the empty check, so rejected requests are logged too.
        if (StringUtils.isEmpty(xmlMsg))
        {
            CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, null, 279139001);
            return;
        }
        try
        {
            Document doc = null;
            // A parse failure throws DocumentException, which is caught below and answered with
            // 279139001.
            doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element contentElement = doc.getRootElement();
            // A missing root ends the call without sending any response.
            if(null==contentElement)
            {
                return;
            }
            String cameraCode = contentElement.elementTextTrim("CameraCode");
            // Example: "1000#7" gives device code 1000 and ex-domain id 7; a missing CameraCode
            // becomes an empty array, and any parts after the second are ignored.
            String[] device = null == cameraCode ? new String[0] : cameraCode.split("#");
            // A code without # (one part) or a missing CameraCode is rejected here.
            if (device.length < 2)
            {
                CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, null, 279139001);
                return;
            }
            String deviceCode = device[0];
            // A non-numeric id such as "1000#x" throws NumberFormatException, which the catch
            // below answers with 279139001.
            int exdomainId = Integer.parseInt(device[1]);
            //通过额外程序节点id得到额外程序节点ConnDomainCode
            ExternDomainInfo externDomainInfo = externDomainInfoDao.getDomainExternInfoById(exdomainId);
            // The id must match a configured ex-domain; its connection domain code and protocol
            // type are both used below.
            if (null == externDomainInfo)
            {
                LOGGER.info("getCameraCfg", " resp error 0x9112 , no exdomain , exdomainId is "
                        + exdomainId);
                CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, null, 279139018);
                return;
            }
            //通过ConnDomainCode和设备编码得到设备信息
            ShareDevInfoBean  deviceInfo = shareResInfoDao.getDevInfoByConnCode(externDomainInfo.getConnDomainCode(),2,deviceCode);
            // The device is looked up by the ex-domain's connection domain code, the fixed value 2
            // and the device code.
            if(null!=deviceInfo)
            {
                Document document = DocumentHelper.createDocument();
                Element rootEle = document.addElement("Content");
                Element inChanInfo = rootEle.addElement("VideoInChanInfo");
                inChanInfo.addElement("CameraCode").setText(deviceInfo.getDeviceID());
                inChanInfo.addElement("ParentCode").setText(deviceInfo.getParentID());
                // Fields with no stored source get constant values or are left as empty elements.
                inChanInfo.addElement("VideoIndex").setText("3");
                // The numeric camera type is converted to a string and mapped by CameraTypeUtil.
                inChanInfo.addElement("CameraType").setText(CameraTypeUtil.tranIvsType2Str(deviceInfo.getCamType()+""));
                inChanInfo.addElement("IsBroadcast").setText("0");
                inChanInfo.addElement("BroadcastIPType").setText("0");
                inChanInfo.addElement("BroadcastIP");
                inChanInfo.addElement("BroadcastPort");
                inChanInfo.addElement("BroadcastTTL");
                inChanInfo.addElement("Longitude");
                inChanInfo.addElement("Latitude");
                inChanInfo.addElement("CameraLocation");
                inChanInfo.addElement("Height");
                //如果设备名称为空“” 设置为 HUAWEI
                String cameraName =StringUtils.isEmpty(deviceInfo.getName())?"HUAWEI":deviceInfo.getName();
                // Empty or null names and models are replaced by fixed defaults, so CameraName and
                // Model never carry empty text.
                inChanInfo.addElement("CameraName").setText(cameraName);
                // 如果设备厂商型号是空“”设置为 IPC
                String model =StringUtils.isEmpty(deviceInfo.getModel())?"IPC":deviceInfo.getModel();
                inChanInfo.addElement("Model").setText(model);
                inChanInfo.addElement("VoiceInEnable").setText("0");
                inChanInfo.addElement("VoiceOutCode").setText(deviceInfo.getDeviceID());
                inChanInfo.addElement("IMGType").setText("0");
                inChanInfo.addElement("IsAutoReported").setText("0");
                // The protocol type comes from the ex-domain record, not from the device.
                inChanInfo.addElement("ProtocolType").setText(externDomainInfo.getProtocolType()+"");
                
                String rspXmlMsg = document.asXML();
                // The response type is printed as four hex digits, the same 0x9112 form used in
                // the error logs.
                LOGGER.info("getCameraCfg", " resp msg "+String.format("0x%04X", Short.valueOf(NssMsgType.NSS_GET_CAMERA_CFG_RSP))+", xml is " + rspXmlMsg);
                CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, rspXmlMsg, 0);
            }
            else
            {
                LOGGER.info("getCameraCfg", " resp error 0x9112 , no device , deviceCode is "+deviceCode);
                // An unknown device gets the same result code as an unknown ex-domain.
                CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, null, 279139018);
                return;
            }
        }
        catch (DocumentException e)
        {
            CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, null, 279139001);
            return;
        }
        catch (NumberFormatException e)
        {
            // Thrown by Integer.parseInt on the ex-domain id and treated like malformed XML.
            CommonMethod.nssSendMsg(nssCmd, NssMsgType.NSS_GET_CAMERA_CFG_RSP, null, 279139001);
            return;
        }
    }

}
