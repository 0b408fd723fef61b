/*
 * Turns an NSS set-guard command into SIP guard requests to a connected external domain, and turns
 * each SIP response back into an NSS reply. processSetguard parses the XML body, finds the
 * external domain and sends one request for the named device and one for each shared device listed
 * under it, all through sendGuardCmdToEx. That method stores a DeviceControlInfoBean in
 * DeviceControlManager and schedules a timeout task in ScheduledManager, both keyed by a fresh SIP
 * sequence number (the timer also by the tag "GUARD"). guardRsp later finds the stored entry by
 * that number, updates the guard flag in the share table on success, replies to the original
 * command and removes the entry and the timer.
 */
package com.huawei.pcg.service.guard.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.manager.DeviceControlManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.commonbean.DeviceControlInfoBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssGuardReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipGuardRspBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.guard.GuardClientService;
import com.huawei.pcg.service.guard.timer.GuardCmdTimoutTimer;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Guard命令客户端
 */
public class GuardClientServiceImpl implements GuardClientService
{
    /**
     * 日志
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Builds SIP addresses and message beans and converts device codes between the local domain
     * and a peer domain.
     */
    @Autowired
    private CommonManager commonManager;

    /**
     * Holds the timeout tasks, keyed by SIP sequence number plus the tag "GUARD"; guardRsp cancels
     * them with the same key.
     */
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    private DeviceControlManager deviceControlManager = DeviceControlManager.getInstance();

    /**
     * Share-table access: finds shared devices by connection code, lists devices under a main
     * device and writes the guard flag.
     */
    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * 处理用户请求，发送SIP Guard请求消息，并启动定时器
     *
     * @param cmd 请求命令
     */
    @Override
    public void processSetguard(NssCmd cmd)
    {

        // 从Nss消息中获取请求信息体，即xml格式正文
        NssXmlMessage xmlMessage = new NssXmlMessage();
        // The XML body is carried inside the NSS base message and must be decoded before it can be
        // read.
        xmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = xmlMessage.getMessage();

        // An empty body gets the error reply at once, and nothing is parsed or sent over SIP.
        if (StringUtils.isEmpty(xmlMsg))
        {
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_SET_GUARD_RSP, "", 279139001);
            return;
        }
        else
        {
            // Passwords are filtered out of the XML before it is logged.
            LOGGER.info("receive a processSetguard msg,xml" + MsgUtil.filterPwdLogMessage(xmlMsg));
        }

        // 解析xml格式的消息正文
        Document doc;
        NssGuardReqBean httpGuardReqBean;
        String mainDevCode;

        try
        {
            // A malformed body raises DocumentException, which the catch below turns into the same
            // error reply used for an empty body.
            doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element content = doc.getRootElement();
            Element devCodeElement = content.element("DevInfo");

            //mainDevInfo devcode规则#exedomainid
            String devCode = devCodeElement.element("DevCode").getTextTrim();
            String status = devCodeElement.element("State").getTextTrim();

            httpGuardReqBean = new NssGuardReqBean();

            // DevCode has the form "<device>#<external domain id>": for "D1#7", mainDevCode is
            // "D1" and the external domain id is 7.
            String[] localDevCode = devCode.split("#");
            mainDevCode = localDevCode[0];
            httpGuardReqBean.setAlarmInCode(mainDevCode);
            httpGuardReqBean.setExdomainId(Integer.parseInt(localDevCode[1]));

            // 布防/撤防,布防下的所有设备都发送布防;
            if ("GUARD".equals(status))
            {
                // Any State other than GUARD or UNGUARD is rejected below with the error reply,
                // and no SIP request goes out.
                httpGuardReqBean.setMsgType("3614GUARD");
            }
            else if ("UNGUARD".equals(status))
            {
                httpGuardReqBean.setMsgType("3614UNGUARD");
            }
            else
            {
                LOGGER.error("guard parse xml error");
                CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_SET_GUARD_RSP, "", 279139001);
                return;
            }
        }
        catch (DocumentException e1)
        {
            LOGGER.error("guard", "parse xml error", e1);
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_SET_GUARD_RSP, "", 279139001);
            return;
        }

        // The first EIVSException from any send ends the method; its error number, parsed as an
        // int, becomes the NSS reply code, and devices later in the loop are not sent.
        try
        {

            // 处理请求并且向对端域发送sip消息，起定时器
            String exDomainCode = domainInfoMemory.getExdomainInfoById(httpGuardReqBean.getExdomainId())
                    .getConnDomainCode();

            // Stored as a code because sendGuardCmdToEx looks the domain up by code, not by id.
            httpGuardReqBean.setExDomainCode(exDomainCode);

            // 向对端域发送网关设备，给下级对接平台发送下布防指令
            sendGuardCmdToEx(httpGuardReqBean, cmd);

            //将本级域控设备下属的辖域设备布防，给下级平台发送下布防指令
            ShareResInfo shareResInfo = new ShareResInfo();
            shareResInfo.setExdomainCoded(exDomainCode);
            //不区分设备与通道的共享，且本级域控设备，设为2
            shareResInfo.setDirect(2);
            shareResInfo.setResCode(mainDevCode);
            List<ShareDevInfoBean> shareDevList = this.shareResInfoDao.getShareResInfoUnderMainDev(shareResInfo);
            // With no shared devices under the main device the method ends here; the NSS reply for
            // the main device's request comes from guardRsp when its SIP response arrives.
            if (CollectionUtils.isEmpty(shareDevList))
            {
                return;
            }
            NssGuardReqBean guardReqBean;
            //辖域设备向下级平台发送布防命令
            for (ShareDevInfoBean dev : shareDevList)
            {
                guardReqBean = new NssGuardReqBean();
                // Copies the message type and the domain id and code; only the alarm-in code is
                // then replaced. The copied sequence number is overwritten inside
                // sendGuardCmdToEx.
                BeanUtils.copyProperties(httpGuardReqBean, guardReqBean);
                guardReqBean.setAlarmInCode(dev.getDeviceID());
                // Each device gets its own SIP sequence number, mapping and timer, but all of them
                // hold the same cmd, so each response in guardRsp replies to that one command.
                sendGuardCmdToEx(guardReqBean, cmd);
                LOGGER.info("send guard cmd To exdomain. The device id is:" + guardReqBean.getAlarmInCode());
            }

        }
        catch (EIVSException e)
        {
            LOGGER.error("processSetguard", "parse xml error", e);
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_SET_GUARD_RSP, "", Integer.parseInt(e.getErrorNo()));

        }
    }

    /**
     * Anything that does not parse into a SipGuardRspBean is ignored without a reply or any
     * cleanup.
     */
    @Override
    public void guardRsp(SipMsgRspBean sipMsgRspBean) throws EIVSException
    {

        //获取Guard的消息类型，通过此类型获取转化映射信息，也就是由xml映射到SipSetGuardRspBean
        String guardMsgType = sipMsgRspBean.getMsgType() + "_Guard";

        // This sequence number is the key sendGuardCmdToEx used for both the mapping and the
        // timer.
        int sipMsgSeq = sipMsgRspBean.getMsgSeq();

        // 解析SIP消息
        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), guardMsgType);

        if (object instanceof SipGuardRspBean)
        {
            SipGuardRspBean sipSetGuardRspBean = (SipGuardRspBean) object;
            LOGGER.debug("receive guard resp messge is: " + sipSetGuardRspBean);

            // 获取Guard SIP请求命令的记录信息
            DeviceControlInfoBean devicInfo = deviceControlManager.getDeviceControlInfoBean(sipMsgSeq);

            // With no mapping for the number (unknown, or already removed) the response is
            // dropped: no reply and no timer cancel.
            if (null == devicInfo)
            {
                LOGGER.error("invalid response message. sipMsgSeq:" + sipMsgSeq);
                return;
            }

            //组装更新数据库bean
            ShareDevInfoBean shareDevInfoBean = new ShareDevInfoBean();
            String msgType = devicInfo.getMsgType();
            // The guard flag comes from the stored request type, not from the response:
            // "3614GUARD" gives 1 and any other type gives 0.
            int guard = 0;
            if (msgType.equals("3614GUARD"))
            {
                guard = 1;
            }
            shareDevInfoBean.setIsGuard(guard);

            // Stays 1 unless the response result code is exactly "0". On failure the share table
            // is left as it is, but the mapping is still removed, the NSS reply is still sent and
            // the timer is still cancelled.
            int resultCode = 1;
            // 0代表请求成功,nss那边仅仅是成功与否，所以仅仅判断为0
            if (String.valueOf(0).equals(sipSetGuardRspBean.getResultCode()))
            {
                shareDevInfoBean.setExDomainCode(sipMsgRspBean.getSrcCode());
                String exDeviceId = sipSetGuardRspBean.getGuardDeviceId();
                // Turns the peer's device id back into the local device id, using the source
                // domain code of the response.
                String deviceId = this.commonManager.convertToDeviceId(sipMsgRspBean.getSrcCode(),
                        exDeviceId, TransUtil.getResourceType(exDeviceId));
                shareDevInfoBean.setDeviceID(deviceId);
                shareDevInfoBean.setDirect(2);
                // 报警设备,编码区分类型是134,IPC是132,如果有IPC
                if (String.valueOf(132).equals(deviceId.subSequence(10, 13)))
                {
                    // 转向非辖域编码查询判断
                    StringBuffer alarmInDeviceID = new StringBuffer(deviceId);
                    // Example: if characters 10 to 12 of deviceId are "132", they become "134",
                    // and that record is looked up. It is used only if its IPC device id equals
                    // the original deviceId; otherwise the update keeps deviceId. deviceId must be
                    // at least 13 characters long for subSequence.
                    alarmInDeviceID.replace(10, 13, String.valueOf(134));
                    ShareDevInfoBean alarmInDevInfo = this.shareResInfoDao.getDevInfoByConnCode(
                            sipMsgRspBean.getSrcCode(), 2, alarmInDeviceID.toString());
                    if (null != alarmInDevInfo && deviceId.equals(alarmInDevInfo.getIpcDeviceId()))
                    {
                        shareDevInfoBean.setDeviceID(alarmInDeviceID.toString()); //转换为非辖域设备编码
                    }
                }
                // The update is keyed by source domain code, direction 2 and device id, with the
                // guard flag set above.
                this.shareResInfoDao.updateGuard(shareDevInfoBean);
                resultCode = 0;
            }

            // 布撤防映射的数据不再需要,SIP请求流程执行完毕
            deviceControlManager.removeDeviceControlInfo(sipMsgSeq);
            // Replies on the original NSS command with the stored reply type and the result code,
            // 0 or 1.
            CommonMethod.nssSendMsg(devicInfo.getCmd(), devicInfo.getNssRspMsgType(), "", resultCode);
            // 取消相应的定时器
            scheduleManager.cancelTimerTask(sipMsgSeq, "GUARD");

        }
    }

    /**
     * Sends one SIP guard request for the bean's alarm-in code and records what guardRsp needs.
     * Throws EIVSException "1" when the device is not shared with the peer, and "114001" when
     * conversion to a SIP request yields null.
     */
    private void sendGuardCmdToEx(NssGuardReqBean nssGuardReqBean, NssCmd cmd) throws EIVSException
    {
        // 获取请求消息类型
        String msgType = nssGuardReqBean.getMsgType();

        // 获取对接域相关信息
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(nssGuardReqBean.getExDomainCode());

        DomainProtocolInfo domainProtocolInfo = domainInfoMemory
                .getDomainProtocolInfo(externDomainInfo.getProtocolType());

        //获取sip消息结构体
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        // 获取序列号
        int sipMsgSeq = MsgSeqManager.getDevCtrlMsgSeq();
        nssGuardReqBean.setSipMsgSeq(sipMsgSeq);

        // devCode is still the local code here; it is converted to the peer-side code and must
        // exist in the share table with direction 2 for that domain.
        String devCode = nssGuardReqBean.getAlarmInCode();

        //如果是此平台域控设备发给下级平台，那么alarminDevice决定是否共享
        String exDevCode = this.commonManager.convertToIpcDeviceId(nssGuardReqBean.getExDomainCode(), devCode);

        //设置设备编码为对端编码，查询是否共享
        ShareDevInfoBean shareDevInfo = this.shareResInfoDao.getDevInfoByConnCode(nssGuardReqBean.getExDomainCode(), 2,
                exDevCode);
        if (null == shareDevInfo)
        {
            LOGGER.error("sendGuardCmdToEx, deviceCode not extist in PCG database");
            throw new EIVSException(String.valueOf(1), "deviceCode not extist in PCG database.");
        }
        // Replaced before conversion so that the SIP request carries the peer-side device code.
        nssGuardReqBean.setAlarmInCode(exDevCode);

        // 1.HTTP消息转化成SIP请求消息
        String reqData = MsgTransHandler.executeHttpToSipReq(nssGuardReqBean,
                externDomainInfo.getProtocolType() + "", String.valueOf(3614));
        if (null == reqData)
        {
            LOGGER.error("sendGuardCmdToEx", "114001", "Transform guard http command to sip request error.");
            throw new EIVSException("114001", "Transform guard http command to sip request error.");
        }

        //构造sip消息结构体
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        LOGGER.debug("sendGuardCmdToEx", "send guard msg is:" + MsgUtil.filterPwdLogMessage(reqData));

        // 3.记录布设防网关映射信息
        DeviceControlInfoBean deviceControlInfoBean = new DeviceControlInfoBean();
        deviceControlInfoBean.setNssRspMsgType(NssMsgType.NSS_SET_GUARD_RSP);
        deviceControlInfoBean.setHttpMsgSeq(nssGuardReqBean.getMsgSeq() + "");
        deviceControlInfoBean.setCmd(cmd);
        // The request type is kept so guardRsp can tell guard from unguard when the response comes
        // back.
        deviceControlInfoBean.setMsgType(msgType);
        // Registered before sending, so a response handled by guardRsp can find the entry by
        // sipMsgSeq.
        deviceControlManager.putDeviceControlInfo(sipMsgSeq, deviceControlInfoBean);

        // 4.启动定时器，默认呼叫超时时间为10s
        GuardCmdTimoutTimer guardCmdTimoutTimer = new GuardCmdTimoutTimer(sipMsgSeq);
        // Timeout in seconds; multiplied by 1000L it gives 10000 ms.
        int timeout = 10;
        scheduleManager.schedule(guardCmdTimoutTimer, timeout * 1000L, sipMsgSeq,
                "GUARD");

        // 2.发送SIP请求消息
        // A failed send leaves no mapping or timer behind, so only the caller's error reply goes out.
        try
        {
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        }
        catch (EIVSException e)
        {
            scheduleManager.cancelTimerTask(sipMsgSeq, "GUARD");
            deviceControlManager.removeDeviceControlInfo(sipMsgSeq);
            throw e;
        }

    }

}
