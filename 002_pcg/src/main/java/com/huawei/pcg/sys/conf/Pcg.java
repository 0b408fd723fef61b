/*
 * Holds the gateway's runtime settings as a static view of pcg.properties that is checked when
 * each value is read. Class initialization fills DEFAULT_PROP_MAP, loads propertiesMap through
 * PropertiesUtils, and then derives the run and debug log files from log4j.properties, the node
 * code and the platform type. Each getter reads its key from propertiesMap at call time and checks
 * it against a pattern or range. Most failures go through getPropValue, which logs, raises a
 * configuration alarm through propertiesAlarmManager and writes the default back into the map; a
 * few getters fall back quietly instead. The SFTP and alarm-sending getters feed getMsgSender, and
 * propertiesAlarmManager is created with the AlarmMsgSender it builds.
 */
package com.huawei.pcg.sys.conf;

import com.huawei.nss.Conf;
import com.huawei.nss.cbb.CbbService;
import com.huawei.paas.encrypt.cbb.CipherException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.PropertiesUtils;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;
import com.huawei.pcg.protocol.sftp.SFTPConfigBean;
import com.huawei.pcg.sys.alarm.AlarmMsgSender;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.node.NodeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Description: Read the configuration of PCG.
 */
public final class Pcg {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Name of the file that loadProp reads, and the file name recorded in every configuration
     * alarm that getPropValue raises.
     */
    private static final String FILE_PATH_PCG = "pcg.properties";

    private static final String PCG_IP = "pcg.pcgIp";

    private static final String PCG_IP_VALUE = "127.0.0.1";

    private static final String PCG_SIP_PORT = "pcg.pcgSipPort";

    private static final int PCG_SIP_PORT_VALUE = 5061;

    private static final String MAX_MEDIA_SESSION = "pcg.maxMediaSession";

    private static final int MAX_MEDIA_SESSION_VALUE = 5000;

    private static final String OVER_LOAD_CONTROL = "pcg.overloadcontrol";

    private static final int OVER_LOAD_CONTROL_VALUE = 1;

    private static final String LOGBACK_FTPSERVER = "pcg.logback.ftpServer";

    private static final String LOGBACK_FTPSERVER_VALUE = "127.0.0.1";

    private static final String LOGBACK_FTPPORT = "pcg.logback.ftpPort";

    private static final String LOGBACK_FTPPORT_VALUE = "22";

    private static final String LOGBACK_FTPUSER = "pcg.logback.ftpUser";

    private static final String LOGBACK_FTPUSER_VALUE = "ivslog";

    private static final String LOGBACK_FTPPWD = "pcg.logback.ftpPwd";

    private static final String LOGBACK_FTPPWD_IV = "pcg.logback.iv";

    /**
     * Default for the encrypted log upload password, used whenever the configured value is empty;
     * getLogFtpPWD passes it to CbbService.decryptKeyV3 as it stands.
     */
    private static final String LOGBACK_FTPPWD_VALUE = "PdeLbvpKaAGWQke+52cf5w==";

    /**
     * Default for the companion value that getLogFtpEncrtptPWD writes back into propertiesMap when
     * the configured one is empty.
     */
    private static final String LOGBACK_FTPPWD_IV_VALUE = "NzUrLn6mX2pNdH7wrijciw==";

    private static final String LOGBACK_PATH = "pcg.logback.path";

    private static final String LOGBACK_PATH_VALUE = "/home/ivslog/backup/PCG";

    private static final String PCG_REREGISTER_TIME = "pcg.reregister.time";

    private static final String PCG_REREGISTER_TIME_VALUE = "10";

    private static final String PCG_SIPUPDATETIME_CONTROL = "pcg.sipUpdateTime.control";

    private static final String PCG_SIPUPDATETIME_CONTROL_VALUE = "0";

    private static final String ALARM_STATUS_FILE_PATH = "pcg.alarmStatusFilePath";

    /**
     * Chosen once at class initialization from the os.name system property: a lower-cased name
     * starting with window selects the drive-root file, and any other system gets the relative
     * path under ../temp.
     */
    private static final String ALARM_STATUS_FILE_PATH_VALUE = System.getProperties()
            .getProperty("os.name")
            .toLowerCase(Locale.getDefault())
            .startsWith("window") ? "C:\\alarm_status_pcg.dat" : "../temp/alarm_status_pcg.dat";

    private static final String ALARM_SEND_INTERVAL = "pcg.alarmSendInterval";

    private static final int ALARM_SEND_INTERVAL_VALUE = 5;

    /**
     * Inclusive bounds, 1 to 40, applied by getAlarmSendInterval; a value outside them yields the
     * default 5.
     */
    private static final int INTERVAL_MIN_VALUE = 1;

    private static final int INTERVAL_MAX_VALUE = 40;

    private static final String ALARM_SEND_TIMES = "pcg.alarmSendTimes";

    private static final int ALARM_SEND_TIMES_VALUE = 10;

    /**
     * Inclusive bounds, 0 to 15, applied by getAlarmSendTimes; unlike the interval, zero is
     * accepted here.
     */
    private static final int ALARM_SEND_MIN_TIMES = 0;

    private static final int ALARM_SEND_MAX_TIMES = 15;

    private static final String LOG_STATUS_CHECK_INTERVAL = "pcg.logStatusCheckInterval";

    private static final int LOG_STATUS_CHECK_INTERVAL_VALUE = 30;

    private static final String LOG_SCAN_TIME = "pcg.logScanTime";

    private static final String LOG_SCAN_TIME_VALUE = "60000";

    private static final String RECORD_TIME = "pcg.recordTime";

    private static final int RECORD_TIME_VALUE = 5;

    private static final String LOG_PRES = "pcg.logPres";

    private static final String LOG_PRES_VALUE = "catalina|localhost_access_log|sip-server";

    /**
     * Defaults keyed by property name, filled in the static block and handed with the file name to
     * PropertiesUtils.getPropertiesMap on every loadProp. The getters fall back to their own
     * constants, not to this map, so a default has to match in both places.
     */
    private static final Map<String, String> DEFAULT_PROP_MAP = new HashMap<String, String>();

    /**
     * Live settings read by every getter. loadProp replaces the whole map, which drops values set
     * through setProperties and defaults written back by failed checks. Between loads those writes
     * stick, so a bad value is reported once and is then read as its default.
     */
    private static Map<String, String> propertiesMap = new HashMap<String, String>();

    private static final String EXDOMAIN_PWD_ISSTRONG = "pcg.exDoaminPwd.isStrong";

    private static final String EXDOMAIN_PWD_ISSTRONG_VALUE = "true";

    private static final String PCG_REGISTER_INTERVAL = "pcg.register.interval";

    private static final int PCG_REGISTER_INTERVAL_VLAUE = 10;

    private static final String PCG_REGISTER_ERROR_COUNT = "pcg.register.errorCount";

    private static final int PCG_REGISTER_ERROR_COUNT_VALUE = 5;

    private static final String PCG_REGISTER_LOCKTIME = "pcg.register.lockTime";

    private static final int PCG_REGISTER_LOCKTIME_VALUE = 5;

    private static final String PCG_SHAREDEV_COUNT = "pcg.shareDevCount";

    private static final int PCG_SHAREDEV_COUNT_VALUE = 2000000;

    private static final String PCG_RECORD_SEARCH_DAY = "pcg.recordSearch.day";

    private static final int PCG_RECORD_SEARCH_DAY_VALUE = 7;

    private static final String PCG_CATALOG_DO_TIMER_TASK = "pcg.catalog.doTimerTask";

    private static final String PCG_CATALOG_DO_TIMER_TASK_VALUE = "false";

    private static final String PCG_SUBSCRIBE_EXPIRES = "pcg.subscribe.expires";

    private static final int PCG_SUBSCRIBE_EXPIRES_VALUE = 600;

    private static final String PCG_SUBSCRIBE_UPDATE_INTERVAL = "pcg.subscribe.updateInterval";

    private static final int PCG_SUBSCRIBE_UPDATE_INTERVAL_VALUE = 300;

    public static final String PCG_SIPTRANSPORT_CONTROL = "pcg.sipTransport.control";

    private static final String PCG_SIPTRANSPORT_CONTROL_VALUE = "true";

    private static final String PCG_SWITCHTOTCP_RESULTSIZE = "pcg.switchToTcp.resultSize";

    private static final int PCG_SWITCHTOTCP_RESULTSIZE_VALUE = 100;

    private static final String PCG_CATALOG_DEVICE_COUNT = "pcg.catalog.device.count";

    private static final int PCG_CATALOG_DEVICE_COUNT_VALUE = 3;

    private static final String PCG_TEST_MEDIA_SAMESUBJECT = "pcg.test.media.sameSubject";

    private static final int PCG_TEST_MEDIA_SAMESUBJECT_VALUE = 0;

    private static final String PCG_PRESET_RESPONSE_NUMBER = "pcg.preset.response.number";

    private static final int PCG_PRESET_RESPONSE_NUMBER_VALUE = 100;

    private static final String PCG_CATALOG_SHAREMAINDEV_CONTROL = "pcg.catalog.shareMainDev.control";

    private static final String PCG_PLATFORM_DEVICENUM_CONTROL = "pcg.platform.deviceNumControl";

    private static final int PCG_PLATFORM_DEVICENUM_CONTROL_VALUE = 300000;

    /**
     * getPlatType accepts 0 to 5 for this key. isVCN500orVCN5x0 matches 1 or 2, isVCN5x0 only 2,
     * isCloudMode 3 and isVCN3000E 4, so 0 and 5 match none of them.
     */
    private static final String PCG_IS_VCN500 = "pcg.platform.isVCN500";

    private static final String PCG_IS_VCN500_VALUE = "0";

    private static final String PCG_CLOUD_CONFIG_FILE = "pcg.cloudConfigFile";

    private static final String PCG_CLOUD_CONFIG_FILE_VALUE = "/home/ivs_common/cloudconfig.xml";

    private static final String PCG_CATALOG_SHAREMAINDEV_CONTROL_VALUE = "true";

    /**
     * Its default 3 is written as a literal in the static block and again in getRecordMaxNum, not
     * as a constant, so both places must change together.
     */
    private static final String DB33_RECORDQUERY_MAXFILENUM = "pcg.db33.reocrdQuery.maxFileNum";

    private static final String PCG_DB33_EXDOMAIN_PARENT = "pcg.db33.exdomain.parent";

    private static final int PCG_DB33_EXDOMAIN_PARENT_VALUE = 0;

    /**
     * Java runs static initializers in textual order, so this runs before the static block. At
     * that point DEFAULT_PROP_MAP and propertiesMap are still empty and serviceDir is null. The
     * sender is therefore built from missing keys, the getters' own fallbacks and an empty service
     * directory path.
     */
    private static PropertiesAlarmManager propertiesAlarmManager = PropertiesAlarmManager
            .getInstance(getMsgSender());

    /**
     * This key has no entry in DEFAULT_PROP_MAP; getDeviceLockTimeout alone supplies its fallback
     * of 60.
     */
    private static final String DEVICELOCK_TIMEOUT = "pcg.devicelock.timeout";

    private static final int DEVICE_LOCK_TIMEOUT_VALUE = 60;

    private static final String EACHEXDOMAIN_MEDIASESSION = "pcg.eachExdomain.mediaSession.control";

    /**
     * Text that isExdomainMediaControl treats as off; it is also stored when that setting fails
     * its check.
     */
    private static final String BOOLEAN_INT_FALSE_VALUE = "0";

    private static final String PCG_KEEPALIVEMSGQUEUE_SIZE = "pcg.sipFlowControl.keepAliveMsgQueue.size";

    private static final int PCG_KEEPALIVEMSGQUEUE_SIZE_VALUE = 1024;

    private static final String PCG_ALARMMSGQUEUE_SIZE = "pcg.sipFlowControl.alarmMsgQueue.size";

    private static final int PCG_ALARMMSGQUEUE_SIZE_VALUE = 1024;

    private static final String PCG_DEFAULTMSGQUEUE_SIZE = "pcg.sipFlowControl.defaultQueue.size";

    private static final int PCG_DEFAULTMSGQUEUE_SIZE_VALUE = 1024;

    private static final String PCG_KEEPALIVEMSGQUEUE_TIMEOUT = "pcg.sipFlowControl.keepAliveMsgQueue.timeout";

    private static final int PCG_KEEPALIVEMSGQUEUE_TIMEOUT_VALUE = 60;

    private static final String PCG_ALARMMSGQUEUE_TIMEOUT = "pcg.sipFlowControl.alarmMsgQueue.timeout";

    private static final int PCG_ALARMMSGQUEUE_TIMEOUT_VALUE = 60;

    private static final String PCG_DEFAULTMSGQUEUE_TIMEOUT = "pcg.sipFlowControl.defaultQueue.timeout";

    private static final int PCG_DEFAULTMSGQUEUE_TIMEOUT_VALUE = 60;

    private static final String PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM = "pcg.sipFlowControl.keepAliveMsgQueue.processorNum";

    private static final int PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM_VALUE = 32;

    private static final String PCG_ALARMMSGQUEUE_PROCESSORNUM = "pcg.sipFlowControl.alarmMsgQueue.processorNum";

    private static final int PCG_ALARMMSGQUEUE_PROCESSORNUM_VALUE = 64;

    private static final String PCG_DEFAULTMSGQUEUE_PROCESSORNUM = "pcg.sipFlowControl.defaultQueue.processorNum";

    private static final int PCG_DEFAULTMSGQUEUE_PROCESSORNUM_VALUE = 64;

    private static final String PCG_ALARMOFFLINE_TIMESPAN = "pcg.sipFlowControl.alarmOffLine.timespan";

    private static final int PCG_ALARMOFFLINE_TIMESPAN_VALUE = 30;

    private static final String PCG_CONNECTCODE_PATTERN_CHECK = "pcg.connectCode.pattern.check";

    private static final String PCG_CONNECTCODE_PATTERN_CHECK_VALUE = "true";

    private static final String PCG_CONNECTCODE_FORCE_CHECK = "pcg.connectCode.force.check";

    private static final String PCG_CONNECTCODE_FORCE_CHECK_VALUE = "true";

    private static final String CLEAR_REPEAT_MEDIA_RTSP_KEY = "pcg.media.rtsp.clearRepeat";

    private static final String CLEAR_REPEAT_MEDIA_RTSP_VALUE = "false";

    public static final String PCG_TIMEOUT_RTSPSESSION = "pcg.rtspSession.timeout";

    private static final int PCG_TIMEOUT_RTSPSESSION_VALUE = 5;

    private static final String PCG_CLEAN_OLDEST_RTSP_SESSION = "pcg.rtspSession.cleanOldest";

    private static final String PCG_CLEAN_OLDEST_RTSP_SESSION_DEFAULT_VALUE = "false";

    private static final String PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION = "pcg.rtspSession.enableAutoClean";

    private static final String PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION_VALUE = "false";

    private static final String PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD = "pcg.rtspSession.autoCleanThreshold";

    private static final int PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD_VALUE = 800;

    private static final String PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME = "pcg.rtspSession.autoCleanStartTime";

    private static final int PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME_VALUE = 2;

    /**
     * Set once by initLoggerFile during class initialization; loadProp does not recompute this
     * file, debugLoggerFile or serviceDir.
     */
    private static File runLoggerFile;

    private static File debugLoggerFile;

    /**
     * Directory cut from the location of log4j.properties. It is null until initLoggerFile runs,
     * and getMsgSender guards against that.
     */
    private static File serviceDir;

    private Pcg() {
    }

    static {
        // Fills the defaults first, then loads the file, then builds the log files. initLoggerFile
        // must come after loadProp because it asks getPlatType for the platform type, which reads
        // propertiesMap.
        DEFAULT_PROP_MAP.put(PCG_IP, PCG_IP_VALUE);
        DEFAULT_PROP_MAP.put(PCG_SIP_PORT, String.valueOf(PCG_SIP_PORT_VALUE));
        DEFAULT_PROP_MAP.put(MAX_MEDIA_SESSION, String.valueOf(MAX_MEDIA_SESSION_VALUE));
        DEFAULT_PROP_MAP.put(OVER_LOAD_CONTROL, String.valueOf(OVER_LOAD_CONTROL_VALUE));
        DEFAULT_PROP_MAP.put(LOGBACK_FTPSERVER, LOGBACK_FTPSERVER_VALUE);
        DEFAULT_PROP_MAP.put(LOGBACK_FTPPORT, LOGBACK_FTPPORT_VALUE);
        DEFAULT_PROP_MAP.put(LOGBACK_FTPUSER, LOGBACK_FTPUSER_VALUE);
        DEFAULT_PROP_MAP.put(LOGBACK_FTPPWD, LOGBACK_FTPPWD_VALUE);
        DEFAULT_PROP_MAP.put(LOGBACK_FTPPWD_IV, LOGBACK_FTPPWD_IV_VALUE);
        DEFAULT_PROP_MAP.put(LOGBACK_PATH, LOGBACK_PATH_VALUE);
        DEFAULT_PROP_MAP.put(ALARM_STATUS_FILE_PATH, ALARM_STATUS_FILE_PATH_VALUE);
        DEFAULT_PROP_MAP.put(LOG_STATUS_CHECK_INTERVAL, String.valueOf(LOG_STATUS_CHECK_INTERVAL_VALUE));
        DEFAULT_PROP_MAP.put(LOG_SCAN_TIME, LOG_SCAN_TIME_VALUE);
        DEFAULT_PROP_MAP.put(LOG_PRES, LOG_PRES_VALUE);
        DEFAULT_PROP_MAP.put(RECORD_TIME, String.valueOf(RECORD_TIME_VALUE));
        DEFAULT_PROP_MAP.put(ALARM_SEND_INTERVAL, String.valueOf(ALARM_SEND_INTERVAL_VALUE));
        DEFAULT_PROP_MAP.put(ALARM_SEND_TIMES, String.valueOf(ALARM_SEND_TIMES_VALUE));
        DEFAULT_PROP_MAP.put(EXDOMAIN_PWD_ISSTRONG, EXDOMAIN_PWD_ISSTRONG_VALUE);
        DEFAULT_PROP_MAP.put(PCG_REREGISTER_TIME, PCG_REREGISTER_TIME_VALUE);
        DEFAULT_PROP_MAP.put(PCG_SIPUPDATETIME_CONTROL, PCG_SIPUPDATETIME_CONTROL_VALUE);
        DEFAULT_PROP_MAP.put(PCG_REGISTER_INTERVAL, String.valueOf(PCG_REGISTER_INTERVAL_VLAUE));
        DEFAULT_PROP_MAP.put(PCG_REGISTER_ERROR_COUNT, String.valueOf(PCG_REGISTER_ERROR_COUNT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_REGISTER_LOCKTIME, String.valueOf(PCG_REGISTER_LOCKTIME_VALUE));
        DEFAULT_PROP_MAP.put(PCG_SHAREDEV_COUNT, String.valueOf(PCG_SHAREDEV_COUNT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_RECORD_SEARCH_DAY, String.valueOf(PCG_RECORD_SEARCH_DAY_VALUE));
        DEFAULT_PROP_MAP.put(PCG_CATALOG_DO_TIMER_TASK, PCG_CATALOG_DO_TIMER_TASK_VALUE);
        DEFAULT_PROP_MAP.put(PCG_SUBSCRIBE_EXPIRES, String.valueOf(PCG_SUBSCRIBE_EXPIRES_VALUE));
        DEFAULT_PROP_MAP.put(PCG_SUBSCRIBE_UPDATE_INTERVAL, String.valueOf(PCG_SUBSCRIBE_UPDATE_INTERVAL_VALUE));
        // TRUE
        DEFAULT_PROP_MAP.put(PCG_SIPTRANSPORT_CONTROL, PCG_SIPTRANSPORT_CONTROL_VALUE);

        DEFAULT_PROP_MAP.put(PCG_SWITCHTOTCP_RESULTSIZE, String.valueOf(PCG_SWITCHTOTCP_RESULTSIZE_VALUE));
        DEFAULT_PROP_MAP.put(PCG_CATALOG_DEVICE_COUNT, String.valueOf(PCG_CATALOG_DEVICE_COUNT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_PRESET_RESPONSE_NUMBER, String.valueOf(PCG_PRESET_RESPONSE_NUMBER_VALUE));
        // TRUE
        DEFAULT_PROP_MAP.put(PCG_CATALOG_SHAREMAINDEV_CONTROL, PCG_CATALOG_SHAREMAINDEV_CONTROL_VALUE);
        DEFAULT_PROP_MAP.put(PCG_PLATFORM_DEVICENUM_CONTROL, String.valueOf(PCG_PLATFORM_DEVICENUM_CONTROL_VALUE));
        DEFAULT_PROP_MAP.put(PCG_TEST_MEDIA_SAMESUBJECT, String.valueOf(PCG_TEST_MEDIA_SAMESUBJECT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_IS_VCN500, PCG_IS_VCN500_VALUE);
        DEFAULT_PROP_MAP.put(PCG_CLOUD_CONFIG_FILE, PCG_CLOUD_CONFIG_FILE_VALUE);
        DEFAULT_PROP_MAP.put(EACHEXDOMAIN_MEDIASESSION, BOOLEAN_INT_FALSE_VALUE);
        DEFAULT_PROP_MAP.put(DB33_RECORDQUERY_MAXFILENUM, String.valueOf(3));
        DEFAULT_PROP_MAP.put(PCG_DB33_EXDOMAIN_PARENT, String.valueOf(PCG_DB33_EXDOMAIN_PARENT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_KEEPALIVEMSGQUEUE_SIZE, String.valueOf(PCG_KEEPALIVEMSGQUEUE_SIZE_VALUE));
        DEFAULT_PROP_MAP.put(PCG_ALARMMSGQUEUE_SIZE, String.valueOf(PCG_ALARMMSGQUEUE_SIZE_VALUE));
        DEFAULT_PROP_MAP.put(PCG_DEFAULTMSGQUEUE_SIZE, String.valueOf(PCG_DEFAULTMSGQUEUE_SIZE_VALUE));
        DEFAULT_PROP_MAP.put(PCG_KEEPALIVEMSGQUEUE_TIMEOUT, String.valueOf(PCG_KEEPALIVEMSGQUEUE_TIMEOUT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_ALARMMSGQUEUE_TIMEOUT, String.valueOf(PCG_ALARMMSGQUEUE_TIMEOUT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_DEFAULTMSGQUEUE_TIMEOUT, String.valueOf(PCG_DEFAULTMSGQUEUE_TIMEOUT_VALUE));
        DEFAULT_PROP_MAP.put(PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM,
                String.valueOf(PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM_VALUE));
        DEFAULT_PROP_MAP.put(PCG_ALARMMSGQUEUE_PROCESSORNUM, String.valueOf(PCG_ALARMMSGQUEUE_PROCESSORNUM_VALUE));
        DEFAULT_PROP_MAP.put(PCG_DEFAULTMSGQUEUE_PROCESSORNUM, String.valueOf(PCG_DEFAULTMSGQUEUE_PROCESSORNUM_VALUE));
        DEFAULT_PROP_MAP.put(PCG_ALARMOFFLINE_TIMESPAN, String.valueOf(PCG_ALARMOFFLINE_TIMESPAN_VALUE));
        DEFAULT_PROP_MAP.put(PCG_CONNECTCODE_PATTERN_CHECK, PCG_CONNECTCODE_PATTERN_CHECK_VALUE);
        DEFAULT_PROP_MAP.put(PCG_CONNECTCODE_FORCE_CHECK, PCG_CONNECTCODE_FORCE_CHECK_VALUE);
        DEFAULT_PROP_MAP.put(CLEAR_REPEAT_MEDIA_RTSP_KEY, CLEAR_REPEAT_MEDIA_RTSP_VALUE);
        DEFAULT_PROP_MAP.put(PCG_TIMEOUT_RTSPSESSION, String.valueOf(PCG_TIMEOUT_RTSPSESSION_VALUE));
        DEFAULT_PROP_MAP.put(PCG_CLEAN_OLDEST_RTSP_SESSION, PCG_CLEAN_OLDEST_RTSP_SESSION_DEFAULT_VALUE);
        DEFAULT_PROP_MAP.put(PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION, PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION_VALUE);
        DEFAULT_PROP_MAP.put(PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD, String.valueOf(PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD_VALUE));
        DEFAULT_PROP_MAP.put(PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME, String.valueOf(PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME_VALUE));
        loadProp();
        // The field initializers above, including propertiesAlarmManager, have already run here,
        // so an invalid platform type read during this call is reported through getPropValue
        // instead of reaching a null manager.
        initLoggerFile();
    }

    /**
     * Public so the file can be re-read later. Each call replaces propertiesMap as a whole, while
     * the logger files and serviceDir keep the values computed at class initialization.
     */
    public static void loadProp() {
        propertiesMap = PropertiesUtils.getPropertiesMap(FILE_PATH_PCG, DEFAULT_PROP_MAP);
    }

    /**
     * Derives the service directory and the run and debug log files from the log4j.properties
     * location, the node code and the platform type. It only assigns the three static File fields
     * and returns nothing.
     */
    private static void initLoggerFile() {
        String path = Conf.getFilePath("log4j.properties");
        // Cuts the path just before the webapps segment, so a file under /srv/app/webapps/pcg/
        // gives /srv/app/ as the service directory.
        int i = path.indexOf("webapps");
        if (i != -1) {
            path = path.substring(0, i);
        }
        // Node code, replaces the number between '#' and '_' in the log file names, such as PCG#001
        String code = NodeUtil.getNodeCode();
        // Value of the file attribute in the log4j.properties file
        String runLoggerPath = PropertiesUtils.getValue("log4j.properties", "log4j.appender.runLogger.File");
        // Falls back to a built-in file name when log4j.properties has no runLogger file entry;
        // the debug path below does the same.
        if (runLoggerPath == null) {
            runLoggerPath = "../logs/PCG/run/PCG#001_run.log";
        }
        // Takes the text between the first '#' and the last '_' and swaps in the node code. With
        // node code 007, ../logs/PCG/run/PCG#001_run.log becomes ../logs/PCG/run/PCG#007_run.log.
        // The name needs a '#' before its last '_', and String.replace changes every occurrence of
        // that text in the path, not only the one in the file name.
        String src = runLoggerPath.substring(runLoggerPath.indexOf("#") + 1, runLoggerPath.lastIndexOf("_"));
        runLoggerPath = runLoggerPath.replace(src, code);
        String debugLoggerPath = PropertiesUtils
                .getValue("log4j.properties", "log4j.appender.debugLogger.File");
        if (debugLoggerPath == null) {
            debugLoggerPath = "../logs/PCG/debug/PCG#001_debug.log";
        }
        // Same substitution as for the run log, applied to the debug log path.
        src = debugLoggerPath.substring(debugLoggerPath.indexOf("#") + 1, debugLoggerPath.lastIndexOf("_"));
        debugLoggerPath = debugLoggerPath.replace(src, code);
        serviceDir = new File(path);
        // For platform types other than 2, 3 and 4, the first three characters are cut (../ in the
        // built-in names) and the rest is appended to the service directory. In the example above
        // that gives /srv/app/logs/PCG/run/PCG#007_run.log. The other types use the path exactly
        // as configured, which for a relative path means relative to the working directory.
        if (!isVCN5x0() && !isCloudMode() && !isVCN3000E()) {
            runLoggerFile = new File(path + runLoggerPath.substring(3));
            debugLoggerFile = new File(path + debugLoggerPath.substring(3));
        } else {
            runLoggerFile = new File(runLoggerPath);
            debugLoggerFile = new File(debugLoggerPath);
        }
    }


    /**
     * Central fallback for checked settings. A valid value is returned untouched. Otherwise the
     * method logs, reports an ALARM_PCG_CONFIG_READ_FAIL bean carrying the file, key, bad value
     * and default, stores the default under the key and returns it. It needs
     * propertiesAlarmManager to be assigned, so it must not be reached during that field's own
     * initialization.
     */
    private static String getPropValue(String propName, String currentValue, String defaultValue, boolean currentValid) {
        if (currentValid) {
            return currentValue;
        }

        LOGGER.error("get PCG Properties", "", propName + " is not valid.");
        DevAlarmReportInfoBean bean = new DevAlarmReportInfoBean();
        bean.setFileName(FILE_PATH_PCG);
        bean.setAlarmType("ALARM_PCG_CONFIG_READ_FAIL");
        bean.setCurrentValue(currentValue);
        bean.setDefaltValue(defaultValue);
        bean.setParamName(propName);
        propertiesAlarmManager.alarmReport(bean);
        // Overwrites the bad entry, so later reads see the default and raise no further alarm
        // until loadProp brings the bad value back.
        propertiesMap.put(propName, defaultValue);
        return defaultValue;
    }

    /**
     * Passes the default as text to getPropValue and parses whichever string comes back. Example:
     * pcg.pcgSipPort set to 70000 fails the port pattern, so 5061 is reported, stored and returned
     * as an int.
     */
    private static int getIntPropValue(String propName, String currentValue,
            int defaultValue, boolean currentValid) {
        String str = getPropValue(propName, currentValue, (defaultValue + ""), currentValid);
        return Integer.parseInt(str);
    }

    /**
     * Get the IP address of the current server which is configured in pcg.properties.
     *
     * @return the IP address of the current server
     */
    public static String getPcgIp() {
        String pcgIp = propertiesMap.get(PCG_IP);
        boolean validate = StringUtil.validate(pcgIp,
                "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|[1-9])([.](25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|\\d)){3}");
        return getPropValue(PCG_IP, pcgIp, PCG_IP_VALUE, validate);
    }

    /**
     * Get the port of the current server which is configured in pcg.properties.
     *
     * @return the port of the current server
     */
    public static int getPcgSipPort() {
        String pcgSipPort = propertiesMap.get(PCG_SIP_PORT);
        // The pattern admits 0 to 65535 written without leading zeros; 65536 and 08080 fall back
        // to 5061.
        boolean validate = StringUtil.validate(pcgSipPort,
                "([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])");
        return getIntPropValue(PCG_SIP_PORT, pcgSipPort, PCG_SIP_PORT_VALUE, validate);
    }

    /**
     * Get the log status check interval of the current server which is configured in pcg.properties.
     */
    public static int getLogStatusCheckInterval() {
        String logInterval = propertiesMap.get(LOG_STATUS_CHECK_INTERVAL);
        // ^\d+$ admits zero, so an interval of 0 is returned as configured.
        boolean valid = StringUtil.validate(logInterval, "^\\d+$");
        return getIntPropValue(LOG_STATUS_CHECK_INTERVAL, logInterval, LOG_STATUS_CHECK_INTERVAL_VALUE, valid);
    }

    /**
     * Get the max media session which is configured in pcg.properties.
     */
    public static int getMaxMediaSession() {
        String maxMediaSession = propertiesMap.get(MAX_MEDIA_SESSION);
        // The pattern needs at least one non-zero digit, so 0 and 000 fall back to 5000, while
        // 0100 passes and parses to 100.
        boolean valid = StringUtil.validate(maxMediaSession, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(MAX_MEDIA_SESSION, maxMediaSession, MAX_MEDIA_SESSION_VALUE, valid);
    }

    /**
     * Get the overload control mode which is configured in pcg.properties.
     *
     * @return 0 or 1; Default: 1.
     */
    public static int getOverLoadControl() {
        String overloadControl = propertiesMap.get(OVER_LOAD_CONTROL);
        // Only the strings 0 or 1 pass; anything else alarms and yields 1.
        boolean valid = StringUtil.validate(overloadControl, "0|1");
        return getIntPropValue(OVER_LOAD_CONTROL, overloadControl, OVER_LOAD_CONTROL_VALUE, valid);
    }

    /**
     * Get the ftp server IP address
     * of the log which is configured in pcg.properties.
     *
     * @return the IP address of the ftp server
     */
    public static String getLogFtpServerIp() {
        String ftpIp = propertiesMap.get(LOGBACK_FTPSERVER);
        boolean valid = StringUtil.validate(ftpIp,
                "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|[1-9])([.](25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|\\d)){3}");
        return valid ? ftpIp : LOGBACK_FTPSERVER_VALUE;
    }

    /**
     * Get the ftp server port
     * of the log which is configured in pcg.properties.
     *
     * @return the port of the ftp server
     */
    public static String getLogFtpServerPort() {
        String ftpPort = propertiesMap.get(LOGBACK_FTPPORT);
        // Returns the port as text, checked against the same 0 to 65535 pattern as getPcgSipPort,
        // and falls back quietly to 22.
        boolean valid = StringUtil.validate(ftpPort,
                "([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])");
        return valid ? ftpPort : LOGBACK_FTPPORT_VALUE;
    }

    /**
     * Get the ftp server USER
     * of the log which is configured in pcg.properties.
     *
     * @return the user of the ftp server
     */
    public static String getLogFtpUser() {
        String user = propertiesMap.get(LOGBACK_FTPUSER);
        // Any non-empty text is accepted as the user name.
        boolean valid = StringUtils.isNotEmpty(user);
        return valid ? user : LOGBACK_FTPUSER_VALUE;
    }

    /**
     * Get the encrypted ftp server PWD
     * of the log which is configured in pcg.properties.
     *
     * @return the encrypted password of the ftp server
     */
    public static String getLogFtpEncrtptPWD() {
        // Picks the configured encrypted password or its default, and does the same for the
        // companion value, which it stores back into propertiesMap. Only the password is returned,
        // trimmed.
        String pwd = propertiesMap.get(LOGBACK_FTPPWD);
        String iv = propertiesMap.get(LOGBACK_FTPPWD_IV);
        boolean valid = StringUtils.isNotEmpty(pwd);
        pwd = valid ? pwd : LOGBACK_FTPPWD_VALUE;

        valid = StringUtils.isNotEmpty(iv);
        iv = valid ? iv : LOGBACK_FTPPWD_IV_VALUE;
        // Writes the chosen companion value back, so any later reader of propertiesMap finds the
        // default when the file left it empty.
        propertiesMap.put(LOGBACK_FTPPWD_IV, iv);
        // Trimmed after the fallback: a whitespace-only setting passes isNotEmpty and comes back
        // as an empty string.
        return pwd.trim();
    }

    /**
     * Get the ftp server PWD
     * of the log which is configured in pcg.properties and decrypted.
     *
     * @return the decrypted password of the ftp server, or null on failure
     */
    private static String getLogFtpPWD() {
        // Returns null for an empty value or when decryption throws CipherException;
        // getSFtpConfigBean then hands that null to the bean.
        String pwd = getLogFtpEncrtptPWD();
        if (StringUtil.isNullorEmpty(pwd)) {
            return null;
        }
        try {
            return CbbService.decryptKeyV3(pwd, 0);
        } catch (CipherException e) {
            LOGGER.error("getLogFtpPWD", "Decrypt error", e);
        }
        return null;
    }

    /**
     * Get the log backup path on the ftp server
     * which is configured in pcg.properties.
     *
     * @return the backup path
     */
    public static String getLogFtpPath() {
        String backPath = propertiesMap.get(LOGBACK_PATH);
        // Falls back quietly, like the other SFTP getters, because getMsgSender reads it during
        // class initialization.
        boolean valid = StringUtils.isNotEmpty(backPath);
        return valid ? backPath : LOGBACK_PATH_VALUE;
    }

    /**
     * Get the file which save alarm record file's path.
     *
     * @return file's path
     */
    public static String getAlarmStatusFilePath() {
        String alarmStatusFilePath = propertiesMap.get(ALARM_STATUS_FILE_PATH);
        // The default depends on the operating system (see ALARM_STATUS_FILE_PATH_VALUE). No alarm
        // is raised, since getMsgSender calls this during class initialization.
        boolean valid = StringUtils.isNotEmpty(alarmStatusFilePath);
        return valid ? alarmStatusFilePath : ALARM_STATUS_FILE_PATH_VALUE;
    }

    /**
     * Get the log scan time.
     *
     * @return the log scan time
     */
    public static String getLogScanTime() {
        String logScanTime = propertiesMap.get(LOG_SCAN_TIME);
        // Returned as text; any non-empty value passes, so it is not checked to be numeric.
        boolean valid = StringUtils.isNotEmpty(logScanTime);
        return getPropValue(LOG_SCAN_TIME, logScanTime, LOG_SCAN_TIME_VALUE, valid);
    }

    /**
     * Get the log file prefixes.
     */
    public static String getLogPres() {
        String logPres = propertiesMap.get(LOG_PRES);
        // The default separates prefixes with '|'; any non-empty value is accepted as it stands.
        boolean valid = StringUtils.isNotEmpty(logPres);
        return getPropValue(LOG_PRES, logPres, LOG_PRES_VALUE, valid);
    }

    /**
     * Get the record file save time.
     *
     * @return int, time; Default time: 5.
     */
    public static int getRecordTime() {
        String recordTime = propertiesMap.get(RECORD_TIME);
        // Zero fails the positive-digit pattern and falls back to 5 with an alarm.
        boolean valid = StringUtil.validate(recordTime, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(RECORD_TIME, recordTime, RECORD_TIME_VALUE, valid);
    }

    /**
     * Get sending alarm message interval.
     *
     * @return int, time; Default time: 5.
     */
    private static int getAlarmSendInterval() {
        // Three checks in order: positive digits, at most 40, at least 1. A value of 50 fails the
        // second check and 0 fails the first, and both yield 5. The fallback is returned without
        // an alarm or a map update, since getMsgSender calls this.
        String alarmSendInterval = propertiesMap.get(ALARM_SEND_INTERVAL);
        boolean invalid = false;
        if (!StringUtil.validate(alarmSendInterval, "^[0-9]*[1-9][0-9]*$")) {
            invalid = true;
        } else if (Integer.parseInt(alarmSendInterval) > INTERVAL_MAX_VALUE) {
            invalid = true;
        } else if (Integer.parseInt(alarmSendInterval) < INTERVAL_MIN_VALUE) {
            invalid = true;
        }
        return invalid ? ALARM_SEND_INTERVAL_VALUE : Integer.parseInt(alarmSendInterval);
    }

    /**
     * Get sending alarm times.
     *
     * @return int, times; Default times: 10.
     */
    private static int getAlarmSendTimes() {
        // Zero is allowed and 15 is the top, so 20 fails and yields 10. As with the interval, no
        // alarm is raised and the map is left unchanged.
        String alarmSendTimes = propertiesMap.get(ALARM_SEND_TIMES);
        boolean valid = true;
        if (!StringUtil.validate(alarmSendTimes, "^\\d+$")) {
            valid = false;
        } else if (Integer.parseInt(alarmSendTimes) > ALARM_SEND_MAX_TIMES) {
            valid = false;
        } else if (Integer.parseInt(alarmSendTimes) < ALARM_SEND_MIN_TIMES) {
            valid = false;
        }
        return valid ? Integer.parseInt(alarmSendTimes) : ALARM_SEND_TIMES_VALUE;
    }

    /**
     * Get the pcg password is whether strong.
     *
     * @return string, type of pwd, true or false.
     */
    public static String getExDomainPwdIsStrong() {
        String setValue = propertiesMap.get(EXDOMAIN_PWD_ISSTRONG);
        boolean isValueValid = false;
        // Accepts true or false in any letter case with surrounding spaces. A valid value is still
        // returned untrimmed, so " TRUE " comes back exactly as stored.
        if (!StringUtils.isEmpty(setValue) && ("true".equalsIgnoreCase(setValue.trim()) || "false"
                .equalsIgnoreCase(setValue.trim()))) {
            isValueValid = true;
        }
        return getPropValue(EXDOMAIN_PWD_ISSTRONG, setValue, EXDOMAIN_PWD_ISSTRONG_VALUE, isValueValid);

    }

    /**
     * Get reregister time.
     */
    public static String getReregiseterTime() {
        String setValue = propertiesMap.get(PCG_REREGISTER_TIME);
        boolean isValueValid = false;
        // Empty text is rejected explicitly because ^\d*$ also admits an empty string. The value
        // is returned as a string.
        if (!StringUtils.isEmpty(setValue) && StringUtil.validate(setValue, "^\\d*$")) {
            isValueValid = true;
        }

        return getPropValue(PCG_REREGISTER_TIME, setValue, PCG_REREGISTER_TIME_VALUE, isValueValid);

    }

    /**
     * Get SipUpdateTime Control.
     */
    public static String getSipUpdateTimeControl() {
        String setValue = propertiesMap.get(PCG_SIPUPDATETIME_CONTROL);
        boolean isValueValid = false;
        // Same checks as getReregiseterTime; any run of digits passes, not only 0 or 1.
        if (!StringUtils.isEmpty(setValue) && StringUtil.validate(setValue, "^\\d*$")) {
            isValueValid = true;
        }

        return getPropValue(PCG_SIPUPDATETIME_CONTROL, setValue, PCG_SIPUPDATETIME_CONTROL_VALUE, isValueValid);

    }

    /**
     * Get Register lock time value.
     */
    public static int getRegisterLockTime() {
        // This getter and the count, interval and expiry getters below share one shape: a
        // positive-digit pattern, then getIntPropValue, which on failure alarms, stores and
        // returns the default.
        String currentValue = propertiesMap.get(PCG_REGISTER_LOCKTIME);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_REGISTER_LOCKTIME, currentValue, PCG_REGISTER_LOCKTIME_VALUE, valid);
    }

    /**
     * Get Register error count value.
     */
    public static int getRegisterErrorCount() {
        String currentValue = propertiesMap.get(PCG_REGISTER_ERROR_COUNT);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_REGISTER_ERROR_COUNT, currentValue, PCG_REGISTER_ERROR_COUNT_VALUE, valid);
    }

    /**
     * Get Register interval value.
     */
    public static int getRegisterInterval() {
        String currentValue = propertiesMap.get(PCG_REGISTER_INTERVAL);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_REGISTER_INTERVAL, currentValue, PCG_REGISTER_INTERVAL_VLAUE, valid);
    }

    /**
     * Get SharedevCount value.
     */
    public static int getShareDevCount() {
        String currentValue = propertiesMap.get(PCG_SHAREDEV_COUNT);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_SHAREDEV_COUNT, currentValue, PCG_SHAREDEV_COUNT_VALUE, valid);
    }

    /**
     * Get Platform deviceNumControl value.
     */
    public static int getPlatformDevicenumControl() {
        String currentValue = propertiesMap.get(PCG_PLATFORM_DEVICENUM_CONTROL);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_PLATFORM_DEVICENUM_CONTROL, currentValue, PCG_PLATFORM_DEVICENUM_CONTROL_VALUE,
                valid);
    }

    /**
     * Get SubscribeExpires value.
     */
    public static int getSubscribeExpires() {
        // Expiry defaults to 600 and the update interval to 300. The two settings are checked
        // independently, so nothing here keeps the interval below the expiry.
        String currentValue = propertiesMap.get(PCG_SUBSCRIBE_EXPIRES);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_SUBSCRIBE_EXPIRES, currentValue, PCG_SUBSCRIBE_EXPIRES_VALUE, valid);

    }

    /**
     * Get SubscribeUpdateInterval value.
     */
    public static int getSubscribeUpdateInterval() {
        String currentValue = propertiesMap.get(PCG_SUBSCRIBE_UPDATE_INTERVAL);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_SUBSCRIBE_UPDATE_INTERVAL, currentValue, PCG_SUBSCRIBE_UPDATE_INTERVAL_VALUE, valid);
    }

    /**
     * Get whether the catalog timer task is enabled.
     */
    public static boolean isCatalogDoTimerTask() {
        String configValue = propertiesMap.get(PCG_CATALOG_DO_TIMER_TASK);
        // The pattern accepts true or false in any letter case, and Boolean.parseBoolean ignores
        // case too, so TRUE gives true. Anything else, such as yes, alarms and gives false.
        boolean valid = StringUtil.validate(configValue, "(?i)true|(?i)false");
        String result = getPropValue(PCG_CATALOG_DO_TIMER_TASK, configValue, PCG_CATALOG_DO_TIMER_TASK_VALUE, valid);
        return Boolean.parseBoolean(result);
    }

    /**
     * Get RecordSearchDay value.
     */
    public static int getRecordSearchDay() {
        String currentValue = propertiesMap.get(PCG_RECORD_SEARCH_DAY);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        int value = getIntPropValue(PCG_RECORD_SEARCH_DAY, currentValue, PCG_RECORD_SEARCH_DAY_VALUE, valid);
        // Clamps any non-positive result to 7 as a final guard after the pattern check.
        if (value <= 0) {
            value = PCG_RECORD_SEARCH_DAY_VALUE;
        }
        return value;
    }

    /**
     * Get whether the SIP transport switches to TCP automatically.
     */
    public static boolean isAutoSwitchToTcp() {
        String configValue = propertiesMap.get(PCG_SIPTRANSPORT_CONTROL);
        // Falls back to true when the value is missing or is neither true nor false.
        boolean valid = StringUtil.validate(configValue, "(?i)true|(?i)false");
        configValue = getPropValue(PCG_SIPTRANSPORT_CONTROL, configValue, PCG_SIPTRANSPORT_CONTROL_VALUE, valid);
        return Boolean.parseBoolean(configValue);
    }

    /**
     * Get switchToTcp result size.
     */
    public static int getMaxUdpMessageSize() {
        // Reads pcg.switchToTcp.resultSize under a different method name; default 100.
        String currentValue = propertiesMap.get(PCG_SWITCHTOTCP_RESULTSIZE);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_SWITCHTOTCP_RESULTSIZE, currentValue, PCG_SWITCHTOTCP_RESULTSIZE_VALUE, valid);
    }

    /**
     * Get Catalog Device Count.
     */
    public static int getCatalogDeviceCount() {
        String currentValue = propertiesMap.get(PCG_CATALOG_DEVICE_COUNT);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_CATALOG_DEVICE_COUNT, currentValue, PCG_CATALOG_DEVICE_COUNT_VALUE, valid);
    }

    /**
     * Get preset response number, valid from 1 to 256.
     */
    public static int getPresetResponseNumber() {
        String currentValue = propertiesMap.get(PCG_PRESET_RESPONSE_NUMBER);
        // The && chain short-circuits, so parseInt runs only for text that passed the pattern. A
        // value of 300 passes the pattern but fails the upper bound of 256, so it yields 100 with
        // an alarm.
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$")
                && Integer.parseInt(currentValue) > 0 && Integer.parseInt(currentValue) <= 256;
        return getIntPropValue(PCG_PRESET_RESPONSE_NUMBER, currentValue, PCG_PRESET_RESPONSE_NUMBER_VALUE, valid);
    }

    /**
     * Get whether main devices are shared in the catalog.
     */
    public static boolean isShareMainDev() {
        String configValue = propertiesMap.get(PCG_CATALOG_SHAREMAINDEV_CONTROL);
        // Falls back to true, unlike most boolean flags in this class.
        boolean valid = StringUtil.validate(configValue, "(?i)true|(?i)false");
        configValue = getPropValue(PCG_CATALOG_SHAREMAINDEV_CONTROL, configValue,
                PCG_CATALOG_SHAREMAINDEV_CONTROL_VALUE, valid);
        return Boolean.parseBoolean(configValue);
    }

    private static int getPlatType() {
        // Each call re-reads and re-checks the key, so an invalid type raises its alarm on the
        // first call and later calls read the stored 0.
        String currentValue = propertiesMap.get(PCG_IS_VCN500);
        boolean valid = StringUtil.validate(currentValue, "0|1|2|3|4|5");
        return getIntPropValue(PCG_IS_VCN500, currentValue, Integer.parseInt(PCG_IS_VCN500_VALUE), valid);
    }

    public static boolean isVCN500orVCN5x0() {
        // Calls getPlatType up to twice. With an invalid value the first call stores 0, so both
        // calls see the same type.
        return (1 == getPlatType()) || (2 == getPlatType());
    }

    public static boolean isVCN5x0() {
        return 2 == getPlatType();
    }

    public static boolean isCloudMode() {
        return 3 == getPlatType();
    }

    private static boolean isVCN3000E() {
        return 4 == getPlatType();
    }

    /**
     * Get the cloud config file read in cloud mode.
     */
    public static String getCloudConfigFile() {
        String path = propertiesMap.get(PCG_CLOUD_CONFIG_FILE);
        // Falls back quietly with no alarm, like the SFTP getters.
        return StringUtils.isNotEmpty(path) ? path : PCG_CLOUD_CONFIG_FILE_VALUE;
    }

    /**
     * Get the test flag for media requests with the same subject.
     * matters: calling this function must be after the loadProp
     */
    public static int getTestMediaSameSubject() {
        String currentValue = propertiesMap.get(PCG_TEST_MEDIA_SAMESUBJECT);
        // Only 0 or 1 pass; anything else alarms and yields 0.
        boolean valid = StringUtil.validate(currentValue, "0|1");
        return getIntPropValue(PCG_TEST_MEDIA_SAMESUBJECT, currentValue, PCG_TEST_MEDIA_SAMESUBJECT_VALUE, valid);
    }

    /**
     * Get device lock timeout.
     */
    public static int getDeviceLockTimeout() {
        String currentValue = propertiesMap.get(DEVICELOCK_TIMEOUT);
        // ^\d+$ admits zero, so a timeout of 0 is returned as configured.
        boolean valid = StringUtil.validate(currentValue, "^\\d+$");
        return getIntPropValue(DEVICELOCK_TIMEOUT, currentValue, DEVICE_LOCK_TIMEOUT_VALUE, valid);
    }

    /**
     * Get exdomains media control.
     */
    public static boolean isExdomainMediaControl() {
        String currentValue = propertiesMap.get(EACHEXDOMAIN_MEDIASESSION);
        // Any run of digits other than the exact text 0 counts as on, so 1 and 00 both return
        // true. A non-digit value is logged, stored as 0 and read as off, without an alarm.
        if (!StringUtil.validate(currentValue, "^\\d*$")) {
            LOGGER.error("get PCG Properties", "", EACHEXDOMAIN_MEDIASESSION + " is not valid.");
            propertiesMap.put(EACHEXDOMAIN_MEDIASESSION, BOOLEAN_INT_FALSE_VALUE);
            currentValue = BOOLEAN_INT_FALSE_VALUE;
        }
        return !BOOLEAN_INT_FALSE_VALUE.equals(currentValue);
    }

    /**
     * Get DB33 record query max file num.
     */
    public static String getRecordMaxNum() {
        // Trims the stored text. A value that is empty after trimming is replaced by 3, stored and
        // logged, with no alarm; any other text, numeric or not, is returned as it stands.
        String fileNum = propertiesMap.get(DB33_RECORDQUERY_MAXFILENUM).trim();
        if (StringUtils.isEmpty(fileNum)) {
            fileNum = "3";
            propertiesMap.put(DB33_RECORDQUERY_MAXFILENUM, fileNum);
            LOGGER.error("get PCG Properties", "", DB33_RECORDQUERY_MAXFILENUM + " is NULL.");
        }
        return fileNum;
    }

    /**
     * Get DB33 exdomain parent flag, 0 or 1.
     */
    public static int getExdomainParent() {
        // Starts at 0, which is also the default, so the invalid branch needs no assignment; that
        // branch logs and stores 0 without an alarm.
        int exdomainParentInt = 0;
        String exdomainParent = propertiesMap.get(PCG_DB33_EXDOMAIN_PARENT);
        if (!StringUtil.validate(exdomainParent, "0|1")) {
            LOGGER.error("get PCG Properties", "", PCG_DB33_EXDOMAIN_PARENT + " is not valid.");
            propertiesMap.put(PCG_DB33_EXDOMAIN_PARENT, String.valueOf(PCG_DB33_EXDOMAIN_PARENT_VALUE));
        } else {
            exdomainParentInt = Integer.parseInt(exdomainParent);
        }
        return exdomainParentInt;
    }

    /**
     * Get keep alive message queue size.
     *
     * @return int, keep alive message queue's size.
     */
    public static int getKeepAliveMsgQueueSize() {
        // The queue size, timeout and processor-count getters from here on all use the
        // positive-digit pattern, so 0 is rejected and replaced by that getter's default with an
        // alarm.
        String currentValue = propertiesMap.get(PCG_KEEPALIVEMSGQUEUE_SIZE);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_KEEPALIVEMSGQUEUE_SIZE, currentValue, PCG_KEEPALIVEMSGQUEUE_SIZE_VALUE, valid);
    }

    /**
     * Get alarm message queue size.
     *
     * @return int, alarm message's size.
     */
    public static int getAlarmMsgQueueSize() {
        String currentValue = propertiesMap.get(PCG_ALARMMSGQUEUE_SIZE);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_ALARMMSGQUEUE_SIZE, currentValue, PCG_ALARMMSGQUEUE_SIZE_VALUE, valid);
    }

    /**
     * Get default queue size.
     *
     * @return int, default message's size.
     */
    public static int getDefaultQueueSize() {
        String currentValue = propertiesMap.get(PCG_DEFAULTMSGQUEUE_SIZE);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_DEFAULTMSGQUEUE_SIZE, currentValue, PCG_DEFAULTMSGQUEUE_SIZE_VALUE, valid);
    }

    /**
     * Get message of keep alive message queue timeout.
     *
     * @return int, timeout of keep alive message.
     */
    public static int getKeepAliveMsgQueueTimeout() {
        String currentValue = propertiesMap.get(PCG_KEEPALIVEMSGQUEUE_TIMEOUT);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_KEEPALIVEMSGQUEUE_TIMEOUT, currentValue, PCG_KEEPALIVEMSGQUEUE_TIMEOUT_VALUE, valid);
    }

    /**
     * Get message of alarm message queue timeout.
     *
     * @return int, timeout of alarm message.
     */
    public static int getAlarmMsgQueueTimeout() {
        String currentValue = propertiesMap.get(PCG_ALARMMSGQUEUE_TIMEOUT);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_ALARMMSGQUEUE_TIMEOUT, currentValue, PCG_ALARMMSGQUEUE_TIMEOUT_VALUE, valid);
    }

    /**
     * Get message of default queue timeout.
     *
     * @return int, default queue's timeout.
     */
    public static int getDefaultQueueTimeout() {
        String currentValue = propertiesMap.get(PCG_DEFAULTMSGQUEUE_TIMEOUT);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_DEFAULTMSGQUEUE_TIMEOUT, currentValue, PCG_DEFAULTMSGQUEUE_TIMEOUT_VALUE, valid);
    }

    /**
     * Get keep alive message queue processor count.
     *
     * @return int, number of processors.
     */
    public static int getKeepAliveMsgQueueProcessorNum() {
        String currentValue = propertiesMap.get(PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM, currentValue,
                PCG_KEEPALIVEMSGQUEUE_PROCESSORNUM_VALUE, valid);
    }

    /**
     * Get alarm message queue processor count.
     *
     * @return int, number of processors.
     */
    public static int getAlarmMsgQueueProcessorNum() {
        String currentValue = propertiesMap.get(PCG_ALARMMSGQUEUE_PROCESSORNUM);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_ALARMMSGQUEUE_PROCESSORNUM, currentValue, PCG_ALARMMSGQUEUE_PROCESSORNUM_VALUE,
                valid);
    }

    /**
     * Get default message queue processor count.
     *
     * @return int, number of processors.
     */
    public static int getDefaultQueueProcessorNum() {
        String currentValue = propertiesMap.get(PCG_DEFAULTMSGQUEUE_PROCESSORNUM);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_DEFAULTMSGQUEUE_PROCESSORNUM, currentValue, PCG_DEFAULTMSGQUEUE_PROCESSORNUM_VALUE,
                valid);
    }

    /**
     * Alarm offline time span, default 30.
     */
    public static int getAlarmOfflineTimespan() {
        String currentValue = propertiesMap.get(PCG_ALARMOFFLINE_TIMESPAN);
        boolean valid = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_ALARMOFFLINE_TIMESPAN, currentValue, PCG_ALARMOFFLINE_TIMESPAN_VALUE, valid);
    }

    /**
     * Builds a fresh bean on each call from the quiet-fallback getters. The password is decrypted
     * here and may be null when decryption fails.
     */
    public static SFTPConfigBean getSFtpConfigBean() {
        SFTPConfigBean sftpConfigBean = new SFTPConfigBean();
        sftpConfigBean.setLogPath(getLogFtpPath());
        sftpConfigBean.setServerIp(getLogFtpServerIp());
        sftpConfigBean.setServerPort(getLogFtpServerPort());
        sftpConfigBean.setUser(getLogFtpUser());
        sftpConfigBean.setPwd(getLogFtpPWD());
        return sftpConfigBean;
    }

    /**
     * isClearRepeatMediaRtsp.
     */
    public static boolean isClearRepeatMediaRtsp() {
        String currentValue = propertiesMap.get(CLEAR_REPEAT_MEDIA_RTSP_KEY);
        // Falls back to false when the value is missing or is neither true nor false.
        boolean valid = StringUtil.validate(currentValue, "(?i)true|(?i)false");
        currentValue = getPropValue(CLEAR_REPEAT_MEDIA_RTSP_KEY, currentValue, CLEAR_REPEAT_MEDIA_RTSP_VALUE, valid);
        return Boolean.parseBoolean(currentValue);
    }

    /**
     * Description: set a property value.
     *
     * @param key the property key
     * @param value the property value
     */
    public static void setProperties(String key, String value) {
        // Writes straight into propertiesMap without checks. The matching getter checks the value
        // on its next read, and the next loadProp discards it.
        propertiesMap.put(key, value);
    }

    /**
     * Returns the file fixed at class initialization; a later loadProp does not change it.
     */
    public static File getRunLoggerFile() {
        return runLoggerFile;
    }

    /**
     * Null only before initLoggerFile has run, which is still the case while
     * propertiesAlarmManager is being built.
     */
    private static File getServiceDir() {
        return serviceDir;
    }

    public static File getDebugLoggerFile() {
        return debugLoggerFile;
    }

    /**
     * Builds a new sender on each call from, in argument order, the alarm send times, the SFTP
     * settings, the service directory path, the send interval and the alarm status file path. None
     * of these getters goes through getPropValue, so the method works during class initialization,
     * when propertiesAlarmManager is unassigned and a null serviceDir is passed as an empty
     * string.
     */
    public static AlarmMsgSender getMsgSender() {
        return new AlarmMsgSender(getAlarmSendTimes(), getSFtpConfigBean(),
                (null == getServiceDir() ? "" : getServiceDir().getPath()), getAlarmSendInterval(),
                getAlarmStatusFilePath());
    }

    /**
     * Description: isConnectCodePatternCheck.
     *
     * @return variable true or false
     */
    public static boolean isConnectCodePatternCheck() {
        String currentValue = propertiesMap.get(PCG_CONNECTCODE_PATTERN_CHECK);
        // Falls back to true, as getPropValue stores and returns the default when the value is not
        // true or false in some letter case.
        boolean valid = StringUtil.validate(currentValue, "(?i)true|(?i)false");
        currentValue = getPropValue(PCG_CONNECTCODE_PATTERN_CHECK, currentValue, PCG_CONNECTCODE_PATTERN_CHECK_VALUE,
                valid);
        return Boolean.parseBoolean(currentValue);
    }

    /**
     * Decription: isConnectCodeForceCheck.
     *
     * @return boolean isConnectCodeForceCheck.
     */
    public static boolean isConnectCodeForceCheck() {
        String currentValue = propertiesMap.get(PCG_CONNECTCODE_FORCE_CHECK);
        boolean valid = StringUtil.validate(currentValue, "(?i)true|(?i)false");
        currentValue = getPropValue(PCG_CONNECTCODE_FORCE_CHECK, currentValue, PCG_CONNECTCODE_FORCE_CHECK_VALUE,
                valid);
        return Boolean.parseBoolean(currentValue);
    }

    /**
     * Description: getRtspSessionTimeout.
     *
     * @return int value of rtsp session timeout.
     */
    public static int getRtspSessionTimeout() {
        String currentValue = propertiesMap.get(PCG_TIMEOUT_RTSPSESSION);
        // Zero fails the positive-digit pattern; the fallback is 5.
        boolean validate = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_TIMEOUT_RTSPSESSION, currentValue, PCG_TIMEOUT_RTSPSESSION_VALUE, validate);
    }

    /**
     * Description: clean oldest rtsp session
     */
    public static boolean cleanOldestRtspSession() {
        String currentValue = propertiesMap.get(PCG_CLEAN_OLDEST_RTSP_SESSION);
        // Falls back to false, alarming once per bad value until the next loadProp.
        boolean valid = StringUtil.validate(currentValue, "(?i)true|(?i)false");
        currentValue = getPropValue(PCG_CLEAN_OLDEST_RTSP_SESSION, currentValue,
                PCG_CLEAN_OLDEST_RTSP_SESSION_DEFAULT_VALUE, valid);
        return Boolean.parseBoolean(currentValue);
    }

    /**
     * Description: get isAutoCleanRtspEnable property.
     */
    public static boolean isAutoCleanRtspEnable() {
        String currentValue = propertiesMap.get(PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION);
        boolean valid = StringUtil.validate(currentValue, "(?i)true|(?i)false");
        currentValue = getPropValue(PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION, currentValue,
                PCG_ENABLE_AUTO_CLEAN_RTSP_SESSION_VALUE, valid);
        return Boolean.parseBoolean(currentValue);
    }

    /**
     * Description: get autoCleanRtspThreshold property.
     */
    public static int getAutoCleanRtspThreshold() {
        String currentValue = propertiesMap.get(PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD);
        // Positive-digit pattern, so 0 is rejected and replaced by 800 with an alarm.
        boolean validate = StringUtil.validate(currentValue, "^[0-9]*[1-9][0-9]*$");
        return getIntPropValue(PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD, currentValue,
                PCG_AUTO_CLEAN_RTSP_SESSION_THRESHOLD_VALUE, validate);
    }

    /**
     * Description: get autoCleanStartTime property.
     */
    public static int getAutoCleanRtspStartTime() {
        String currentValue = propertiesMap.get(PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME);
        // ^\d+$ admits zero here, unlike the threshold above, so a start time of 0 is kept.
        boolean validate = StringUtil.validate(currentValue, "^\\d+$");
        return getIntPropValue(PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME, currentValue,
                PCG_AUTO_CLEAN_RTSP_SESSION_START_TIME_VALUE, validate);
    }
}
