/*
 * Validates foreign-domain configuration messages, choosing the checks by message number.
 * dataValidate handles two add variants and a delete message on one DomainExternInfo, and
 * dataValidateEmd handles a list of LocalDomainInfo. Each check stops at the first broken rule and
 * returns 279140000; only a failed password returns 279139013, and 0 means success. Numeric fields
 * are turned into strings with String.valueOf and looked up in fixed lists of allowed values.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.util.RegexpUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.service.edm.bean.LocalDomainInfo;

import java.util.ArrayList;
import java.util.List;

public final class DomainExternValid {

    /**
     * Bounds handed to RegexpUtil.checkIntByLen together with the decimal text of maxSession.
     */
    private static final int MAX_SESSION_MIN_LENGTH = 1;

    private static final int MAX_SESSION_MAX_LENGTH = 8;

    private static final List<String> PROTOCOL_TYPE_LIST;

    private static final int CONN_USER_PWD_MAX_LENGTH = 16;

    private static final int DOMAIN_LEVEL_START = 1;

    private static final int DOMAIN_LEVEL_END = 32;

    /**
     * The encryption type is checked only inside checkPwdValid, so a 3603 message never has its
     * encryption type checked.
     */
    private static final List<String> ENCRYPTION_TYPE_LIST = new ArrayList<String>();

    private static final List<String> ENCODE_TYPE_LIST;

    private static final List<String> NEED_REREGISTER_LIST;

    private static final List<String> NEED_REGISTER_LIST;

    private static final List<String> REC_LOCATION_LIST;

    static {
        ENCRYPTION_TYPE_LIST.add("1");

        PROTOCOL_TYPE_LIST = new ArrayList<String>();
        PROTOCOL_TYPE_LIST.add("1");
        PROTOCOL_TYPE_LIST.add("2");
        PROTOCOL_TYPE_LIST.add("3");
        PROTOCOL_TYPE_LIST.add("4");
        PROTOCOL_TYPE_LIST.add("5");
        PROTOCOL_TYPE_LIST.add("6");

        ENCODE_TYPE_LIST = new ArrayList<String>();
        ENCODE_TYPE_LIST.add("UTF-8");
        ENCODE_TYPE_LIST.add("GB2312");

        NEED_REREGISTER_LIST = new ArrayList<String>();
        NEED_REREGISTER_LIST.add("0");
        NEED_REREGISTER_LIST.add("1");

        NEED_REGISTER_LIST = new ArrayList<String>();
        NEED_REGISTER_LIST.add("0");
        NEED_REGISTER_LIST.add("1");

        REC_LOCATION_LIST = new ArrayList<String>();
        REC_LOCATION_LIST.add("0");
        REC_LOCATION_LIST.add("1");
    }

    private DomainExternValid() {
    }

    /**
     * 3602 runs the add checks with the password, 3603 runs them without it, and 3604 checks only
     * the domain code; any other number returns 0 without reading the info.
     */
    public static int dataValidate(DomainExternInfo domainExternInfo, short msg, boolean strongCheck) {
        int ret = 0;
        if (msg == 3602) {
            if (null == domainExternInfo) {
                return 279140000;
            }
            ret = validateAddDomainExtern(domainExternInfo, true, strongCheck);
        }

        if (msg == 3603) {
            if (null == domainExternInfo) {
                return 279140000;
            }
            ret = validateAddDomainExtern(domainExternInfo, false, strongCheck);
        }

        if (msg == 3604) {
            if (null == domainExternInfo) {
                return 279140000;
            }
            ret = validateDelDomainExtern(domainExternInfo);
        }

        return ret;
    }

    public static int dataValidateEmd(List<LocalDomainInfo> localDomainInfos, short msg) {
        int ret = 0;

        if (msg == 3605) {
            ret = validateConfigDomainExtern(localDomainInfos);
        }

        return ret;
    }

    private static int validateConfigDomainExtern(List<LocalDomainInfo> localDomainInfos) {
        // The list must be non-null, and an empty list returns 0. Each entry needs a protocol type
        // from 1 to 6 and a local domain code that passes checkResCodeNode with limit 32.
        for (LocalDomainInfo localDomainInfo : localDomainInfos) {
            if (!PROTOCOL_TYPE_LIST.contains(String.valueOf(localDomainInfo.getProtocolType()))) {
                return 279140000;
            }

            if (!RegexpUtil.checkResCodeNode(localDomainInfo.getLocalDomainCode(), 32)) {
                return 279140000;
            }
        }

        return 0;
    }

    /**
     * <pre>
     *             描述: 添加域合法性验证
     * </pre>
     *
     * @param domainExternInfo 配置信息
     * @return int
     */
    private static int validateAddDomainExtern(DomainExternInfo domainExternInfo, boolean checkPwd,
            boolean strongCheck) {
        // 域名合法性验证
        if (!checkExDomainValid(domainExternInfo)) {
            // Domain fields are checked first, so 279139013 can only come back when they pass.
            return 279140000;
        }

        // 外域侧接入密码合法性验证
        if (checkPwd && !checkPwdValid(domainExternInfo, strongCheck)) {
            return 279139013;
        }

        // 最大会话数合法性验证
        if (!RegexpUtil.checkIntByLen(String.valueOf(domainExternInfo.getMaxSession()), MAX_SESSION_MIN_LENGTH,
                MAX_SESSION_MAX_LENGTH)) {
            return 279140000;
        }

        // 接入协议验证
        if (!PROTOCOL_TYPE_LIST.contains(String.valueOf(domainExternInfo.getProtocolType()))) {
            return 279140000;
        }

        // 首选编码格式验证
        if (!ENCODE_TYPE_LIST.contains(domainExternInfo.getEncodeType())) {
            return 279140000;
        }

        // 连接需要REGISTER认证合法性验证
        if (!NEED_REGISTER_LIST.contains(String.valueOf(domainExternInfo.getNeedRegister()))) {
            // Each flag must turn into "0" or "1"; a value of 2 fails.
            return 279140000;
        }

        // 是否需要重新注册
        if (!NEED_REREGISTER_LIST.contains(String.valueOf(domainExternInfo.getReregisterControl()))) {
            return 279140000;
        }

        // 录像是否需要录像至前端存储
        if (!REC_LOCATION_LIST.contains(String.valueOf(domainExternInfo.getRecLocationControl()))) {
            return 279140000;
        }

        int alarmNotifyType = domainExternInfo.getAlarmNotifyType();
        if (1 != alarmNotifyType && 2 != alarmNotifyType) {
            return 279140000;
        }

        return 0;
    }

    /**
     * <pre>
     *  checkValid
     * </pre>
     */
    private static boolean checkExDomainValid(DomainExternInfo domainExternInfo) {
        // 包含--
        if (domainExternInfo.getDomainName().contains("--")) {
            // A null domain name throws here, and a name containing -- is refused before isName
            // runs.
            return false;
        }
        // 域名合法性验证
        if (!RegexpUtil.isName(domainExternInfo.getDomainName())) {
            return false;
        }
        // 域编码合法性验证
        if (validateDelDomainExtern(domainExternInfo) == 279140000) {
            // Reuses the delete rule, so add and delete messages share the 32-character code
            // limit.
            return false;
        }
        // 域连接IP验证
        if (!RegexpUtil.isIpAddress(domainExternInfo.getConnIp())) {
            return false;
        }
        // 域连接PORT验证
        if (!RegexpUtil.isPort(String.valueOf(domainExternInfo.getConnPort()))) {
            return false;
        }
        // 每个SIP服务器下的设备数验证
        if (domainExternInfo.getDeviceCountPerSIP() < 1 || domainExternInfo.getDeviceCountPerSIP() > 10) {
            // The count must lie between 1 and 10 inclusive, so 0 or 11 fails.
            return false;
        }
        // 域等级
        if (!RegexpUtil.checkDomainLevel(String.valueOf(domainExternInfo.getDomainLevel()), DOMAIN_LEVEL_START,
                DOMAIN_LEVEL_END)) {
            return false;
        }

        return true;
    }

    private static boolean checkPwdValid(DomainExternInfo domainExternInfo, boolean strongCheck) {
        // A null password throws, and the length must be 1 to 16 before any other rule is tried.
        String pwd = domainExternInfo.getConnUserPassword();
        int len = pwd.length();
        boolean isValid = 0 < len && len <= CONN_USER_PWD_MAX_LENGTH;
        if (isValid) {
            // The password must also pass StringUtil.validatePassword, differ from the domain name
            // and not read the same reversed, so "abcba" is refused.
            if (strongCheck) {
                // 密码强度检查
                if (!StringUtil.validatePassword(pwd)) {
                    return false;
                }
                if (pwd.equals(domainExternInfo.getDomainName())
                        || pwd.equals(new StringBuffer().append(pwd).reverse().toString())) {
                    return false;
                }
            }
            // Once the password rules pass, the result depends only on the encryption type being
            // 1.
            return ENCRYPTION_TYPE_LIST.contains(String.valueOf(domainExternInfo.getEncryptionType()));
        }
        return false;
    }

    /**
     * <pre>
     *  校验外域编码
     * </pre>
     */
    private static int validateDelDomainExtern(DomainExternInfo domainExternInfo) {
        if (!RegexpUtil.checkResCodeNode(domainExternInfo.getExDomainCode(), 32)) {
            return 279140000;
        }

        return 0;
    }
}
