/*
 * Sends one decoded local alarm report to each online external domain that the alarmed device is
 * shared with. For each domain, a notify-type setting of 1 sends the alarm through the
 * event-notify client. Otherwise the alarm type must have a device-type mapping; it then gets an
 * _ON or _OFF suffix and goes out as a SIP MANSCDP message. Each SIP send registers an alarm
 * session under its sequence number and schedules a 30-second timer under that number and the
 * ALARM tag. processExdomainAlarmResponse in AlarmServerServiceImpl removes the session and
 * cancels the timer when a reply comes in.
 */
package com.huawei.pcg.service.alarm.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.EventNotifyReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipAlarmReqBean;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.alarm.AlarmClientService;
import com.huawei.pcg.service.alarm.bean.AlarmSessionBean;
import com.huawei.pcg.service.alarm.manager.AlarmMapCache;
import com.huawei.pcg.service.alarm.manager.AlarmSessionManager;
import com.huawei.pcg.service.alarm.timer.AlarmSessionTimer;
import com.huawei.pcg.service.subscribe.EventNotifyClientService;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class AlarmClientServiceImpl implements AlarmClientService {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * Shared scheduler singleton; each timer is keyed by message sequence plus a tag, so the
     * response handler can cancel it later.
     */
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    /**
     * Singleton holding external-domain state: the online domain list, per-domain info and
     * per-protocol settings.
     */
    private DomainInfoMemory alarmDomainInfo = DomainInfoMemory.getInstance();
    
    @Autowired
    private EventNotifyClientService eventNotifyClientService;

    /**
     * 告警上报处理作为client向外域
     */
    @Override
    public void alarmReportToExDomain(final NssCmd nssCmd) {

        LOGGER.info(MessageFormat.format("pcg receive alarm notify msg type: {0} ", nssCmd.getMsgTypeHex()));

        AlarmReport alrmReport = new AlarmReport();
        alrmReport.decode(nssCmd.getNssBaseMessage());

        // A report that fails to decode is dropped here, with no reply and no log.
        if (alrmReport.isDecodeSuccess()) {
            List<String> onlineDomainList = alarmDomainInfo.getOnlineExternDomain();
            if (ListUtils.isListNotEmpty(onlineDomainList)) {
                for (String exDomainCode : onlineDomainList) {
                    LOGGER.info("exDomainCode online = " + exDomainCode);
                    try {
                        // Looks up how the alarm-in device was shared with this domain; the
                        // external domain receives the shared DeviceID, not the local alarm-in
                        // code.
                        ShareDevInfoBean shareInfo = shareResInfoDao.getShareInfoByOrginInfo(
                                alrmReport.getAlarmInCode(),
                                alrmReport.getDevDomainCode(), exDomainCode);
                        if (null == shareInfo) { // 本域设备没有共享到此域
                            LOGGER.info("current dev " + alrmReport.getAlarmInCode()
                                    + " didn't shared to exDomainCode" + exDomainCode);
                            continue;
                        }
                        
                        ExternDomainInfo externDomainInfo = alarmDomainInfo.getExdomainInfo(exDomainCode);
                        
                        // 告警通知类型1：按T28181事件通知方式发送
                        if (1 == externDomainInfo.getAlarmNotifyType()) {
                            LOGGER.info("t28181 domain=" + exDomainCode);
                            EventNotifyReqBean eventNotifyReqBean = new EventNotifyReqBean();
                            
                            eventNotifyReqBean.setAlarmDescription(alrmReport.getAlarmDesc());
                            // This path maps the raw alarm type, without the _ON/_OFF suffix, and
                            // skips the device-type mapping check that the SIP path below applies.
                            eventNotifyReqBean.setAlarmMethod(AlarmMapCache
                                    .getAlarmMethod(alrmReport.getAlarmType()));
                            eventNotifyReqBean.setAlarmPriority(AlarmMapCache.getAlarmLevel(alrmReport
                                    .getAlarmLevelValue()));
                            eventNotifyReqBean.setAlarmTime(alrmReport.getOccurTime());
                            eventNotifyReqBean.setEventDevId(shareInfo.getDeviceID());
                            eventNotifyReqBean.setExDomainCode(exDomainCode);
                            eventNotifyReqBean.setMsgSeq(MsgSeqManager.getAlarmMsgSeq());
                            
                            eventNotifyClientService.eventNotify(eventNotifyReqBean);
                            continue;
                        }

                        String alarmType = alrmReport.getAlarmType();
                        // 如果在映射表中找不到，则忽略
                        if (StringUtils.isEmpty(AlarmMapCache.getDeviceType(alarmType))) {
                            LOGGER.info("receive a alarm but alarm type not in our send list,so ignore! alarm Type"
                                    + alarmType
                                    + " exDomainCode:" + exDomainCode);
                            continue;
                        }

                        // 告警状态4对应_OFF，其余对应_ON
                        if (alrmReport.getAlarmStatus() == 4) {
                            // Example: alarm type X with status 4 becomes X_OFF; any other status,
                            // zero included, gives X_ON.
                            alarmType = alarmType + "_OFF";
                        } else {
                            alarmType = alarmType + "_ON";
                        }

                        SipAlarmReqBean sipAlarmReqBean = new SipAlarmReqBean();
                        sipAlarmReqBean.setCmdType("Alarm");
                        // Each domain's message gets its own sequence number; it later keys both
                        // the alarm session and its timeout timer.
                        sipAlarmReqBean.setSn(MsgSeqManager.getAlarmMsgSeq());
                        sipAlarmReqBean.setDeviceId(shareInfo.getDeviceID());

                        LOGGER.info(MessageFormat.format("pcg receive alarm notify msg type: {0} ", nssCmd.getMsgTypeHex()));

                        // Method lookup here is keyed by the suffixed type, while the mapping
                        // check above used the bare type.
                        sipAlarmReqBean.setAlarmMethod(AlarmMapCache.getAlarmMethod(alarmType));
                        sipAlarmReqBean.setAlarmPriority(AlarmMapCache.getAlarmLevel(alrmReport
                                .getAlarmLevelValue()));
                        sipAlarmReqBean.setAlarmTime(alrmReport.getOccurTime());
                        sipAlarmReqBean.setAlarmType(alarmType);
                        sipAlarmReqBean.setExternDomainCode(exDomainCode);

                        processLocalDomainAlarmReq(sipAlarmReqBean);
                    } catch (EIVSException e) { // 有一个域出错时，不能影响到其他域
                        LOGGER.error("alarmReportToExDomain", "send to extern doamin fail", e);
                    }
                }
            } else {
                // Reached only when no external domain is online; the alarm is not kept for a
                // later send.
                LOGGER.error("alarmReportToExDomain,there is no online extern domain");
            }
        }

    }

    /**
     * 处理内域转发来的告警
     * 
     * @param sipAlarmReqBean
     */
    private void processLocalDomainAlarmReq(final SipAlarmReqBean sipAlarmReqBean) throws EIVSException {

        // Resolves the target domain's info, then its protocol settings, and from both the SIP URL
        // to send to.
        ExternDomainInfo externDomainInfo = alarmDomainInfo
                .getExdomainInfo(sipAlarmReqBean.getExternDomainCode());
        DomainProtocolInfo domainProtocolInfo = alarmDomainInfo.getDomainProtocolInfo(externDomainInfo
                .getProtocolType());

        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        String reqData = MsgTransHandler.executeHttpToSipReq(sipAlarmReqBean,
                String.valueOf(externDomainInfo.getProtocolType()), String.valueOf(3073));
        // Outgoing requests pass false here, while the replies built in AlarmServerServiceImpl
        // pass true.
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml",
                false);

        int msgSeq = sipAlarmReqBean.getSn();
        AlarmSessionBean alarmSessionBean = new AlarmSessionBean();
        alarmSessionBean.setMsgSeq(msgSeq);
        // The session is registered before sending, so a reply that arrives at once can still find
        // it in processExdomainAlarmResponse.
        AlarmSessionManager.putAlarmSessionMap(msgSeq, alarmSessionBean);

        LOGGER.info("Pcg will send alarm message to extern domain by Sip adapter.");
        // If sendMessage throws, the timer below is never scheduled and the exception reaches the
        // per-domain catch in alarmReportToExDomain.
        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        LOGGER.info("Pcg has been sent alarm message to extern domain by Sip adapter.");

        // 30秒内未收到应答则由定时器处理超时
        AlarmSessionTimer alarmSessionTimer = new AlarmSessionTimer(msgSeq);
        // Timeout of 30000 ms, keyed by msgSeq and ALARM; processExdomainAlarmResponse cancels it
        // with the same pair when a reply comes in.
        scheduleManager.schedule(alarmSessionTimer, 30000L, msgSeq,
                "ALARM");

    }
}
