/*
 * Writes configuration edits into pcg.properties. editPcgProperties maps an external ConfigName to
 * a property key and validates the value for some names, raising a config alarm for a bad address
 * or port. It then passes the value to modifyCfgFile, which rewrites the file by reading every
 * line, replacing the matching entry and writing the whole list back. Passwords take a separate
 * path: they are encrypted, and both the cipher text and its IV are written to the file and to Pcg
 * directly. Apart from the password, only StrongPassword and SipTransportControl are also applied
 * to Pcg in memory here.
 */
package com.huawei.pcg.service.log.manager;

import com.huawei.nss.Conf;
import com.huawei.nss.cbb.CbbService;
import com.huawei.nss.cbb.cipher.CipherPcg;
import com.huawei.paas.encrypt.cbb.CipherException;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.RegexpUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.nss.bean.DevAlarmReportInfoBean;
import com.huawei.pcg.service.log.bean.ConfigInfoBean;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;

public final class ConfigUtil {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private ConfigUtil() {

    }

    /**
     * An unrecognised name leaves cfgItemName empty, so modifyCfgFile returns false. Name and
     * value are trimmed first, so the validators and the file both see the trimmed value.
     */
    public static boolean editPcgProperties(ConfigInfoBean info) throws EIVSException {

        String cfgItemName = "";
        boolean isCanEdit = true;

        String configName = info.getConfigName();
        configName = StringUtils.isNotEmpty(configName) ? configName.trim() : configName;
        String cfgItemValue = info.getConfigValue();
        cfgItemValue = StringUtils.isNotEmpty(cfgItemValue) ? cfgItemValue.trim() : cfgItemValue;

        // WorkSpace and Username are written without any check on the value.
        cfgItemName = "WorkSpace".equals(configName) ? "pcg.logback.path" : cfgItemName;
        cfgItemName = "Username".equals(configName) ? "pcg.logback.ftpUser" : cfgItemName;

        if ("ServerAddr".equals(configName)) {
            cfgItemName = "pcg.logback.ftpServer";
            isCanEdit = ConfigUtil.validServerAddr(cfgItemValue);
        } else if ("ServerPort".equals(configName)) {
            cfgItemName = "pcg.logback.ftpPort";
            isCanEdit = ConfigUtil.validServerPort(cfgItemValue);
        } else if ("Password".equals(configName)) {
            cfgItemName = "pcg.logback.ftpPwd";
            try {
                CipherPcg cipher = CipherPcg.getInstance(CbbService.getKey("PCG_LogBackFtpKey"), true);
                String encryptFtpPwd = cipher.aes256Encrypt(info.getConfigValue());
                String ftpPwdIv = cipher.getIv();
                cfgItemValue = CipherPcg.aes256Decrypt(encryptFtpPwd, CbbService.getKey("PCG_LogBackFtpKey"), ftpPwdIv);

                String path = Conf.getFilePath("pcg.properties");
                File file = new File(path);

                // Two separate read-modify-write passes update the password line and then the IV
                // line, and each pass only replaces a key that already exists in the file. The
                // file is written before Pcg is updated, and a CipherException skips both.
                List<String> cfgList = ConfigUtil.readCfgFile(file, "pcg.logback.ftpPwd", encryptFtpPwd);
                ConfigUtil.writeCfgFile(file, cfgList);
                ConfigUtil.writeCfgFile(file, ConfigUtil.readCfgFile(file, "pcg.logback.iv", ftpPwdIv));
                Pcg.setProperties("pcg.logback.ftpPwd", encryptFtpPwd);
                Pcg.setProperties("pcg.logback.iv", ftpPwdIv);
            } catch (CipherException e) {
                LOGGER.error("LOG", "Encrypt", e);
            }

            // 密码已直接写入配置文件，不再走通用修改流程
            isCanEdit = false;

        } else if ("StrongPassword".equals(configName)) {
            cfgItemName = "pcg.exDoaminPwd.isStrong";
            // Accepts only "true" or "false" in any letter case; null is rejected.
            isCanEdit = null != cfgItemValue
                && ("true".equalsIgnoreCase(cfgItemValue.trim()) || "false".equalsIgnoreCase(cfgItemValue.trim()));
        } else if ("SipTransportControl".equals(configName)) {
            cfgItemName = "pcg.sipTransport.control";
            // The pattern admits "true" or "false" in any letter case. A failure only logs, with
            // no alarm, unlike a bad address or port.
            if (!StringUtil.validate(cfgItemValue, "(?i)true|(?i)false")) {
                LOGGER.error("editPcgProperties", "", "pcg.sipTransport.control is not valid : " + cfgItemValue);
                isCanEdit = false;
            }
        }

        return isCanEdit && modifyCfgFile(cfgItemName, cfgItemValue, configName);
    }

    private static boolean validServerAddr(String cfgItemValue) {
        if (!StringUtil.validate(cfgItemValue,
            "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|[1-9])([.](25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]\\d|\\d)){3}")) {
            LOGGER.error("get PCG Properties", "", "pcg.logback.ftpServer is not valid.");
            DevAlarmReportInfoBean bean = getDevAlarmReportInfoBean();
            bean.setCurrentValue(cfgItemValue);
            bean.setDefaltValue("127.0.0.1");
            bean.setParamName("pcg.logback.ftpServer");
            PropertiesAlarmManager.getInstance(Pcg.getMsgSender()).alarmReport(bean);
            return false;
        }
        return true;
    }

    /**
     * The alternatives split the range by digit count to cover 0 to 65535 without leading zeros,
     * for example 6553[0-5] for the top values. On failure an alarm is raised with 22 as the
     * default.
     */
    private static boolean validServerPort(String cfgItemValue) {
        if (!StringUtil.validate(cfgItemValue,
            "([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])")) {
            LOGGER.error("get PCG Properties", "", "pcg.logback.ftpPort is not valid.");
            DevAlarmReportInfoBean bean = getDevAlarmReportInfoBean();
            bean.setCurrentValue(cfgItemValue);
            bean.setDefaltValue("22");
            bean.setParamName("pcg.logback.ftpPort");
            PropertiesAlarmManager.getInstance(Pcg.getMsgSender()).alarmReport(bean);
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty key, which is how unrecognised names arrive, and any value containing a
     * line break, since that would split into extra lines of the properties file.
     */
    private static boolean modifyCfgFile(String cfgItemName, String cfgItemValue, String configName)
        throws EIVSException {

        if (StringUtils.isEmpty(cfgItemName)) {
            return false;
        }

        if (null != cfgItemValue && (cfgItemValue.indexOf('\n') >= 0 || cfgItemValue.indexOf('\r') >= 0)) {
            LOGGER.error("modifyCfgFile", "", cfgItemName + " value contains line break.");
            return false;
        }

        String path = Conf.getFilePath("pcg.properties");
        File file = new File(path);

        // The file is rewritten in full. A key absent from the file is not appended, yet the
        // method still returns true.
        List<String> cfgList = ConfigUtil.readCfgFile(file, cfgItemName, cfgItemValue);
        ConfigUtil.writeCfgFile(file, cfgList);
        // 立即生效
        if ("StrongPassword".equals(configName)) {
            Pcg.setProperties("pcg.exDoaminPwd.isStrong", cfgItemValue);
        } else if ("SipTransportControl".equals(configName)) {
            Pcg.setProperties("pcg.sipTransport.control", cfgItemValue);
        }

        return true;
    }

    /**
     * Returns every line of the file trimmed, with each line that RegexpUtil.isCfgItem matches for
     * the key replaced by "key=value", so several matching lines are all replaced. An unreadable
     * file or an IO error becomes EIVSException code 5010.
     */
    private static List<String> readCfgFile(File file, String cfgItemName, String cfgItemValue)
        throws EIVSException {

        List<String> cfgList = new ArrayList<>();
        if (file.canRead()) {
            BufferedReader buffReader = null;
            try {
                buffReader = new BufferedReader(new InputStreamReader(FileUtils.openInputStream(file), "UTF-8"));
                LineIterator itr = new LineIterator(buffReader);
                while (itr.hasNext()) {
                    String line = itr.nextLine();

                    if (RegexpUtil.isCfgItem(line.trim(), cfgItemName)) {
                        LOGGER.info("readCfgFile", "edit " + cfgItemName);
                        cfgList.add(cfgItemName + "=" + cfgItemValue);
                    } else {
                        // Trimming applies to all kept lines, so leading spaces in the file are
                        // lost on rewrite.
                        cfgList.add(line.trim());
                    }
                }
                // 关闭
                buffReader.close();
            } catch (IOException e) {
                LOGGER.error("file read fail.");
                throw new EIVSException("5010", "file read fail", e);
            } finally {// 关闭流
                try {
                    if (null != buffReader) {
                        buffReader.close();
                    }
                } catch (IOException ignored) {
                    LOGGER.error("Close buffReader stream failed ."); // 已打印，直接忽略
                }
            }
        } else {
            throw new EIVSException("5010", "file can not read");
        }
        return cfgList;
    }

    /**
     * Overwrites the file with the list, one entry per line, and empty entries become blank lines.
     * It either returns true or throws EIVSException 5010 when the file is not writable or writing
     * fails, so callers that ignore the result rely on the exception.
     */
    private static boolean writeCfgFile(File file, List<String> cfgList)
        throws EIVSException {
        boolean writeSuccess = false;
        BufferedWriter bw = null;
        if (file.canWrite()) {
            try {
                bw = new BufferedWriter(new OutputStreamWriter(FileUtils.openOutputStream(file), "UTF-8"));
                for (String line : cfgList) {
                    if (StringUtils.isEmpty(line)) {
                        bw.newLine();
                    } else {
                        bw.write(line);
                        bw.newLine();
                    }
                }
                writeSuccess = true;
            } catch (IOException e) {
                throw new EIVSException("5010", "file write fail", e);
            } finally {
                if (null != bw) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        LOGGER.error("writeCfgFile", "BufferedWriter close fail", e);
                    }
                }
            }
        } else {
            throw new EIVSException("5010", "file can not write");
        }

        return writeSuccess;
    }

    /**
     * Fills the fields shared by the address and port alarms; the caller adds the parameter name
     * and the current and default values.
     */
    private static DevAlarmReportInfoBean getDevAlarmReportInfoBean() {
        DevAlarmReportInfoBean bean = new DevAlarmReportInfoBean();
        bean.setFileName("pcg.properties");
        bean.setAlarmType("ALARM_PCG_CONFIG_READ_FAIL");
        return bean;
    }
}
