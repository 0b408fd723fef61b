/*
 * Forwards a reset-alarm command from the NSS side to an external domain over SIP and sends back
 * exactly one reply to the original command. resetAlarm parses the command's XML and resolves the
 * domain, protocol and SIP URL. It then takes a fresh sequence number, stores the command in
 * DeviceControlManager under that number, sends the SIP request and schedules a 10-second
 * ResetAlarmTimeTask. Later, either processResetAlarmResponse (the third platform answered) or the
 * timeout task claims and removes the stored entry under RESET_ALARM_LOCK. Whichever claims it
 * first replies with NSS_SET_ALARM_OUT_STATE_RSP; the other finds nothing and stays silent.
 */
package com.huawei.pcg.service.alarm.impl;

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
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.commonbean.DeviceControlInfoBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssResetAlarmReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.ResetAlarmRspBean;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.alarm.ResetAlarmClientService;

import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ResetAlarmClientServiceImpl implements ResetAlarmClientService {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    /**
     * Pending reset commands, keyed by SIP sequence number; written by resetAlarm and read and
     * removed by both the response path and the timeout task.
     */
    private DeviceControlManager deviceControlManager = DeviceControlManager.getInstance();

    /**
     * Timers are registered under the pair (sequence, "DEVICE_CTRL"), and that same pair is used
     * to cancel them.
     */
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    // Guards the lookup and removal of a stored command so only one path can claim it.
    private static final Object RESET_ALARM_LOCK = new Object();

    public ResetAlarmClientServiceImpl() {

    }

    /**
     * 
     * forward the third platform's reset alarm response to smu
     * 
     */
    
    @Override
    public void processResetAlarmResponse(SipMsgRspBean sipMsgRspBean) {
        // The sequence number echoed in the response is the key resetAlarm used to store the
        // command and the timer.
        int msgSeq = sipMsgRspBean.getMsgSeq();

        // Parsing happens outside the lock; the lock only has to cover the check-and-remove of the
        // pending entry.
        Object object = MsgTransHandler.executeSipRespXmlToBean(sipMsgRspBean.getSipContent(),
                sipMsgRspBean.getProtocolType(), sipMsgRspBean.getMsgType());
        
        DeviceControlInfoBean deviceControlInfoBean;
        synchronized (RESET_ALARM_LOCK) {
            deviceControlInfoBean = deviceControlManager.getDeviceControlInfoBean(msgSeq);
            if (null != deviceControlInfoBean) {
                deviceControlManager.removeDeviceControlInfo(msgSeq);
            }
        }
        
        // Failure is the default: only a parsed ResetAlarmRspBean whose result code is exactly "0"
        // gives 0, while "1", null or an unparsed body all give 1.
        int respCode = 1;
        if (object instanceof ResetAlarmRspBean) {
            ResetAlarmRspBean sipResetAlarmRspBean = (ResetAlarmRspBean) object;

            LOGGER.info("processResetAlarmResponse", "msg response to smu is:\n" + sipResetAlarmRspBean);

            if ("0".equals(sipResetAlarmRspBean.getResultCode())) {
                respCode = 0;
            }
        } else {
            LOGGER.info("processResetAlarmResponse", "parameter validate failed.");
        }
        
        // A null entry means the timeout task already replied or the sequence is unknown, so
        // nothing is sent and the timer is not touched.
        if (null != deviceControlInfoBean) {
            CommonMethod.nssSendMsg(deviceControlInfoBean.getCmd(),
                    NssMsgType.NSS_SET_ALARM_OUT_STATE_RSP, null, respCode);
            // The entry was removed above, which stops the timeout task from sending a second,
            // failure reply; cancelling the timer stops it from running at all.
            scheduleManager.cancelTimerTask(msgSeq, "DEVICE_CTRL");
        }
    }

    /**
     * 重置报警
     */
    @Override
    public void resetAlarm(NssCmd msg) throws EIVSException {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        
        String xmlMsg = nssXmlMessage.getMessage();
        // Empty or null XML is rejected before any parsing or domain lookup, so nothing is stored
        // or scheduled.
        if (StringUtils.isEmpty(xmlMsg)) {
            throw new EIVSException("279139001", "xml is null.");
        }
        LOGGER.info("resetAlarm", "receive reset alarm msg is :\n" + MsgUtil.filterPwdLogMessage(xmlMsg));

        NssResetAlarmReqBean nssResetAlarmReqBean = SmuToPcgReqTrans.parseResetAlarmReqMsg(xmlMsg);
        LOGGER.info("resetAlarm", "receive a request message. exdomainCode["
                + nssResetAlarmReqBean.getExDomainCode() + "] alarmOutCode["
                + nssResetAlarmReqBean.getAlarmOutCode() + "]");

        // 获取外域信息
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfoById(Integer
                .parseInt(nssResetAlarmReqBean.getExDomainCode()));

        // 获取外域对应的协议类型
        DomainProtocolInfo domainProtocolInfo = domainInfoMemory
                .getDomainProtocolInfo(externDomainInfo.getProtocolType());

        // 获取SIP协议的Url
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        // One number ties together the stored command, the outgoing SIP message and the timer.
        int sipMsgSeq = MsgSeqManager.getDevCtrlMsgSeq();
        nssResetAlarmReqBean.setSipMsgSeq(sipMsgSeq);
        nssResetAlarmReqBean.setMsgType(String.valueOf(msg.getMsgType()));
        // alarmOutCode#exdomainCode
        String devCode = nssResetAlarmReqBean.getAlarmOutCode().split("#")[0];
        String exDevCode = commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(),
                devCode);
        nssResetAlarmReqBean.setAlarmOutCode(exDevCode + "#" + externDomainInfo.getId());
        String reqData = MsgTransHandler.executeHttpToSipReq(nssResetAlarmReqBean,
                externDomainInfo.getProtocolType() + "", nssResetAlarmReqBean.getMsgType());

        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData,
                "application/MANSCDP+xml", false);

        DeviceControlInfoBean deviceControlInfoBean = new DeviceControlInfoBean();
        deviceControlInfoBean.setMsgType(String.valueOf(msg.getMsgType()));
        deviceControlInfoBean.setCmd(msg);

        // Stored before sending, so that a reply arriving very quickly can still find its command.
        deviceControlManager.putDeviceControlInfo(sipMsgSeq, deviceControlInfoBean);

        try {
            SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
        } catch (EIVSException e) {
            // Nothing went out: the entry goes, and ResetAlarmListener answers with the error.
            deviceControlManager.removeDeviceControlInfo(sipMsgSeq);
            // Rethrown without scheduling a timer, because no entry remains for a timer to report.
            throw e;
        }

        // 启动定时器任务
        ResetAlarmTimeTask resetAlarmTimeTask = new ResetAlarmTimeTask(sipMsgSeq);
        // 10000 ms is how long the third platform has to answer before a failure reply is sent.
        scheduleManager.schedule(resetAlarmTimeTask, 10000L, sipMsgSeq, "DEVICE_CTRL");
    }

    /**
     * Inner (non-static) class, so it shares the outer instance's managers and the static lock
     * with the response path.
     */
    class ResetAlarmTimeTask extends TimerTask {

        private int sipMsgSeq;

        public ResetAlarmTimeTask(int sipMsgSeq) {
            this.sipMsgSeq = sipMsgSeq;
        }

        @Override
        public void run() {
            // 判断在有效期内第三方平台有无回应,如果第三方平台在有效期内有回应,就不会执行下面。
            LOGGER.info("ResetAlarmTimeTask",
                    "reset alarm timmer task, timertask id is " + sipMsgSeq);

            DeviceControlInfoBean deviceControlInfoBean = null;
            synchronized (RESET_ALARM_LOCK) {
                // If processResetAlarmResponse already removed the entry, the check fails and this
                // task sends nothing.
                if (deviceControlManager.containsKey(sipMsgSeq)) {
                    deviceControlInfoBean = 
                            deviceControlManager.getDeviceControlInfoBean(sipMsgSeq);
                    deviceControlManager.removeDeviceControlInfo(sipMsgSeq);
                }
            }
            if (null != deviceControlInfoBean) {
                NssCmd cmd = deviceControlInfoBean.getCmd();
                
                // The timeout path always reports failure (1).
                CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_SET_ALARM_OUT_STATE_RSP,
                        null, 1);
            }

            // Runs whether or not a reply was sent, so the timer registration for this sequence is
            // always cleaned up.
            scheduleManager.cancelTimerTask(sipMsgSeq, "DEVICE_CTRL");
        }

    }

}
