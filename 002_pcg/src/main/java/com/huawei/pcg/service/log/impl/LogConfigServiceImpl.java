/*
 * Handles configuration messages for log settings and system properties: queries answer with
 * current values read from Pcg, and edits write pcg.properties through ConfigUtil and reply with a
 * response code. Each incoming NssCmd is decoded into its XML body. Queries pick the config set by
 * a plain text search for the ConfigType element, while edits parse the XML into a ConfigInfoBean.
 * A successful LOG_CFG edit schedules a LogConfigTimeTask under timer id 99999 and group LOG,
 * which pushes the new value into the SFTP client and rebuilds its session. Log level changes are
 * passed straight to LogUtil.
 */
package com.huawei.pcg.service.log.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssMessage;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.log.LogUtil;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.protocol.sftp.SFtpUtil;
import com.huawei.pcg.service.log.LogConfigService;
import com.huawei.pcg.service.log.bean.ConfigInfoBean;
import com.huawei.pcg.service.log.bean.ConfigRspInfoBean;
import com.huawei.pcg.service.log.manager.ConfigUtil;
import com.huawei.pcg.sys.conf.Pcg;
import com.jcraft.jsch.JSchException;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class LogConfigServiceImpl implements LogConfigService {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Shared scheduler: editConfig registers the FTP task on it, and the task cancels its own
     * entry through it, both using the same id and group.
     */
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    @Override
    public void editLogLevel(NssCmd msg) {
        LogUtil.editLogLevel(msg);
    }

    @Override
    public void queryConfig(NssCmd msg) {
        ConfigRspInfoBean rspInfo = queryConfigInfo(msg);
        int respCode = 0;
        // conConfigQueryRsp returns null when queryConfigInfo matched no ConfigType, so an unknown
        // type is answered with the error code and no body.
        String xmlMsg = conConfigQueryRsp(rspInfo);
        if (StringUtils.isEmpty(xmlMsg)) {
            LOGGER.error("receive msg is error");
            respCode = 279141003;
        }
        // 发送响应
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_QUERY_RSP, xmlMsg, respCode);
    }

    @Override
    public void editConfig(NssCmd msg) {

        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        // An empty body is dropped without sending any response.
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }

        LOGGER.info("editConfig", "receive trans id " + msg.getTransID());

        // 将XML打包为具体Bean
        ConfigInfoBean info = XmlTools.transXml2Bean(xmlMsg, ConfigInfoBean.class);
        // XML that cannot be turned into a bean gets its own error code and no further processing.
        if (null == info) {
            LOGGER.error("xml decode fail.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EDIT_RSP, null, 279139001);
            return;
        }
        int respCode = 0;
        // ConfigType类型检查
        String configType = info.getConfigType();
        // Trimming before the comparison lets a value such as " LOG_CFG " pass; a null type stays
        // null and falls into the rejection branch.
        if (StringUtils.isNotEmpty(configType)) {
            configType = configType.trim();
        }
        if (!"LOG_CFG".equals(configType) && !"SYS_PROPERTY".equals(configType)) {
            LOGGER.info("receive ConfigType is " + info.getConfigType());
            respCode = 279141003;
        } else {
            boolean isEditSuccess = false;
            try {
                // If this throws, isEditSuccess stays false, so the else branch below sets the
                // same failure code again.
                isEditSuccess = ConfigUtil.editPcgProperties(info);
            } catch (EIVSException e) {
                LOGGER.error("editConfig", "pcg.properties edit fail", e);
                respCode = 279141006;
            }
            if (isEditSuccess) {
                // Only log settings need the follow-up FTP step; ConfigUtil already applies the
                // SYS_PROPERTY values to Pcg in memory.
                if ("LOG_CFG".equals(configType)) {
                    // 启动定时任务，验证FTP传输参数
                    LogConfigTimeTask logConfigTimeTask = new LogConfigTimeTask(info.getConfigValue(), info.getConfigName());
                    // 99999为该定时任务的计时器id
                    scheduleManager.schedule(logConfigTimeTask, 0L, 99999, "LOG");
                }
            } else {
                respCode = 279141006;
            }
        }

        // 发送响应
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_CONFIG_EDIT_RSP, null, respCode);

    }

    /**
     * Reads ConfigType by substring search rather than XML parsing. "<ConfigType/>", a missing tag
     * or an empty body yields an empty type, meaning all settings, and "<ConfigType> LOG_CFG
     * </ConfigType>" yields "LOG_CFG" after trimming. Any other value is logged and null is
     * returned.
     */
    private ConfigRspInfoBean queryConfigInfo(NssCmd msg) {
        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        LOGGER.info("queryConfigInfo,receive query config msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));

        String cofigType = "";
        if (!StringUtils.isEmpty(xmlMsg)) {
            if (xmlMsg.contains("<ConfigType/>")) {
                cofigType = "";
            } else if (xmlMsg.contains("<ConfigType>") && xmlMsg.contains("</ConfigType>")) {
                cofigType = xmlMsg.substring(xmlMsg.indexOf("<ConfigType>") + "<ConfigType>".length(), xmlMsg.indexOf("</ConfigType>")).trim();
            }
        }

        ConfigRspInfoBean repInfo = null;
        if (StringUtils.isBlank(cofigType)) {
            repInfo = queryAllConfigInfo();
        } else if ("LOG_CFG".equals(cofigType)) {
            repInfo = queryLogConfigInfo();
        } else if ("SYS_PROPERTY".equals(cofigType)) {
            repInfo = querySysPropertyConfigInfo();
        } else {
            LOGGER.info("queryConfigInfo", "receive ConfigType is " + cofigType);
        }

        return repInfo;
    }

    /**
     * Merges both sets into the log-config bean, with the log list first and the system list
     * appended. Five log items plus two system items give a count of "7". The list that
     * queryLogConfigInfo returned is modified in place.
     */
    private ConfigRspInfoBean queryAllConfigInfo() {
        ConfigRspInfoBean sysConfig = querySysPropertyConfigInfo();
        ConfigRspInfoBean logConfig = queryLogConfigInfo();

        List<ConfigInfoBean> sysList = sysConfig.getConfigList();
        List<ConfigInfoBean> logList = logConfig.getConfigList();

        if (!ListUtils.isListNotEmpty(logList)) {
            logList = new ArrayList<>();
        }

        if (ListUtils.isListNotEmpty(sysList)) {
            logList.addAll(sysList);
        }

        logConfig.setConfigList(logList);
        logConfig.setConfigNumber(logList.size() + "");

        return logConfig;
    }

    /**
     * Both values come from Pcg; the transport flag is rendered as "true" or "false".
     */
    private ConfigRspInfoBean querySysPropertyConfigInfo() {
        List<ConfigInfoBean> list = new ArrayList<>();
        list.add(new ConfigInfoBean("StrongPassword", "SYS_PROPERTY", Pcg.getExDomainPwdIsStrong()));
        list.add(new ConfigInfoBean("SipTransportControl", "SYS_PROPERTY", Boolean.toString(Pcg.isAutoSwitchToTcp())));
        return new ConfigRspInfoBean(String.valueOf(list.size()), "PCG", list);
    }

    /**
     * The five entries keep this fixed order in the response, and the password entry carries
     * whatever Pcg.getLogFtpEncrtptPWD returns.
     */
    private ConfigRspInfoBean queryLogConfigInfo() {
        List<ConfigInfoBean> list = new ArrayList<>();
        ConfigInfoBean workSpace = new ConfigInfoBean("WorkSpace", "LOG_CFG", Pcg.getLogFtpPath());
        ConfigInfoBean serverAddr = new ConfigInfoBean("ServerAddr", "LOG_CFG", Pcg.getLogFtpServerIp());
        ConfigInfoBean serverPort = new ConfigInfoBean("ServerPort", "LOG_CFG", Pcg.getLogFtpServerPort());
        ConfigInfoBean username = new ConfigInfoBean("Username", "LOG_CFG", Pcg.getLogFtpUser());
        ConfigInfoBean password = new ConfigInfoBean("Password", "LOG_CFG", Pcg.getLogFtpEncrtptPWD());

        list.add(workSpace);
        list.add(serverAddr);
        list.add(serverPort);
        list.add(username);
        list.add(password);

        return new ConfigRspInfoBean(String.valueOf(list.size()), "PCG", list);
    }

    private String conConfigQueryRsp(ConfigRspInfoBean rspInfo) {
        if (null == rspInfo) {
            return null;
        }

        return rspInfo.buildNssXml();
    }

    /**
     * Carries one edited log setting into the SFTP client; run makes a single attempt and then
     * cancels the timer registered under id 99999 and group LOG.
     */
    public class LogConfigTimeTask extends TimerTask {

        private String configValue;
        private String configName;

        public LogConfigTimeTask(String configValue, String configName) {
            this.configValue = configValue;
            this.configName = configName;
        }

        @Override
        public void run() {
            initFtp();
            // Cancelling after the attempt stops the timer whether or not the FTP update went
            // through.
            scheduleManager.cancelTimerTask(99999, "LOG");
        }

        // 验证FTP连接
        private void initFtp() {
            boolean isNeedConnect = true;
            SFtpUtil sftp = SFtpUtil
                .getInstance(Pcg.getSFtpConfigBean());
            // A null name or value becomes an empty string and is trimmed before being handed to
            // the SFTP client.
            configValue = StringUtil.processNullStrToEmpty(configValue)
                .trim();
            configName = StringUtil.processNullStrToEmpty(configName)
                .trim();
            // The returned key is the property name for a recognised ConfigName; null means the
            // name is not one the client knows, and nothing is changed.
            String key = sftp.setConnectParameter(configName,
                configValue);
            if (null == key) {
                LOGGER.info("receive ConfigName is " + configName);
                isNeedConnect = false;
            }
            if (isNeedConnect) {
                // The session is rebuilt only when no upload is in progress; otherwise the Pcg
                // property is not updated here and the current session is left as it is.
                if (sftp.isUploadOver()) {
                    sftp.destroySession();
                    try {
                        // The property is updated before init is called; if init throws, the
                        // session is destroyed again.
                        Pcg.setProperties(key, configValue);
                        sftp.init();
                    } catch (JSchException e) {
                        LOGGER.error("initFtp", "FTP Session error",
                            e);
                        sftp.destroySession();
                    }
                } else {
                    LOGGER.info("initFtp", "file is uploading");
                }
            }
        }

    }

}
