/*
 * Handles a reboot request that arrives over SIP from an external domain and forwards it to the
 * SMU through NSS. teleBootReq parses the SIP body into a SipTeleBootReqBean, tags it with the
 * sender's domain code and converts it to an NssTeleBootReqBean. It then checks that the device is
 * shared from that domain and resolves the main device code. Last, it builds the SMU request XML
 * and sends it synchronously, waiting up to 30000 ms. Only the response header is decoded and
 * logged, and this class sends no reply to the SIP sender.
 */
package com.huawei.pcg.service.teleboot.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.NssTeleBootReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipTeleBootReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.teleboot.TeleBootServerService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 远程重启接口
 *
 */
public class TeleBootServerServiceImpl implements TeleBootServerService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * share资源信息DAO
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;
    
    @Override
    public void teleBootReq(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {
        LOGGER.info("teleBootReq", "receive teleboot request sipMsg is :\n" + sipMsgRspBean.getSipContent());
        
        // 生成sipBean消息体Object
        String guardMsgType = sipMsgRspBean.getMsgType() + "_TeleBoot";
        // The parser is chosen by protocol type plus a key made of the SIP message type and the
        // suffix _TeleBoot: a message type X gives the key X_TeleBoot.
        Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), guardMsgType);
        
        // Any other result, including null, falls to the else branch and is thrown as error 5001.
        if (object instanceof SipTeleBootReqBean)
        {
            SipTeleBootReqBean sipTeleBootReqBean = (SipTeleBootReqBean) object;
            // 设置域码
            String exdomainCode = sipMsgRspBean.getSrcCode();
            // This must be set before sipTeleBootToHttp, which copies the domain code into the NSS
            // bean. The same source code also scopes both share lookups below.
            sipTeleBootReqBean.setExDomainCode(exdomainCode);
            // 将sipTeleBootReqBean转换成NssTeleBootReqBean
            NssTeleBootReqBean nssTeleBootReqBean = sipTeleBootToHttp(sipTeleBootReqBean);
            // share 校验
            ShareDevInfoBean originDevInfo = shareResInfoDao.getDevInfoByConnCode(sipMsgRspBean.getSrcCode(),
                    1, nssTeleBootReqBean.getDevCode());
            // An unshared device ends the request with only a log entry. No exception is thrown
            // and no reply is sent.
            if (null == originDevInfo)
            {
                LOGGER.error("this device is not share. sipGuardReqBean:" + sipTeleBootReqBean.toString());
                return;
            }
            LOGGER.info("originDevInfo is " + originDevInfo.toString());
            
            String mainDevCode;
            // Main device resolution works like this. With no main device id, the record's own
            // origin code is used. Otherwise the main device's record is looked up in the same
            // source domain and its origin code is used. If that lookup finds nothing, the code
            // falls back to the record's own origin code. Example: a camera whose mainDevId is M,
            // with a record for M, is rebooted under M's origin code.
            if (StringUtils.isEmpty(originDevInfo.getMainDevId()))
            {
                mainDevCode = originDevInfo.getOriginDevCode();
            }
            else
            {
                ShareDevInfoBean originMainDevInfo = shareResInfoDao.getDevInfoByConnCode(sipMsgRspBean.getSrcCode(),
                        1, originDevInfo.getMainDevId());
                if (null == originMainDevInfo)
                {
                    mainDevCode = originDevInfo.getOriginDevCode();
                }
                else
                {
                    mainDevCode = originMainDevInfo.getOriginDevCode();
                }
            }
            // 设置对端域编码
            nssTeleBootReqBean.setNvrCode(originDevInfo.getOriginDomainCode());
            // 设置设备编码
            nssTeleBootReqBean.setCameraCode(mainDevCode);
            
            // 构造请求消息体
            String reqMsg = PcgToSmuReqTrans.constructTeleBootRequest(nssTeleBootReqBean);
            // The request is logged with passwords filtered; the NVR code set just above, the
            // origin domain code, also routes the send below.
            LOGGER.info("teleBootReq", "msg from pcg to smu is :\n" + MsgUtil.filterPwdLogMessage(reqMsg));
            
            // 发送请求消息到NSS模块
            NssCmd cmd = null;
            // The call blocks for up to 30000 ms. On interruption the thread's interrupt flag is
            // set again so callers can still see it, and cmd stays null.
            try
            {
                cmd = NssClientAdapter.sendSyncNss(reqMsg, NssMsgType.NSS_DEVICE_REBOOT_REQ,
                        nssTeleBootReqBean.getNvrCode(), 30000L);
            }
            catch (InterruptedException e)
            {
                LOGGER.error("teleboot req error", e);
                Thread.currentThread().interrupt();
            }
            // 处理响应消息
            if (null == cmd)
            {
                // A null cmd leads here both after an interruption and whenever sendSyncNss
                // returns null, and the same message is logged either way.
                LOGGER.error("when teleboot req, interrupted exception occurs.");
                
                return;
            }
            // Only the header is decoded and logged; the reply's result is not checked.
            NssXmlMessage nssXmlMessage = new NssXmlMessage();
            nssXmlMessage.decode(cmd.getNssBaseMessage());
            NssHeader header = nssXmlMessage.getHeader();
            LOGGER.info("msg response from smu is:\n" + header);
            
        }
        else
        {
            LOGGER.error("teleBootReq", "5001",
                    "teleBootReq request form extern domain is illegal.");
            throw new EIVSException("5001",
                    "teleBootReq request form extern domain is illegal.");
        }
        
    }
    
    /**
     * <转换sip远程重启req消息为http的对象>
     *
     * @param sipTeleBootReqBean
     *            SipTeleBootReqBean
     * @return NssTeleBootReqBean
     */
    private NssTeleBootReqBean sipTeleBootToHttp(SipTeleBootReqBean sipTeleBootReqBean)
    {
        // Copies teleBoot, sn, exDomainCode and deviceCode into a new NSS bean through one
        // setTeleBootData call.
        NssTeleBootReqBean nssTeleBootReqBean = new NssTeleBootReqBean();
        nssTeleBootReqBean.setTeleBootData(sipTeleBootReqBean.getTeleBoot(), sipTeleBootReqBean.getSn(),
                sipTeleBootReqBean.getExDomainCode(), sipTeleBootReqBean.getDeviceCode());
        return nssTeleBootReqBean;
    }
}
