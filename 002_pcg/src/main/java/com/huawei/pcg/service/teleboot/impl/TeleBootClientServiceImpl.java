/*
 * Turns a reboot command received from NSS into a SIP message with a MANSCDP+xml body and sends it
 * to an external domain. teleBootReq decodes the NSS XML and parses it into a request bean. It
 * then uses DomainInfoMemory to find the external domain and its protocol record, which give the
 * SIP target URL. It maps the camera code to the connected domain's device id and checks that
 * device against the share table. Finally it converts the bean into a SIP body and sends it
 * asynchronously with a SipTeleBootCallback built from the original NssCmd. The int overload of
 * teleBootRsp replies to NSS for that command; the SipMsgRspBean overload only logs.
 */
package com.huawei.pcg.service.teleboot.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssTeleBootReqBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipTeleBootCallback;
import com.huawei.pcg.service.teleboot.TeleBootClientService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 远程重启请求处理接口
 *
 */
public class TeleBootClientServiceImpl implements TeleBootClientService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 域间公共服务
     */
    @Autowired
    private CommonManager commonManager;
    
    /**
     * share资源信息DAO
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;
    
    /**
     * Shared singleton taken once when this object is built; it supplies domain and protocol
     * records by id.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    @Override
    public void teleBootReq(NssCmd msg) throws EIVSException
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty XML payload ends the request silently: nothing is logged or sent, and NSS gets
        // no reply.
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        
        // Password fields are filtered out before the XML reaches the log.
        LOGGER.info("teleBootReq",
                "receive teleboot request nssXmlMsg is :\n" + MsgUtil.filterPwdLogMessage(xmlMsg));
        
        // 生成http消息体bean
        NssTeleBootReqBean nssTeleBootReqBean = SmuToPcgReqTrans.parseTeleBootParam(xmlMsg);
        
        // 获取连接域信息
        int exdomainId = Integer.parseInt(nssTeleBootReqBean.getExdomainId());
        // The domain id comes from the request text, and Integer.parseInt throws on non-numeric
        // text. It selects the cached external domain, whose protocol type then selects the
        // protocol record.
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfoById(exdomainId);
        int protocolType = externDomainInfo.getProtocolType();
        DomainProtocolInfo domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(protocolType);
        
        // The SIP destination needs both the domain record and its protocol record.
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
        
        String cameraCode = nssTeleBootReqBean.getCameraCode();
        // The converted code is stored on the bean, so the SIP body carries it. The same code is
        // used for the share lookup below.
        String exCameraCode = commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(), cameraCode);
        nssTeleBootReqBean.setDevCode(exCameraCode);
        
        ShareDevInfoBean shareDevInfo = shareResInfoDao.getDevInfoByConnCode(externDomainInfo.getConnDomainCode(),
                2, exCameraCode);
        // If the device is not shared with this connected domain, NSS gets a reboot response with
        // result code 1 and no SIP message is sent.
        if (null == shareDevInfo)
        {
            LOGGER.error("rebootDevice, deviceCode not extist in PCG database");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_DEVICE_REBOOT_RSP, null, 1);
            return;
        }
        // The protocol type and the NSS message type, both as strings, select the HTTP-to-SIP
        // transform. A null result is thrown as 279144001, and this method sends no NSS reply in
        // that case.
        String reqData = MsgTransHandler.executeHttpToSipReq(nssTeleBootReqBean, String.valueOf(protocolType),
                String.valueOf(msg.getMsgType()));
        if (null == reqData)
        {
            LOGGER.error("rebootDevice", "279144001",
                    "Transform TeleBoot http command to sip request error.");
            throw new EIVSException("279144001",
                    "Transform TeleBoot http command to sip request error.");
        }
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        // Sending does not wait for the result; the callback gets the original command so a later
        // reply can be matched to it.
        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipTeleBootCallback(msg));
        
    }
    
    @Override
    public void teleBootRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        // Logging only; the reboot outcome is not read here.
        LOGGER.info("teleBootRsp", "receive teleboot response sipMsg is :\n" + sipMsgRspBean.getSipContent());
        //什么都不需要做
    }


    @Override
    public void teleBootRsp(int resultCode, NssCmd msg)
    {
        // The result code is passed to NSS unchanged as a reboot response for the given command.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_DEVICE_REBOOT_RSP, null, resultCode);
    }
    
}
