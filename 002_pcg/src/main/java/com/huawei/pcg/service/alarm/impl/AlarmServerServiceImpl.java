/*
 * Serves external domains over SIP for alarms. An incoming alarm request is parsed, its alarm type
 * is checked, and its device is resolved against the devices known from the sending domain. It is
 * then re-encoded as an NSS alarm report and sent to the SMU over the long connection, and the
 * sender gets an OK or an error reply. When a reply comes in for an alarm sent from this side, the
 * matching session in AlarmSessionManager is removed and its ALARM timer cancelled.
 */
package com.huawei.pcg.service.alarm.impl;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssHeader;
import com.huawei.pcg.common.constants.AlarmType;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.model.sipbean.SipAlarmReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipAlarmRspBean;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.alarm.AlarmServerService;
import com.huawei.pcg.service.alarm.bean.AlarmSessionBean;
import com.huawei.pcg.service.alarm.manager.AlarmSessionManager;

import org.springframework.beans.factory.annotation.Autowired;

public class AlarmServerServiceImpl implements AlarmServerService {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * Singleton holding external-domain info, used to map the sending domain code to its numeric
     * id.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    /**
     * 外域通过SIP协议发送的告警请求，pcg处理为作为注册告警上报给SMU
     */

    @Override
    public void processExdomainAlarmRequest(final SipMsgRspBean sipMsgRspBean) {

        // A body that does not parse into an alarm request is answered with an error built from an
        // empty bean; sendAlarmErrorRspToExDomain then fills its sn and deviceId from the SIP
        // message.
        SipAlarmReqBean sipAlarmReqBean = transferSipAlarmReqBean(sipMsgRspBean);
        if (null == sipAlarmReqBean) {
            sendAlarmErrorRspToExDomain(sipMsgRspBean, new SipAlarmReqBean());
            return;
        }
        // Types outside the AlarmType set are rejected before any lookup.
        if (!AlarmType.contains(sipAlarmReqBean.getAlarmType())) {
            sendAlarmErrorRspToExDomain(sipMsgRspBean, sipAlarmReqBean);
            return;
        }

        try {
            String domainCode = sipMsgRspBean.getSrcCode();

            ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(domainCode);
            // Builds the local alarm-in code as deviceId#domainId; for example, device 100 from
            // domain id 7 gives 100#7.
            String alarmInCode = new StringBuilder(sipAlarmReqBean.getDeviceId()).append("#")
                    .append(String.valueOf(externDomainInfo.getId())).toString();
            // Looks the device up by the sending domain code and its device ID; an unknown device
            // is rejected with an error reply.
            ShareDevInfoBean deviceInfo = shareResInfoDao.getDevInfoByConnCode(domainCode,
                    2, sipAlarmReqBean.getDeviceId());

            if (null == deviceInfo) {
                LOGGER.error("alarmInCode is not exist in our data,localDevCode = " + alarmInCode);
                sendAlarmErrorRspToExDomain(sipMsgRspBean, sipAlarmReqBean);
                return;
            }

            // Builds the report from the composed alarm-in code, the requested type and time, and
            // the stored device name.
            AlarmReport alarmReport = PcgToSmuReqTrans.constructAlarmReport(alarmInCode,
                    sipAlarmReqBean.getAlarmType(), sipAlarmReqBean.getAlarmTime(),
                    "", deviceInfo.getName());

            NssHeader nssHeader = new NssHeader();
            nssHeader.setMsgType(NssMsgType.NSS_ALARM_REPORT_REQ);
            alarmReport.setHeader(nssHeader);
            NssBaseMessage nssBase = alarmReport.encode();

            // The OK reply is sent only if this call returns without an EIVSException; a failure
            // turns into an error reply instead.
            CommonMethod.sendReqMsgToLongConnect(NssMsgType.NSS_ALARM_REPORT_REQ, nssBase,
                    NssSubSystem.getInstance().getSmuElement(), CommonConstants.SMU_ELEMENT_TYPE);
            LOGGER.info("Send alarm message to scc, response message is success,alarmInCode :" + alarmInCode);

            sendAlarmOKRspToExDomain(sipMsgRspBean, sipAlarmReqBean);
        } catch (EIVSException e) {
            LOGGER.error("Send alarm message to scc failure.", e);
            sendAlarmErrorRspToExDomain(sipMsgRspBean, sipAlarmReqBean);
        }

    }

    /**
     * 获取外域告警应答信息
     */
    @Override
    public void processExdomainAlarmResponse(final SipMsgRspBean sipMsgRspBean) {
        int msgSeq = sipMsgRspBean.getMsgSeq();
        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean
                .getSipContent(), sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        AlarmSessionBean alarmSessionBean = AlarmSessionManager.getAlarmSessionBean(msgSeq);

        // Only the success branch logs; both branches close an open session and cancel its timer
        // under the same msgSeq and ALARM key used when it was scheduled.
        if (object instanceof SipAlarmRspBean) { // 正确的应答消息

            if (null != alarmSessionBean) { // 在告警map中，说明没有超时
                AlarmSessionManager.removeAlarmSessionBean(msgSeq);
                scheduleManager.cancelTimerTask(msgSeq, "ALARM");
                LOGGER.info("processExdomainAlarmResponse", "send alarm success and get responese success.");
            } else { // 不在告警map中
                // A missing session means it was already removed or this sequence was never
                // registered.
                LOGGER.error("MsgSeq is nonexistent in alarm session.");
            }
        } else { // 错误的应答
            if (null != alarmSessionBean) {
                // 移除告警会话并取消定时器
                AlarmSessionManager.removeAlarmSessionBean(msgSeq);
                scheduleManager.cancelTimerTask(msgSeq, "ALARM");
            }
        }
    }

    private void sendAlarmOKRspToExDomain(final SipMsgRspBean sipMsgRspBean,
            final SipAlarmReqBean sipAlarmReqBean) {
        // The reply echoes the request's cmdType, sn and deviceId, so the sender can match it to
        // its request.
        SipAlarmRspBean sipAlarmRspBean = new SipAlarmRspBean();
        sipAlarmRspBean.setCmdType(sipAlarmReqBean.getCmdType());
        sipAlarmRspBean.setSn(sipAlarmReqBean.getSn());
        sipAlarmRspBean.setDeviceID(sipAlarmReqBean.getDeviceId());
        sipAlarmRspBean.setResult("OK");

        // Encoded with the incoming message's protocol and message type, then sent back to the
        // source domain.
        String externRspData = MsgTransHandler
                .executeHttpToSipResp(sipAlarmRspBean, sipMsgRspBean.getProtocolType(),
                        sipMsgRspBean.getMsgType());
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(externRspData,
                "application/MANSCDP+xml", true);
        // protocolType is parsed as a decimal integer here; if no URL is found for the source
        // domain, the reply is dropped.
        SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(sipMsgRspBean.getSrcCode(),
                Integer.parseInt(sipMsgRspBean.getProtocolType()));
        if (null == sipUrlBean) {
            return;
        }
        try {
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        } catch (EIVSException e1) {
            LOGGER.error("Send alarm response message to extern domain failure.", e1);
        }

    }

    private void sendAlarmErrorRspToExDomain(final SipMsgRspBean sipMsgRspBean,
            final SipAlarmReqBean sipAlarmReqBean) {
        // Fills gaps left by an unparsed request: sn 0 takes the SIP message sequence and a null
        // deviceId takes the source domain code, so an empty bean from domain D gets sn = msgSeq
        // and deviceId = D.
        if (0 == sipAlarmReqBean.getSn()) {
            sipAlarmReqBean.setSn(sipMsgRspBean.getMsgSeq());
        }
        if (null == sipAlarmReqBean.getDeviceId()) {
            sipAlarmReqBean.setDeviceId(sipMsgRspBean.getSrcCode());
        }
        // Builds the error body from the bean and the incoming protocol and message type.
        String externRspData = MsgTransHandler.commonErrorResp(sipAlarmReqBean,
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(sipMsgRspBean.getSrcCode(),
                Integer.parseInt(sipMsgRspBean.getProtocolType()));
        // With no URL for the source domain, no error reply is sent.
        if (null == sipUrlBean) {
            return;
        }
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(externRspData,
                "application/MANSCDP+xml", true);
        try {
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        } catch (EIVSException e1) {
            LOGGER.error("Send alarm response message to extern domain failure.");
        }
    }

    /**
     * Returns null both when parsing yields nothing and when it yields another bean type; callers
     * treat null as a malformed request.
     */
    private SipAlarmReqBean transferSipAlarmReqBean(final SipMsgRspBean sipMsgRspBean) {
        SipAlarmReqBean sipAlarmReqBean = null;

        String sipContent = sipMsgRspBean.getSipContent();
        String protocolType = sipMsgRspBean.getProtocolType();
        String msgType = sipMsgRspBean.getMsgType();

        Object object = MsgTransHandler.executeSipReqXmlToBean(sipContent, protocolType,
                msgType);

        if (object instanceof SipAlarmReqBean) {
            sipAlarmReqBean = (SipAlarmReqBean) object;
        }
        return sipAlarmReqBean;

    }

}
