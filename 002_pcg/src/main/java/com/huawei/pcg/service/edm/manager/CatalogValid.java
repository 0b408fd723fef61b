/*
 * Checks a share-catalog request and records each failing device bean in the caller's error
 * catalog. validateShareRes checks the foreign domain code first. It then runs each added device
 * through a duplicate-origin check, validateShareDev and checkShareDevInfo, and checks each
 * deleted device unless isCancleShareByExdomainCode recognises a cancel-all entry. Once the domain
 * code passes, the beans are modified: each gets the domain code stamped on it, and names and
 * addresses lose forbidden characters, whether or not later checks pass.
 */
package com.huawei.pcg.service.edm.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.RegexpUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ShareCatalog;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public final class CatalogValid {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Also used as the length limit for device IDs and parent IDs.
     */
    private static final int EXDOMAIN_CODE_MAX_LENGTH = 20;

    private static final int NAME_MAX_LENGTH = 80;

    private static final int MANUFACTURE_MAX_LENGTH = 64;

    private static final int ADDRESS_MAX_LENGTH = 128;

    /**
     * A cancel-all delete request must consist of exactly this many entries.
     */
    private static final int CANCEL_BY_EXDOMAIN_SHARELIST_SIZE = 1;

    /**
     * Matching is exact string equality, so "1" is rejected although "01" is listed.
     */
    private static final List<String> DEVICE_TYPE_LIST = new ArrayList<>();

    private static final List<String> CAMERA_TYPE_LIST;

    private static final List<String> ISONLINE_LIST;
    static {
        DEVICE_TYPE_LIST.add("01");
        DEVICE_TYPE_LIST.add("02");
        DEVICE_TYPE_LIST.add("03");
        DEVICE_TYPE_LIST.add("99");

        CAMERA_TYPE_LIST = new ArrayList<>();
        CAMERA_TYPE_LIST.add("FIX");
        CAMERA_TYPE_LIST.add("PTZ");
        CAMERA_TYPE_LIST.add("DOME");
        CAMERA_TYPE_LIST.add("FIXED-DOME");
        CAMERA_TYPE_LIST.add("FIX_DOME");

        ISONLINE_LIST = new ArrayList<>();
        ISONLINE_LIST.add("ON");
        ISONLINE_LIST.add("OFF");
    }

    private CatalogValid() {
    }

    /**
     * <pre>
     * 消息合法性验证
     * </pre>
     *
     * @param shareCatalog       共享目录请求
     * @param errorCatalog       存储错误记录的目录
     * @param protocolDomainInfo 域协议信息
     * @return 验证结果代码
     */
    public static int validateShareRes(ShareCatalog shareCatalog, ShareCatalog errorCatalog,
            DomainProtocolInfo protocolDomainInfo) {
        // The request lists may be null and are then skipped, but both error lists are appended to
        // and sized without a null check, so they must exist.
        List<ShareDevInfoBean> addShareDevInfoList = shareCatalog.getAddShareDevList();

        List<ShareDevInfoBean> delShareDevInfoList = shareCatalog.getDelShareDevList();

        List<ShareDevInfoBean> addErrorShareDevList = errorCatalog.getAddShareDevList();
        List<ShareDevInfoBean> delErrorShareDevList = errorCatalog.getDelShareDevList();

        String exDomainCode = shareCatalog.getExDomainCode().getExDomainCode();
        // 外域编码合法性验证
        if (!RegexpUtil.checkResCodeNode(exDomainCode, EXDOMAIN_CODE_MAX_LENGTH)) {
            // Returning here leaves every bean unstamped and the error catalog unchanged.
            return 279140000;
        }

        // 遍历添加请求ShareDevInfoList进行合法性验证
        if (null != addShareDevInfoList) {
            // Keys are originDevCode@originDomainCode and map to the first bean seen with that
            // pair; null codes become the text null, so two beans with null codes also collide.
            Map<String, ShareDevInfoBean> originDevices = new HashMap<String, ShareDevInfoBean>();
            for (ShareDevInfoBean shareDevInfoBean : addShareDevInfoList) {
                shareDevInfoBean.setExDomainCode(exDomainCode);
                String originKey = shareDevInfoBean.getOriginDevCode() + "@" + shareDevInfoBean.getOriginDomainCode();
                // needDelete on the stored bean marks that it has not been reported yet. Example:
                // A, B and C share a key. A is stored with the flag set. B reports A, clears the
                // flag and reports B. C reports only C, so A is listed once.
                if (originDevices.containsKey(originKey)) {
                    // 若查询到存在，则表示本域内存在重复的本地设备对应到共享设备
                    ShareDevInfoBean referDevice = originDevices.get(originKey);
                    if (referDevice.isNeedDelete()) {
                        referDevice.setErrorCocde("112023");
                        addErrorShareDevList.add(referDevice);
                        referDevice.setNeedDelete(false);
                    }
                    shareDevInfoBean.setErrorCocde("112023");
                    // The duplicate still goes through the checks below, so it can be appended
                    // again and given a later error code.
                    addErrorShareDevList.add(shareDevInfoBean);
                    LOGGER.info("validateShareRes", "multiple shared by same origin device:" + originKey);
                } else {
                    shareDevInfoBean.setNeedDelete(true);
                    originDevices.put(originKey, shareDevInfoBean);
                }

                // 验证device信息
                validateShareDev(shareDevInfoBean, addErrorShareDevList);

                // shareDevInfo额外信息验证
                checkShareDevInfo(shareDevInfoBean, addErrorShareDevList);
            }
        }

        // 统一处理取消全部共享情况
        if (null != delShareDevInfoList && !isCancleShareByExdomainCode(delShareDevInfoList, exDomainCode)) {
            // Skipped for the single cancel-all entry, whose empty origin codes would otherwise
            // fail every check below.
            for (ShareDevInfoBean shareDevInfoBean : delShareDevInfoList) {
                shareDevInfoBean.setExDomainCode(exDomainCode);
                if (!RegexpUtil.checkOrgDevNode(shareDevInfoBean.getOriginDevCode())) {
                    shareDevInfoBean.setErrorCocde("112035");
                    delErrorShareDevList.add(shareDevInfoBean);
                    LOGGER.info("validateShareRes", "originDevCode error:" + shareDevInfoBean.getOriginDevCode());
                }

                if (!RegexpUtil.checkCodeNode(shareDevInfoBean.getOriginDomainCode(), 32)) {
                    shareDevInfoBean.setErrorCocde("112036");
                    delErrorShareDevList.add(shareDevInfoBean);
                    LOGGER.info("validateShareRes", "originDomainCode error:" + shareDevInfoBean.getOriginDomainCode());
                }

                // The checks are independent, so one bad entry can be appended up to three times,
                // and a null code reaches both RegexpUtil checks before this test.
                if (null == shareDevInfoBean.getOriginDevCode()
                        || null == shareDevInfoBean.getOriginDomainCode()) {
                    shareDevInfoBean.setErrorCocde("112032");
                    delErrorShareDevList.add(shareDevInfoBean);
                    LOGGER.info("validateShareRes", "originDevCode or originDomainCode is null");
                }
            }
        }

        // Entries already in either error list before the call also make the whole request fail.
        if (addErrorShareDevList.size() + delErrorShareDevList.size() > 0) {
            return 279140000;
        }
        return 0;
    }

    /**
     * <pre>
     * 判断是否为按外域编码取消全部共享
     * </pre>
     *
     * @param delShareDevInfoList 删除共享列表
     * @param exdomainCode        外域编码
     * @return 是否取消全部共享
     */
    public static boolean isCancleShareByExdomainCode(List<ShareDevInfoBean> delShareDevInfoList, String exdomainCode) {
        boolean result = false;
        if (CollectionUtils.isEmpty(delShareDevInfoList)) {
            return result;
        }

        if (CANCEL_BY_EXDOMAIN_SHARELIST_SIZE == delShareDevInfoList.size()) {
            // exdomainCode must be non-null here. Example: one entry whose deviceID equals the
            // domain code and whose origin codes are null or empty returns true.
            if (exdomainCode.equals(delShareDevInfoList.get(0).getDeviceID()) && StringUtils.isEmpty(delShareDevInfoList.get(0).getOriginDevCode()) && StringUtils.isEmpty(delShareDevInfoList.get(0).getOriginDomainCode())) {
                result = true;
                LOGGER.info("isCancleShareByExdomainCode is true.");
            }
        }
        return result;
    }

    /**
     * @param shareDevInfoBean     ShareDevInfoBean
     * @param addErrorShareDevList List<ShareDevInfoBean>
     */
    private static void validateShareDev(ShareDevInfoBean shareDevInfoBean, List<ShareDevInfoBean> addErrorShareDevList) {
        // 设备编码合法性验证
        if (!RegexpUtil.checkResCodeNode(shareDevInfoBean.getDeviceID(), EXDOMAIN_CODE_MAX_LENGTH)) {
            // No check in this method returns early, so every problem of one bean is appended and
            // logged.
            shareDevInfoBean.setErrorCocde("112024");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "deviceid error:" + shareDevInfoBean.getDeviceID());
        }

        // 设备类型合法性验证
        if (!DEVICE_TYPE_LIST.contains(shareDevInfoBean.getDeviceType())) {
            shareDevInfoBean.setErrorCocde("112025");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "device type error:" + shareDevInfoBean.getDeviceType());
        }

        // Only a null name skips these steps; an empty name is processed unchanged.
        String name = shareDevInfoBean.getName();
        if (null != name) {
            // The length is measured before stripping, and the stripped name is written back even
            // when it is too long.
            if (name.length() > NAME_MAX_LENGTH) {
                shareDevInfoBean.setErrorCocde("112026");
                addErrorShareDevList.add(shareDevInfoBean);
                LOGGER.info("validateShareRes", "device name is too long:" + shareDevInfoBean.getName());
            }

            // Removes runs of the characters : | ? / < > \ ( ) " *, so "Cam(1)" becomes "Cam1".
            name = name.replaceAll("[:|?/<>\\\\()\"*]+", "");

            shareDevInfoBean.setName(name);
        }

        // 如果存在主设备编号，需要对编码合法性进行验证
        if ((!StringUtils.isEmpty(shareDevInfoBean.getMainDevCode()))
                && (!RegexpUtil.checkOrgDevNode(shareDevInfoBean.getMainDevCode()))) {
            shareDevInfoBean.setErrorCocde("112027");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "main device code error:" + shareDevInfoBean.getMainDevCode());
        }

        // Unlike the name, an empty main device name is skipped entirely.
        String mainDevName = shareDevInfoBean.getMainDevName();
        if (!StringUtils.isEmpty(mainDevName)) {
            if (mainDevName.length() > NAME_MAX_LENGTH) {
                shareDevInfoBean.setErrorCocde("112033");
                addErrorShareDevList.add(shareDevInfoBean);
                LOGGER.info("validateShareRes", "main device name error:" + mainDevName);
            }

            // 以下字符去除:|?/<>\()"*
            mainDevName = mainDevName.replaceAll("[:|?/<>\\\\()\"*]+", "");

            shareDevInfoBean.setMainDeviceName(mainDevName);
        }
    }

    /**
     * @param shareDevInfoBean     shareDevInfoBean
     * @param addErrorShareDevList List<ShareDevInfoBean>
     */
    private static void checkShareDevInfo(ShareDevInfoBean shareDevInfoBean,
            List<ShareDevInfoBean> addErrorShareDevList) {
        // 制造商验证
        if (StringUtils.defaultString(shareDevInfoBean.getManufacture()).length() > MANUFACTURE_MAX_LENGTH) {
            // defaultString turns null into an empty string, so a missing manufacturer or model
            // passes.
            shareDevInfoBean.setErrorCocde("112028");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "Manufacture error:" + shareDevInfoBean.getManufacture());
        }

        // model too long error
        if (StringUtils.defaultString(shareDevInfoBean.getModel()).length() > 32) {
            shareDevInfoBean.setErrorCocde("112034");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "Model too long error:" + shareDevInfoBean.getModel());
        }

        // address非法字符处理
        String address = shareDevInfoBean.getAddress();
        // Follows the same pattern as the name: it is checked against 128 before stripping and
        // stored cleaned even when it is too long.
        if (!StringUtils.isEmpty(address)) {
            // 设备地址超长限制为128
            if (address.length() > ADDRESS_MAX_LENGTH) {
                shareDevInfoBean.setErrorCocde("112029");
                addErrorShareDevList.add(shareDevInfoBean);
                LOGGER.info("validateShareRes", "address error:" + shareDevInfoBean.getAddress());
            }

            // 以下字符去除
            address = address.replaceAll("[:|?/<>\\\\()\"*]+", "");

            shareDevInfoBean.setAddress(address);
        }

        // ParentID合法性验证
        if (!RegexpUtil.checkResCodeNode(shareDevInfoBean.getParentID(), EXDOMAIN_CODE_MAX_LENGTH)) {
            // Uses the same code as the device ID, 112024, so the code alone does not show which
            // field failed.
            shareDevInfoBean.setErrorCocde("112024");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "parentID error:" + shareDevInfoBean.getParentID());
        }

        // The online flag is optional: null or empty passes, and anything else must be exactly ON
        // or OFF.
        if (null != shareDevInfoBean.getIsOnlineTemp() && 0 != shareDevInfoBean.getIsOnlineTemp().length()
                && !ISONLINE_LIST.contains(shareDevInfoBean.getIsOnlineTemp())) {
            shareDevInfoBean.setErrorCocde("112031");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "isOnlineTemp error:" + shareDevInfoBean.getIsOnlineTemp());
        }

        // 原始设备编码合法性校验
        if (!RegexpUtil.checkOrgDevNode(shareDevInfoBean.getOriginDevCode())) {
            // Added devices get the same origin-code rules and codes as deleted ones in
            // validateShareRes.
            shareDevInfoBean.setErrorCocde("112035");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "originDevCode error:" + shareDevInfoBean.getOriginDevCode());
        }

        // 原始域编码合法性校验
        if (!RegexpUtil.checkCodeNode(shareDevInfoBean.getOriginDomainCode(), 32)) {
            shareDevInfoBean.setErrorCocde("112036");
            addErrorShareDevList.add(shareDevInfoBean);
            LOGGER.info("validateShareRes", "originDomainCode error:" + shareDevInfoBean.getOriginDomainCode());
        }
    }
}
