/*
 * Handles a SIP guard request from an external domain and answers it with a SIP response. guardReq
 * parses the request, checks that the device is shared by that domain, works out the main device's
 * origin code and asks smu over a synchronous NSS call to set or clear guard. On success the share
 * table is updated. The peer then gets result code 0 or 1, except when the device is unknown or
 * the table update fails. getGuard turns the request's guard command into the stored flag.
 */
package com.huawei.pcg.service.guard.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.httpbean.CommonRspBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipGuardReqBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.protocol.nss.NssClientAdapter;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.guard.GuardServerService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 从其他域接受Guard请求消息，通过nss发给smu更新布防状态，更新数据库，并向对端域响应请求
 */
public class GuardServerServiceImpl implements GuardServerService {

    /**
     * 日志
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    /**
     * Source of the external domain and protocol details used to address the SIP response.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * 布防请求
     *
     * @param sipMsgRspBean sipMsgRspBean
     * @throws EIVSException 请求非法或数据库更新失败
     */
    @Override
    public void guardReq(SipMsgRspBean sipMsgRspBean) throws EIVSException {

        // The mapping name is the SIP message type plus "_Guard"; the same name is used again to
        // build the response.
        String guardMsgType = sipMsgRspBean.getMsgType() + "_Guard";
        Object object = MsgTransHandler.executeSipReqXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), guardMsgType);
        if (object instanceof SipGuardReqBean) {
            SipGuardReqBean sipGuardReqBean = (SipGuardReqBean) object;

            //记录对端域编码
            sipGuardReqBean.setExDomainCode(sipMsgRspBean.getSrcCode());

            //组织布防的数据结构
            ShareDevInfoBean shareDevInfoBean = new ShareDevInfoBean();
            shareDevInfoBean.setExDomainCode(sipMsgRspBean.getSrcCode());
            // Direction 1 also selects the share-table record in the lookup below.
            shareDevInfoBean.setDirect(1); //此设备由对端共享。1：对端（左）共享，2：本端（右）共享
            shareDevInfoBean.setDeviceID(sipGuardReqBean.getDeviceCode());
            // getGuard throws when the device code is null, so a request without a device code
            // ends here with an exception.
            shareDevInfoBean.setIsGuard(getGuard(sipGuardReqBean));

            //此设备必须是共享设备，此平台共享给上级平台设备具有主从设备关联关系，辖域共享
            ShareDevInfoBean originDevInfo = this.shareResInfoDao.getDevInfoByConnCode(
                    sipMsgRspBean.getSrcCode(), 1, sipGuardReqBean.getDeviceCode());
            // A device not shared by this domain ends the call silently, and the peer gets no SIP
            // response.
            if (null == originDevInfo) {
                LOGGER.error("this device is not share. sipGuardReqBean:" + sipGuardReqBean.toString());
                return;
            }


            //判断是否为子设备下发请求，此平台共享给上级平台的设备具有主从设备关联关系
            String mainDevCode;
            // An empty main-device id means the device is itself the main device. Otherwise the
            // main device's record is used, falling back to the device's own origin code when that
            // record is missing.
            if (StringUtils.isEmpty(originDevInfo.getMainDevId())) {
                //本身就是主设备
                mainDevCode = originDevInfo.getOriginDevCode();
            } else {
                ShareDevInfoBean originMainDevInfo = this.shareResInfoDao.getDevInfoByConnCode(
                        sipMsgRspBean.getSrcCode(), 1, originDevInfo.getMainDevId());

                if(null==originMainDevInfo){
                    mainDevCode = originDevInfo.getOriginDevCode();
                }else{
                    mainDevCode = originMainDevInfo.getOriginDevCode();
                }
            }
           shareDevInfoBean.setOriginDevCode(mainDevCode);
           shareDevInfoBean.setOriginDomainCode(originDevInfo.getOriginDomainCode());

            //组装发给smu的布防请求
            String reqMsg = PcgToSmuReqTrans.constructGuardRequest(shareDevInfoBean);
            LOGGER.info("send guard or unguard info to smu,req msg=" + MsgUtil.filterPwdLogMessage(reqMsg));

            NssCmd respCmd = null;

            //SMU布防
            try {
                // Blocks until smu answers or the 20000L timeout passes. The origin domain code
                // selects where the NSS request goes.
                respCmd = NssClientAdapter.sendSyncNss(reqMsg, NssMsgType.NSS_SET_GUARD_REQ,
                        shareDevInfoBean.getOriginDomainCode(), 20000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; respCmd stays null, so the result code becomes 1.
                Thread.currentThread().interrupt();
                LOGGER.error("send guard req to smu fail", e);
            }

            int resultCode = 0;

            // A null reply or a non-zero NSS response code both count as failure, giving result
            // code 1 and no share-table update.
            if (null == respCmd) {
                resultCode = 1;
                LOGGER.info("smu process guard fail");
            } else if (respCmd.getNssBaseMessage().getNssHeader().getRspCode() != 0) {
                resultCode = 1;
                LOGGER.info("smu process guard fail");
            }

            //更新数据库
            if (resultCode == 0) {
                LOGGER.info("smu update guard status success");
                try {
                    this.shareResInfoDao.updateGuard(shareDevInfoBean);
                    LOGGER.info("update guard status in db success");
                } catch (RuntimeException e) {
                    LOGGER.error("guardReq", "operator db fail", e);
                    // A failed update is raised as an exception, so no SIP response is sent to the
                    // peer.
                    throw new EIVSException("279139000", "guard srot to db fail.", e);
                }
            }

            //包装准备发给对端的数据
            CommonRspBean nssSetGuardRespBean = new CommonRspBean();
            // The response reuses the request's Sn as its sequence number; Integer.valueOf needs
            // Sn to be numeric.
            nssSetGuardRespBean.setMsgSeq(Integer.valueOf(sipGuardReqBean.getSn()));
            nssSetGuardRespBean.setDeviceID(shareDevInfoBean.getDeviceID());
            nssSetGuardRespBean.setResultCode(resultCode + "");
            // Overwrites the device id set two lines above with the same request device code.
            nssSetGuardRespBean.setDeviceID(sipGuardReqBean.getDeviceCode());

            ExternDomainInfo externDomainInfo = domainInfoMemory
                    .getExdomainInfo(sipMsgRspBean.getSrcCode());
            DomainProtocolInfo domainProtocolInfo = domainInfoMemory
                    .getDomainProtocolInfo(externDomainInfo.getProtocolType());

            SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

            // HTTP消息转化成SIP响应消息
            String toExternRespData = MsgTransHandler.executeHttpToSipResp(nssSetGuardRespBean,
                    sipMsgRspBean.getProtocolType(), guardMsgType);
            LOGGER.info("msg response to pcg is:\n" + MsgUtil.filterPwdLogMessage(toExternRespData));

            //发送请求
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(toExternRespData, "application/MANSCDP+xml", true);
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        } else {
            LOGGER.error("guardReq", "5001", "guard request form extern domain is illegal.");
            throw new EIVSException("5001", "guard request form extern domain is illegal.");
        }
    }

    /**
     * Returns 1 for the command "SetGuard" and 0 for any other command, including a null one. A
     * null device code throws EIVSException "2" instead.
     */
    private int getGuard(SipGuardReqBean sipGuardReqBean) throws EIVSException {
        String connCode = sipGuardReqBean.getDeviceCode();
        if (null != connCode) {
            if ("SetGuard".equals(sipGuardReqBean.getGuardCmd())) {
                return 1;
            } else {
                return 0;
            }
        } else {
            LOGGER.error("sipSetGuardToHttp", "2", "Conncode is null.");
            throw new EIVSException("2", "Conncode is null.");
        }
    }

}
