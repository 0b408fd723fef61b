/*
 * Reports device alarms to the OMU network element over a long connection and, in cloud mode, also
 * to the CSP alarm SDK first. sendAlarmToOmu suffixes the alarm type with _ON or _OFF from the
 * alarm action, then sendWithCheck builds the request (node code, location info, description) and
 * sends it. A failed send, when more than one attempt is configured, schedules a
 * DevSystemAlarmReprotTimoutTimer keyed by a message sequence under "PROPERTIES_ALARM_MANAGER",
 * with the delay doubling on each further failure. A later successful send with the same bean
 * cancels that timer by its sequence.
 */
package com.huawei.pcg.sys.alarm;

import com.huawei.csp.om.alarmsdk.alarmmanager.Alarm;
import com.huawei.csp.om.alarmsdk.alarmmanager.AlarmManager;
import com.huawei.csp.om.alarmsdk.alarmmodel.AlarmModel;
import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.model.httpbean.NssDevAlarmReportReqBean;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;
import com.huawei.pcg.protocol.nss.element.NetElement;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.sftp.SFTPConfigBean;
import com.huawei.pcg.protocol.sftp.SFtpUtil;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.pcg.sys.node.NodeUtil;

import java.io.File;
import java.util.TimerTask;

/**
 * 告警上报
 *
 */
public final class AlarmMsgSender {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Static, so one sequence counter is shared by every sender instance; it is only changed
     * inside getMsgSeq under a class lock.
     */
    private static int msgSeq = 1;
    private static final int MAX_MSG_SEQ = Integer.MAX_VALUE;
    /**
     * Total attempts configured; at 1 or less a failed send is never rescheduled.
     */
    private int alarmSendTimes = 0;
    private int sendInterval = 0;
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();
    private String servicePath;
    private SFTPConfigBean sftpConfigBean;
    private String alarmStatusFilePath;

    public AlarmMsgSender(int alarmSendTimes, SFTPConfigBean sftpConfigBean, String servicePath, int sendInterval,
            String alarmStatusFilePath) {
        this.alarmSendTimes = alarmSendTimes;
        this.sftpConfigBean = sftpConfigBean;
        this.servicePath = servicePath;
        this.sendInterval = sendInterval;
        this.alarmStatusFilePath = alarmStatusFilePath;
    }

    boolean sendAlarmToOmu(DevAlarmReportInfoBean devAlarmReportInfoBean) {
        String alarmTypeOnCu = devAlarmReportInfoBean.getAlarmTypeTemp();
        String alarmAction = devAlarmReportInfoBean.getAlarmAction();
        String alarmType = devAlarmReportInfoBean.getAlarmType();
        // Only action "1" yields the _ON suffix; any other value, including null, yields _OFF,
        // e.g. temp type "ALARM_X" with action "1" becomes "ALARM_X_ON".
        if ("1".equals(alarmAction)) {
            alarmTypeOnCu += "_ON";
        } else {
            alarmTypeOnCu += "_OFF";
        }
        devAlarmReportInfoBean.setAlarmType(alarmTypeOnCu);
        // Falls back to the bean's original type when the bean rejects the suffixed form.
        if (devAlarmReportInfoBean.isNotEndWithOnOrOff()) {
            devAlarmReportInfoBean.setAlarmType(alarmType);
        }
        // The CSP send does not affect the return value; the OMU result alone is returned.
        if (Pcg.isCloudMode()) {
            LOGGER.info("sendAlarmToOmu", "is CloudeMode,send to csp begin");
            sendAlarmToCsp(devAlarmReportInfoBean);
            LOGGER.info("sendAlarmToOmu", "is CloudeMode,send to csp end");
        }
        return sendWithCheck(devAlarmReportInfoBean);
    }

    /**
     * send alarm To OMU and check the alarm is really send to omu
     * @param devAlarmReportInfoBean devAlarmReportInfoBean
     * @return boolean true if the omu accepted the alarm
     */
    boolean sendWithCheck(DevAlarmReportInfoBean devAlarmReportInfoBean) {
        NssDevAlarmReportReqBean nssDevAlarmReportReqBean = constructNssDevAlarmReportReqBean(devAlarmReportInfoBean);
        boolean result = nssSendMsg(nssDevAlarmReportReqBean);
        // Runs on every failure, first or retry: sendAlarmReportAgain decides from isFirstSend
        // whether to start, continue or stop the retry chain.
        if (!result && alarmSendTimes > 1) {
            DevSystemAlarmReprotTimoutTimer timerTask =
                    new DevSystemAlarmReprotTimoutTimer(devAlarmReportInfoBean, this);
            sendAlarmReportAgain(devAlarmReportInfoBean, timerTask);
        }
        // A bean that already went through a failed first send holds a scheduled sequence, so
        // success here stops its pending retry.
        if (result && !devAlarmReportInfoBean.isFirstSend()) {
            scheduleManager.cancelTimerTask(devAlarmReportInfoBean.getMsgSeq(), "PROPERTIES_ALARM_MANAGER");
        }
        return result;
    }

    private boolean nssSendMsg(NssDevAlarmReportReqBean nssDevAlarmReportReqBean) {
        LOGGER.info("send alarm report to omu alarmType:" + nssDevAlarmReportReqBean.getAlarmType());
        NetElement element = NssSubSystem.getInstance().getOmuElement();
        // With no OMU element known the send counts as failed and may be retried.
        if (null == element) {
            return false;
        }
        NssHeader nssHeader = new NssHeader();
        nssHeader.setMsgType(NssMsgType.NSS_DEV_ALARM_REPORT_REQ);
        nssDevAlarmReportReqBean.setHeader(nssHeader);
        NssBaseMessage nssBaseMessage = nssDevAlarmReportReqBean.encode();
        NssCmd respCmd = CommonMethod.sendReqMsgToLongConnect(NssMsgType.NSS_DEV_ALARM_REPORT_REQ,
                nssBaseMessage, element, element.getElementType());
        // Success needs both a response and response code 0; a null response or any nonzero code
        // is a failure.
        if (null != respCmd && 0 == respCmd.getNssBaseMessage().getRspCode()) {
            return true;
        }
        LOGGER.info("Send device alarm reoprt message to oum fail");
        return false;
    }

    /**
     * convert DevAlarmReportInfoBean to NssDevAlarmReportReqBean
     * @param devAlarmReportInfoBean devAlarmReportInfoBean
     * @return NssDevAlarmReportReqBean
     */
    private NssDevAlarmReportReqBean constructNssDevAlarmReportReqBean(DevAlarmReportInfoBean devAlarmReportInfoBean) {
        NssDevAlarmReportReqBean nssDevAlarmReportReqBean = new NssDevAlarmReportReqBean();
        String nodeCode = NodeUtil.getNodeCode();
        nssDevAlarmReportReqBean.setData(nodeCode, devAlarmReportInfoBean);
        String info = getLocationInfo(devAlarmReportInfoBean, nodeCode);
        nssDevAlarmReportReqBean.setLocationInfo(info);
        String desc = StringUtil.processNullStrToEmpty(devAlarmReportInfoBean.getAlarmDesc());
        // For config read failures the description is replaced, so any alarm description set on
        // the bean is ignored.
        if ("ALARM_PCG_CONFIG_READ_FAIL".equals(devAlarmReportInfoBean.getAlarmType())) {
            StringBuilder builder = new StringBuilder("CurrentValue=");
            builder.append(devAlarmReportInfoBean.getCurrentValue()).append(",DefaultValue=")
                    .append(devAlarmReportInfoBean.getDefaltValue());
            desc = builder.toString();
        }
        nssDevAlarmReportReqBean.setAlarmDesc(desc);
        return nssDevAlarmReportReqBean;
    }

    private String getLocationInfo(DevAlarmReportInfoBean infoBean, String nodeCode) {
        String value = StringUtil.processNullStrToEmpty(infoBean.getAlarmLocationInfo());
        String alarmTypeE = infoBean.getAlarmType();
        // Exact match here, while the later checks use contains, so they also match suffixed types
        // such as "..._ON"; checks run in order and a later match overwrites value.
        if ("ALARM_PCG_CONFIG_READ_FAIL".equals(alarmTypeE)) {
            String path = Conf.getFilePath(infoBean.getFileName());
            value = "Location=" + path + ",ParaName=" + infoBean.getParamName();
        }

        if (alarmTypeE.contains("ALARM_PCG_ALARM_RECORD_FAIL")) {
            String ip = "";
            try {
                // On failure ip stays empty and the alarm is still sent with "HostIP=,".
                ip = SFtpUtil.getInstance(sftpConfigBean).getIp();
            } catch (EIVSException e) {
                LOGGER.error("get local ip error.", e);
            }
            value = "HostIP=" + ip + ",deviceCode=" + nodeCode;
        }
        if (alarmTypeE.contains("ALARM_PCG_LOG_RECORD_FAIL")) {
            File file = infoBean.getLogRecordFile();
            if (null != file) {
                value = "FilePath=" + file.getParent() + ",FileName=" + file.getName();
            } else {
                value = "FilePath=null,FileName=null";
            }
        }
        if (alarmTypeE.contains("ALARM_PCG_LOG_BCK_FAIL")) {
            File file = infoBean.getLogRecordFile();
            if (null != file) {
                // Drops the first three characters of the parent path and prefixes servicePath,
                // e.g. parent "/a/b/logs" with servicePath "/srv/" gives "/srv/b/logs".
                String path = servicePath + file.getParent().substring(3);
                value = "FilePath=" + path + ",FileName=" + file.getName();
            } else {
                value = "FilePath=null,FileName=null";
            }
        }
        return value;
    }

    private void sendAlarmReportAgain(DevAlarmReportInfoBean devAlarmReportInfoBean, TimerTask timerTask) {
        int needSendCount = devAlarmReportInfoBean.getNeedSendCount();
        int messageSeq = devAlarmReportInfoBean.getMsgSeq();
        // First failure starts the chain: remaining retries become alarmSendTimes - 1, a fresh
        // sequence is assigned and the first retry fires after sendInterval seconds.
        if (devAlarmReportInfoBean.isFirstSend()) {
            devAlarmReportInfoBean.setNeedSendCount(alarmSendTimes - 1);
            devAlarmReportInfoBean.setSendInterval(sendInterval);
            int seq = getMsgSeq();
            devAlarmReportInfoBean.setMsgSeq(seq);
            devAlarmReportInfoBean.setFirstSend(false);
            scheduleManager.schedule(timerTask, sendInterval * 1000L, seq, "PROPERTIES_ALARM_MANAGER");
        } else {
            // Retries exhausted: the timer under this sequence is cancelled and no new one is
            // scheduled.
            if (needSendCount <= 0) {
                scheduleManager.cancelTimerTask(messageSeq, "PROPERTIES_ALARM_MANAGER");
            } else {
                needSendCount--;
                devAlarmReportInfoBean.setNeedSendCount(needSendCount);
                // Each further failure doubles the delay. With alarmSendTimes 3 and sendInterval
                // 5, retries are scheduled after 5, 10 and 20 seconds (count 2, 1, 0), and the
                // failure after the third retry cancels.
                int time = devAlarmReportInfoBean.getSendInterval() * 2;
                devAlarmReportInfoBean.setSendInterval(time);
                scheduleManager.schedule(timerTask, time * 1000L, messageSeq,
                        "PROPERTIES_ALARM_MANAGER");
            }
        }
    }

    String getAlarmStatusFilePath() {
        return alarmStatusFilePath;
    }

    private int getMsgSeq() {
        // Locks on PropertiesAlarmManager.class because msgSeq is static and shared across
        // instances.
        synchronized (PropertiesAlarmManager.class) {
            // Resets before incrementing so the counter never overflows; returned values run from
            // 2 up to Integer.MAX_VALUE and then restart at 2.
            if (MAX_MSG_SEQ == msgSeq) {
                msgSeq = 1;
            }
            msgSeq += 1;
            return msgSeq;
        }
    }

    /**
     * send alarm to CSP
     * @param devAlarmReportInfoBean devAlarmReportInfoBean
     */
    void sendAlarmToCsp(DevAlarmReportInfoBean devAlarmReportInfoBean) {
        LOGGER.info("sendAlarmToCsp,alarm type is ", devAlarmReportInfoBean.getAlarmType());
        Alarm alarm;
        AlarmManager alarmManager = AlarmManager.getInstance();
        // Switches on the already suffixed type, so flow-control alarms match only their _ON or
        // _OFF forms; any type without a case sends nothing.
        switch (devAlarmReportInfoBean.getAlarmType()) {
            case "ALARM_PCG_CONFIG_READ_FAIL":
                // This case always raises the alarm regardless of the action, unlike the cases
                // below that go through getCspAlarm.
                alarm = new Alarm("308522705", AlarmModel.EuGenClearType.GENERATE);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgConfigReadFail");
                break;
            case "ALARM_PCG_LOG_RECORD_FAIL":
                alarm = getCspAlarm("308522703", devAlarmReportInfoBean);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgLogRecordFail");
                break;
            case "ALARM_PCG_ALARM_RECORD_FAIL":
                alarm = getCspAlarm("308522704", devAlarmReportInfoBean);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgAlarmRecordFail");
                break;
            case "ALARM_PCG_REGISTER_FAIL":
                alarm = getCspAlarm("308522707", devAlarmReportInfoBean);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgRegisterFail");
                break;
            case "ALARM_PCG_EXDOMAIN_OFFLINE":
                alarm = getCspAlarm("308522706", devAlarmReportInfoBean);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgExdomainOffline");
                break;
            case "ALARM_PCG_FLOW_CONTROL_ERROR_ON":
                alarm = getCspAlarm("308522708", devAlarmReportInfoBean);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgFlowControlErrorOn");
                break;
            // Uses the same id as the _ON case; the action on the bean decides raise or clear.
            case "ALARM_PCG_FLOW_CONTROL_ERROR_OFF":
                alarm = getCspAlarm("308522708", devAlarmReportInfoBean);
                alarmManager.sendAlarm(alarm);
                LOGGER.info("sendAlarmToCsp,execute ", "alarmPcgFlowControlErrorOff");
                break;
            default:
                break;
        }
    }

    /**
     * build a CSP alarm that is generated or cleared according to the alarm action
     * @param alarmType alarmType
     * @param alarmReportInfoBean alarmReportInfoBean
     * @return Alarm
     */
    Alarm getCspAlarm(String alarmType, DevAlarmReportInfoBean alarmReportInfoBean) {
        Alarm cspAlarm;
        // Action "1" raises the alarm; any other value clears it.
        if ("1".equals(alarmReportInfoBean.getAlarmAction())) {
            cspAlarm = new Alarm(alarmType, AlarmModel.EuGenClearType.GENERATE);
        } else {
            cspAlarm = new Alarm(alarmType, AlarmModel.EuGenClearType.CLEAR);
        }
        cspAlarm.appendParameter("LocalDesc", alarmReportInfoBean.getAlarmDesc());
        return cspAlarm;
    }
}
