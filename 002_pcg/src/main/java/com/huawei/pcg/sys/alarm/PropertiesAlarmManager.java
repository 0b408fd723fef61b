/*
 * Tracks which alarms are raised per alarm type and flag key, decides whether each raise or clear
 * is forwarded through the sender, and writes the state to a status file. alarmReport sends
 * straight through and bypasses all state. processSysAlarm(String, String, File) checks state on
 * the caller's thread, while the external-domain and flow-control entry points hand the check to
 * AlarmSend on the shared cached pool. loadFile must fill the static state map first, or the
 * state-checked paths do nothing. Failed status-file writes raise ALARM_PCG_ALARM_RECORD_FAIL, and
 * the next successful write clears it.
 */
package com.huawei.pcg.sys.alarm;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.protocol.nss.bean.AlarmStatusFileInfoBean;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;
import com.huawei.pcg.service.edm.manager.ServiceConfUtil;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import org.apache.commons.io.FileUtils;

/**
 *     本类为告警单例类
 */
public final class PropertiesAlarmManager {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    // 单例模式
    private static PropertiesAlarmManager instance = null;

    // 存放adac的业务告警
    private static List<String> adacAlarmTypeList = new ArrayList<>();

    /**
     * Maps an alarm's type and flag key to "true" or "false", meaning whether its raise reached
     * the OMU. It stays null until loadFile or addSystemAlarm sets it, and it is shared by every
     * caller and the pool threads.
     */
    private static Map<AlarmStatusFileInfoBean, String> alarmStatusMap = null;

    /**
     * Held in memory only, never persisted. Keys are alarmType concatenated with the flag key and
     * record what this run has already sent. The single key ALARM_PCG_ALARM_RECORD_FAIL holds the
     * last send result of the record-failure alarm.
     */
    private Map<String, String> alarmStatusFileMap = new ConcurrentHashMap<>();

    /**
     * Set only by the first getInstance call; later arguments are ignored.
     */
    private AlarmMsgSender sender;
    //记录数是否正常
    private boolean recordSuccess = true;

    // adac业务告警字段，如果告警ID有新增在此处进行添加。
    static {
        // Only these types pass isAdacAlarm; processSysAlarm drops any other type without sending.
        // The ONLINE and FLOW_CONTROL_ERROR_OFF types are clears that processAlarmOff maps back to
        // their raise types.
        adacAlarmTypeList.add("ALARM_PCG_LOG_RECORD_FAIL");
        adacAlarmTypeList.add("ALARM_PCG_LOG_BCK_FAIL");
        adacAlarmTypeList.add("ALARM_PCG_REGISTER_FAIL");
        adacAlarmTypeList.add("ALARM_PCG_EXDOMAIN_OFFLINE");
        adacAlarmTypeList.add("ALARM_PCG_EXDOMAIN_ONLINE");
        adacAlarmTypeList.add("ALARM_PCG_FLOW_CONTROL_ERROR_ON");
        adacAlarmTypeList.add("ALARM_PCG_FLOW_CONTROL_ERROR_OFF");
    }

    /**
     * 构造方法采用单例模式
     */
    private PropertiesAlarmManager() {
    }

    /**
     * 采用单例模式，获取PropertiesAlarmManager的实例
     *
     * @param alarmMsgSender alarmMsgSender
     * @return 实例
     */
    public static PropertiesAlarmManager getInstance(AlarmMsgSender alarmMsgSender) {
        // The class lock makes concurrent first calls create one instance, and the first caller's
        // sender is kept for good.
        synchronized (PropertiesAlarmManager.class) {
            if (null == instance) {
                instance = new PropertiesAlarmManager();
                instance.sender = alarmMsgSender;
            }
            return instance;
        }
    }

    /**
     * 业务告警上报
     *
     * @param devAlarmReportInfoBean 告警信息
     */
    public void alarmReport(DevAlarmReportInfoBean devAlarmReportInfoBean) {
        LOGGER.info("alarmReport", "3", "parameter:" + devAlarmReportInfoBean.getParamName() + " error.");
        // In cloud mode the report goes to CSP and then also through sendWithCheck; otherwise it
        // goes only through sendWithCheck.
        if (Pcg.isCloudMode()) {
            LOGGER.info("sendAlarmToOmu", "is CloudeMode,send to csp begin");
            sender.sendAlarmToCsp(devAlarmReportInfoBean);
            LOGGER.info("sendAlarmToOmu", "is CloudeMode,send to csp end");
        }
        sender.sendWithCheck(devAlarmReportInfoBean);
    }

    /**
     * 系统告警
     *
     * @param alarmType 告警id
     * @param alarmAction 告警动作
     * @param file 告警描述文件
     */
    public void processSysAlarm(String alarmType, String alarmAction, File file) {
        // Unlike the external-domain and flow-control paths, this evaluates and sends on the
        // calling thread.
        DevAlarmReportInfoBean devAlarmReportInfoBean = new DevAlarmReportInfoBean();
        devAlarmReportInfoBean.setSysAlarmData(alarmType, alarmAction, file);
        processSysAlarm(devAlarmReportInfoBean);
    }

    /**
     * 外联域告警
     *
     * @param alarmType 告警id
     * @param alarmAction 告警动作
     * @param flagKey 告警描述文件或告警描述文本
     */
    public void processExternDomainAlarm(String alarmType, String alarmAction, String flagKey, boolean notEndWithOnOrOff) {
        DevAlarmReportInfoBean devAlarmReportInfoBean = new DevAlarmReportInfoBean();
        devAlarmReportInfoBean.setExdomainAlarmData(alarmType, alarmAction, flagKey,notEndWithOnOrOff);
        // The report runs on the shared cached pool, off the caller's thread.
        ScheduledManager.getInstance().getCachedExecInstance().execute(new AlarmSend(devAlarmReportInfoBean));
    }

    /**
     * 流控告警
     *
     * @param alarmType 告警id
     * @param alarmAction 告警动作
     */
    public void processFlowControlAlarm(String alarmType, String alarmAction, String queueName,String flowControlCode, boolean notEndWithOnOrOff) {

        DevAlarmReportInfoBean devAlarmReportInfoBean = new DevAlarmReportInfoBean();
        String pcgIP = ServiceConfUtil.getPCGOutIP();
        // The flag key has the form "HostIP=<out IP>,Protocal=SIP,Msg
        // Queue=<queueName>,FlowControlCode=[<code>]", so each queue and code pair is tracked as
        // its own alarm.
        StringBuilder flagKey = new StringBuilder("HostIP=").append(pcgIP).append(",Protocal=SIP,Msg Queue=").append(queueName).
                append(",FlowControlCode=[").append(flowControlCode).append("]");
        devAlarmReportInfoBean.setFlowControlAlarmData(alarmType, alarmAction,flagKey.toString(), notEndWithOnOrOff);
        LOGGER.info("processFlowControlAlarm", "alarm desc is " + flagKey.toString());
        //流控告警，调用调度线程池
        ScheduledManager.getInstance().getCachedExecInstance().execute(new AlarmSend(devAlarmReportInfoBean));
    }

    /**
     *  组件告警处理
     *
     * @param devAlarmReportInfoBean
     */
    void processSysAlarm(DevAlarmReportInfoBean devAlarmReportInfoBean) {

        String alarmType = devAlarmReportInfoBean.getAlarmTypeTemp();
        File file = devAlarmReportInfoBean.getLogRecordFile();
        String alarmAction = devAlarmReportInfoBean.getAlarmAction();
        AlarmStatusFileInfoBean alarmStatusFileInfoBean = new AlarmStatusFileInfoBean();
        alarmStatusFileInfoBean.setAlarmType(alarmType);
        //FlagKey值：根据是否有文件进行区分
        if (null != file) {
            alarmStatusFileInfoBean.setFlagKey(file.getPath());
        } else {
            alarmStatusFileInfoBean.setFlagKey(devAlarmReportInfoBean.getDestCode());
        }
        //alarmStatusMap alarmStatusFile 初始加载失败，不进行任何操作
        if (null != alarmStatusMap && isAdacAlarm(alarmType)) {
            if ("1".equals(alarmAction)) {
                processAlarmOn(alarmStatusFileInfoBean, devAlarmReportInfoBean, alarmType);
            } else if ("0".equals(alarmAction)) {
                processAlarmOff(alarmStatusFileInfoBean, devAlarmReportInfoBean, alarmType);
            }
        }
    }

    /**
     *  告警产生处理
     *
     * @param alarmStatusFileInfoBean FlagKey
     * @param devAlarmReportInfoBean 告警信息
     * @param alarmType 告警id
     */
    private void processAlarmOn(AlarmStatusFileInfoBean alarmStatusFileInfoBean, DevAlarmReportInfoBean devAlarmReportInfoBean, String alarmType) {
        String value = alarmStatusMap.get(alarmStatusFileInfoBean);
        // Sends when the alarm is unknown, or when its last raise failed and this is not the first
        // send. A failed entry seen on the first send falls to the next branch, which sends it at
        // most once per run.
        if (!alarmStatusMap.containsKey(alarmStatusFileInfoBean) || (!devAlarmReportInfoBean.isFirstSend() && "false".equals(value))) {
            // 源告警不存在,或者存在告警但告警并未发出去，需要现在告警发出去
            // 告警上报OMU
            boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
            // 告警列表进行更新:源文件和alarmStatusFileMap进行更新
            addSystemAlarm(alarmStatusFileInfoBean, result);
            // The whole map is rewritten whether or not the send succeeded, so a failed raise is
            // stored as "false" for a later retry.
            updateAlarmStatus();
            // For example, ALARM_PCG_LOG_RECORD_FAIL with file path p gives the key
            // "ALARM_PCG_LOG_RECORD_FAILp".
            String key = alarmType + alarmStatusFileInfoBean.getFlagKey();
            if (!alarmStatusFileMap.containsKey(key)) {
                alarmStatusFileMap.put(key, "send");
            }
        } else if (alarmStatusMap.containsKey(alarmStatusFileInfoBean) && "false".equals(value)) {
            // 告警存在且告警没有发出去，仅在本次运行尚未发送时发送
            String key = alarmType + alarmStatusFileInfoBean.getFlagKey();
            // The marker stops a restored "false" entry from being resent on every first-send
            // report in the same run.
            if (!alarmStatusFileMap.containsKey(key)) {
                // 上次失败后告警重启
                boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
                alarmStatusFileMap.put(key, "send");
                addSystemAlarm(alarmStatusFileInfoBean, result);
                updateAlarmStatus();
            }
        }
    }

    /**
     *  告警恢复处理
     *
     * @param alarmStatusFileInfoBean FlagKey
     * @param devAlarmReportInfoBean 告警信息
     * @param alarmType 告警id
     */
    private void processAlarmOff(AlarmStatusFileInfoBean alarmStatusFileInfoBean,
                                     DevAlarmReportInfoBean devAlarmReportInfoBean, String alarmType) {

        // The lookup uses the matching raise type, e.g. ALARM_PCG_EXDOMAIN_ONLINE becomes
        // ALARM_PCG_EXDOMAIN_OFFLINE and ALARM_PCG_FLOW_CONTROL_ERROR_OFF becomes
        // ALARM_PCG_FLOW_CONTROL_ERROR_ON.
        if(devAlarmReportInfoBean.isNotEndWithOnOrOff()){
            // 恢复告警按对应的产生告警类型查找
            alarmStatusFileInfoBean.setAlarmType(alarmType.replace("ONLINE","OFFLINE").replace("FLOW_CONTROL_ERROR_OFF","FLOW_CONTROL_ERROR_ON"));
        }

        if (alarmStatusMap.containsKey(alarmStatusFileInfoBean)) {
            // 告警存在,需要发送告警结束
            boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
            // The entry is dropped from memory even if the clear fails. The file is rewritten only
            // on success, so after a failure it may still list the alarm until a later write.
            alarmStatusMap.remove(alarmStatusFileInfoBean);
            if (result) {
                // 只有告警发送成功才进行持久化；发送前会进行对应告警是否存在的判断。
                updateAlarmStatus();
            }
        } else if (devAlarmReportInfoBean.isFirstSend()) {
            // 从未发送过告警恢复告警，此次不进行告警恢复告警的发送
        } else {
            // 告警已经在alarm_status文件中清除，非首次发送时再发送恢复告警
            if (devAlarmReportInfoBean.getNeedSendCount() >= 0) {
                // 告警上报OMU
                boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
                // This branch leaves the map unchanged, so a successful send only rewrites the
                // file with the current state.
                if (result) {
                    // 只有告警发送成功才会进行持久化；发送前会进行对应告警是否存在的判断。
                    updateAlarmStatus();
                }
            }
        }
    }

    /**
     *  alarmStatusFile文件修改状态调用
     *
     * @param alarmType 告警id
     * @param alarmAction 告警动作
     * @param file 告警描述文件
     */
    private void processStateFileAlarm(String alarmType, String alarmAction, File file) {
        // Called from updateAlarmStatus with the status file itself as the flag source.
        DevAlarmReportInfoBean devAlarmReportInfoBean = new DevAlarmReportInfoBean();
        devAlarmReportInfoBean.setSysAlarmData(alarmType, alarmAction, file);
        processStateFileAlarm(devAlarmReportInfoBean);
    }

    /**
     *  alarmStatusFile文件修改状态处理
     *
     * @param devAlarmReportInfoBean  告警信息
     */
    void processStateFileAlarm(DevAlarmReportInfoBean devAlarmReportInfoBean) {

        String alarmType = devAlarmReportInfoBean.getAlarmTypeTemp();
        String alarmAction = devAlarmReportInfoBean.getAlarmAction();
        // Only the record-failure alarm is handled here; every other type is ignored.
        if ("ALARM_PCG_ALARM_RECORD_FAIL".equals(alarmType)) {
            // 文件变更告警处理
            if ("1".equals(alarmAction)) {
                // 修改alarmStatusFileMap，查看是否有key值 如无，发送告警，记录发送结果
                if (!alarmStatusFileMap.containsKey("ALARM_PCG_ALARM_RECORD_FAIL")) {
                    boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
                    // The first raise always sends. Later raises resend only when not marked first
                    // send, and each stores the latest result as "true" or "false".
                    alarmStatusFileMap.put("ALARM_PCG_ALARM_RECORD_FAIL", result + "");
                } else if (alarmStatusFileMap.containsKey("ALARM_PCG_ALARM_RECORD_FAIL") && !devAlarmReportInfoBean.isFirstSend()) {
                    boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
                    alarmStatusFileMap.put("ALARM_PCG_ALARM_RECORD_FAIL", result + "");
                }
            } else if ("0".equals(alarmAction)) {
                if (alarmStatusFileMap.containsKey("ALARM_PCG_ALARM_RECORD_FAIL")) {
                    // 清除告警
                    boolean result = sender.sendAlarmToOmu(devAlarmReportInfoBean);
                    // 修改alarmStatusFileMap里key值
                    if (result) {
                        // The key is removed only after a successful clear, so a failed clear is
                        // attempted again on the next clear.
                        alarmStatusFileMap.remove("ALARM_PCG_ALARM_RECORD_FAIL");
                    }
                }
            }
        }
    }

    /**
     * 告警发送内部类
     */
    class AlarmSend implements Runnable {
        /**
         * Carries one prepared report to a pool thread.
         */
        private DevAlarmReportInfoBean devAlarmReportInfoBean;

        AlarmSend(DevAlarmReportInfoBean devAlarmReportInfoBean) {
            this.devAlarmReportInfoBean = devAlarmReportInfoBean;
        }

        @Override
        public void run() {
            // Runs on a cached-pool thread, so several state checks can run at once;
            // updateAlarmStatus is synchronized so file writes do not interleave.
            processSysAlarm(devAlarmReportInfoBean);
        }
    }

    public static void loadFile(String alarmStatusFilePath) {
        // Replaces the static map wholesale with what the loader returns. Until it runs,
        // processSysAlarm ignores all alarms.
        alarmStatusMap = AlarmFileLoader.loadFile(alarmStatusFilePath);
    }

    /**
     *  判断是否是adac业务告警项
     *
     * @param alarmType 告警id
     * @return boolean
     */
    private boolean isAdacAlarm(String alarmType) {
        return adacAlarmTypeList.contains(alarmType);
    }

    /**
     * 告警状态持久化到文件
     *
     */
    private synchronized void updateAlarmStatus() {
        LOGGER.info("updateAlarmStatus", "starts to update alarm status file.");
        // The path comes from the sender, and its forward slashes are converted to the platform
        // separator.
        String filePath = sender.getAlarmStatusFilePath();
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bufferedWriter = null;
        filePath = filePath.replace("/", File.separator);
        File file = FileUtils.getFile(filePath);
        try {
            if (null == file) {
                file = new File(filePath);
            }
            // Creates at most one missing directory level, then the file. A failure is only
            // logged; the open below still runs, and an IOException there raises the
            // record-failure alarm.
            if (!file.exists()) {
                String fileDir = file.getParent();
                File dir = new File(fileDir);
                boolean res = true;
                if (!dir.exists()) {
                    res = dir.mkdir();
                }
                res = res && file.createNewFile();
                if (!res) {
                    LOGGER.error("make dir fail. filePtah = " + filePath);
                }
                LOGGER.info("updateAlarmStatus", "make dir success. filePtah = " + filePath);
            }
            // The whole file is rewritten from the current map on every call.
            fos = FileUtils.openOutputStream(file);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bufferedWriter = new BufferedWriter(osw);

            StringBuilder sb = new StringBuilder();
            for (Iterator<Map.Entry<AlarmStatusFileInfoBean, String>> iterator = alarmStatusMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<AlarmStatusFileInfoBean, String> value = iterator.next();
                // One line per entry in the form "<key text>,<true|false>\r\n", where the key text
                // is the bean's toString output.
                sb.append(String.valueOf(value.getKey())).append(',').append(value.getValue()).append("\r\n");
            }
            bufferedWriter.write(sb.toString());
            bufferedWriter.flush();
            // recordSuccess makes the record-failure alarm edge-triggered. It is cleared only on a
            // failure-to-success change and raised only on a success-to-failure change, so
            // repeated failures raise it once.
            if(!recordSuccess){
                // getInstance returns this same singleton, so the call acts on the current object.
                getInstance(sender).processStateFileAlarm("ALARM_PCG_ALARM_RECORD_FAIL","0",file);
            }
            recordSuccess = true;
            LOGGER.info("updateAlarmStatus", "update alarm status to memery success. alarm status list = " + alarmStatusMap);
        } catch (IOException e) {
            LOGGER.error("update alarm status to memery fail. ");
            if(recordSuccess){
                getInstance(sender).processStateFileAlarm("ALARM_PCG_ALARM_RECORD_FAIL", "1",file);
            }
            recordSuccess = false;
        } finally {
            // The wrapping writers close before the raw stream, and each close has its own catch
            // so one failure does not skip the rest.
            if (null != bufferedWriter) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    LOGGER.error("updateAlarmStatus", "close file buffer fail. ",e);
                }
            }
            if (null != osw) {
                try {
                    osw.close();
                } catch (IOException e) {
                    LOGGER.error("updateAlarmStatus", "close file osw fail.",e);
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOGGER.error("updateAlarmStatus", "close file fos fail.", e);
                }
            }
        }
    }

    /**
     * 记录告警状态
     *
     * @param alarmStatusFileInfoBean FlagKey
     * @param bSend 告警是否发送成功
     */
    private static void addSystemAlarm(AlarmStatusFileInfoBean alarmStatusFileInfoBean, boolean bSend) {
        // Creates a concurrent map when none was loaded, so the put below cannot fail on null.
        if (null == alarmStatusMap) {
            alarmStatusMap = new ConcurrentHashMap<>();
        }
        alarmStatusMap.put(alarmStatusFileInfoBean, bSend + "");
    }
}
