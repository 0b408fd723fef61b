/*
 * Prepares shared device records for catalog exchange. splictIpcDevice expands each IPC record in
 * a list into camera, alarm-input and alarm-output records. convertShareDevTempValue maps text
 * status and camera-type fields to numbers. transferCatalogInfo then builds a CatalogSingleBean
 * from a record: it fills fixed defaults, and setResourceDiffData then overrides some of them by
 * device type. Other helpers sort record lists, derive civil codes from IDs, classify catalog
 * types, and rewrite a query map whose PARENTID carries a '#'-joined domain id; the class keeps no
 * state of its own.
 */
package com.huawei.pcg.service.catalog.util;

import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

/**
 * 目录服务工具类
 * 
 */
public final class CatalogUtil {
    
    private CatalogUtil() {
    }
    
    /**
     * IPC拆分
     * 
     */
    public static void splictIpcDevice(List<ShareDevInfoBean> shareList, int id) {
        
        // New and replaced records are collected here and applied only after the loop, because
        // changing a fail-fast list such as ArrayList while the for-each iterates it would throw
        // ConcurrentModificationException.
        List<ShareDevInfoBean> addList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> delList = new ArrayList<ShareDevInfoBean>();
        StringBuffer sb = null;
        String cameraDeviceId;
        
        for (ShareDevInfoBean temp : shareList) {
            // StringUtils.length treats null as 0, so records without an ID are skipped; a match
            // needs exactly 20 characters with "132" at positions 10 to 12, e.g.
            // "34020000001320000001".
            cameraDeviceId = temp.getDeviceID();
            
            // 判断是否是ipc编码
            if (StringUtils.length(cameraDeviceId) == 20
                    && "132".equals(cameraDeviceId.substring(10, 13))) {
                
                // 构成新的编码
                sb = new StringBuffer(cameraDeviceId);
                // replace mutates sb, so the second replace runs on the already-changed buffer; it
                // overwrites the same three characters, so "34020000001320000001" still gives
                // "34020000001340000001" and then "34020000001350000001".
                String alarmInID = sb.replace(10, 13, "134").toString();
                String alarmOutID = sb.replace(10, 13, "135")
                        .toString();
                
                // IPC 摄像机设备
                ShareDevInfoBean cameraDev = new ShareDevInfoBean();
                // Each of the three derived records starts as a property copy of the original,
                // then gets its own ID, local code, IPC link and type; the alarm records also get
                // camType 0.
                BeanUtils.copyProperties(temp, cameraDev);
                cameraDev.setDeviceID(cameraDeviceId);
                cameraDev.setLocalDevCode(buildLocalDevCode(cameraDeviceId, id));
                cameraDev.setIpcDeviceId(cameraDeviceId);
                cameraDev.setDeviceType("01");
                
                // IPC 输入报警设备
                ShareDevInfoBean alarmIn = new ShareDevInfoBean();
                BeanUtils.copyProperties(temp, alarmIn);
                alarmIn.setDeviceID(alarmInID);
                alarmIn.setLocalDevCode(buildLocalDevCode(alarmInID, id));
                alarmIn.setIpcDeviceId(cameraDeviceId);
                alarmIn.setDeviceType("02");
                alarmIn.setCamType(0);
                
                // IPC 输出报警设备
                ShareDevInfoBean alarmOut = new ShareDevInfoBean();
                BeanUtils.copyProperties(temp, alarmOut);
                alarmOut.setDeviceID(alarmOutID);
                alarmOut.setLocalDevCode(buildLocalDevCode(alarmOutID, id));
                alarmOut.setIpcDeviceId(cameraDeviceId);
                alarmOut.setDeviceType("03");
                alarmOut.setCamType(0);
                
                addList.add(cameraDev);
                addList.add(alarmIn);
                addList.add(alarmOut);
                // The three new records all point back to the original through ipcDeviceId.
                delList.add(temp);
                
            }
        }
        
        if (ListUtils.isListNotEmpty(delList)) {
            // Net effect: every IPC record disappears and its three derived records are appended
            // at the end of the list, not in its old position, while other records keep their
            // relative order.
            shareList.removeAll(delList);
        }
        
        if (ListUtils.isListNotEmpty(addList)) {
            shareList.addAll(addList);
        }
    }
    
    /**
     * shareDevInfobean中并非所有数据元素都是一一对应的，TEMP的作用是一个转换的作用
     * 
     * @param shareDevInfoBean
     * @return void
     */
    public static void convertShareDevTempValue(ShareDevInfoBean shareDevInfoBean) {
        // 类型为99的设备不做处理
        if("99".equals(shareDevInfoBean.getDeviceType())) {
            // Type 99 records keep whatever isOnline and camType they already hold.
            return ;
        }
        
        // Any value other than exactly "ON", null included, counts as offline.
        if ("ON".equals(shareDevInfoBean.getIsOnlineTemp())) {
            shareDevInfoBean.setIsOnline(1);
        }
        else {
            shareDevInfoBean.setIsOnline(0);
        }
        
        // An unrecognised or null camera-type text leaves camType unchanged; both fixed-dome
        // spellings map to 3.
        if ("FIX".equals(shareDevInfoBean.getCameraTypeTemp())) {
            shareDevInfoBean.setCamType(0);
        }
        else if ("PTZ".equals(shareDevInfoBean.getCameraTypeTemp())) {
            shareDevInfoBean.setCamType(1);
        }
        else if ("DOME".equals(shareDevInfoBean.getCameraTypeTemp())) {
            shareDevInfoBean.setCamType(2);
        }
        else if ("FIXED-DOME".equals(shareDevInfoBean.getCameraTypeTemp())
                || "FIX_DOME".equals(shareDevInfoBean.getCameraTypeTemp())) {
            shareDevInfoBean.setCamType(3);
        }
        
    }
    
    /**
     * 转换目录单个设备信息实体
     * 
     * @param shareDevInfoBean
     * @param isDb33
     * @return CatalogSingleBean
     */
    public static CatalogSingleBean transferCatalogInfo(ShareDevInfoBean shareDevInfoBean,
            boolean isDb33) {
        // Type-independent fields and fixed defaults are set first, and setResourceDiffData runs
        // last so its per-type values win over them.
        CatalogSingleBean catalogSingleBean = new CatalogSingleBean();
        String deviceId = shareDevInfoBean.getDeviceID();
        String deviceType = shareDevInfoBean.getDeviceType();
        catalogSingleBean.setCatalogDevId(deviceId);
        // A null or empty name falls back to the device ID.
        catalogSingleBean.setName(StringUtils.isEmpty(shareDevInfoBean.getName()) ? shareDevInfoBean
                .getDeviceID() : shareDevInfoBean.getName());
        // parentID must be non-null, since generateCivilCode reads its length.
        catalogSingleBean.setCivilCode(generateCivilCode(deviceId, shareDevInfoBean.getParentID()));// 行政区域
        // This is isOnline as text, so "1" or "0" for records that went through
        // convertShareDevTempValue.
        catalogSingleBean.setStatus(String.valueOf(shareDevInfoBean.getIsOnline())); // 设备状态
        
        catalogSingleBean.setManufacturer(MsgUtil.replaceEmptyToConstant(shareDevInfoBean.getManufacture(), "ExampleVendor"));
        catalogSingleBean.setModel(MsgUtil.replaceEmptyToConstant(shareDevInfoBean.getModel(), "ExampleVendor")); // 设备型号
        catalogSingleBean.setDevType(deviceType);// 设备类型
        catalogSingleBean.setParentIdc(shareDevInfoBean.getParentID()); // 父设备编码
        catalogSingleBean.setParental("0");
        catalogSingleBean.setOwner("ExampleVendor");// 业务分组
        catalogSingleBean.setSafetyWay("0"); // 信令安全模式
        catalogSingleBean.setRegisterWay("1"); // 注册方式
        catalogSingleBean.setSecrecy("0"); // 保密属性
        catalogSingleBean.setAddress(MsgUtil.replaceEmptyToConstant(shareDevInfoBean.getAddress() ,"ExampleVendor"));// 地址
        
        //根据分组不同拼数据
        setResourceDiffData(deviceType,catalogSingleBean,shareDevInfoBean,isDb33);
        
        return catalogSingleBean;
    }

    /**
     * Types 00, 01, 02, 03 and 97 each adjust the bean; any other type keeps the defaults from
     * transferCatalogInfo. Example: a type 00 group becomes parental "1" and, unless isDb33 is set
     * or main-device sharing is on, is flagged as a redundant resource.
     */
    private static void setResourceDiffData(String deviceType, CatalogSingleBean catalogSingleBean,
                                            ShareDevInfoBean shareDevInfoBean, boolean isDb33) {
        //分组
        if("00".equals(deviceType)) {
            catalogSingleBean.setParental("1");
            if (!isDb33 && !Pcg.isShareMainDev()) {
                catalogSingleBean.setRedundantRes(true);
            }
        //摄像机设备
        } else if("01".equals(deviceType)) {
            //是否使用mainDevcode字段的值拼parentID
            if (isUsedMainDevCode(shareDevInfoBean.getMainDevCode())) {
                // With main-device sharing on and a non-empty mainDevCode, the camera is reported
                // under its main device instead of the parentID copied earlier.
                catalogSingleBean.setParentIdc(shareDevInfoBean.getMainDevCode());
            }
            catalogSingleBean.setMainDevId(shareDevInfoBean.getMainDevId());
            catalogSingleBean.setCamType(String.valueOf(shareDevInfoBean.getCamType())); // 摄像机类型
            catalogSingleBean.setLongitude(shareDevInfoBean.getLongitude());// 经度
            catalogSingleBean.setLatitude(shareDevInfoBean.getLatitude());// 纬度
        //报警设备      
        } else if(isAlarmDevice(deviceType)) {
            //是否使用mainDevcode字段的值拼parentID
            if (isUsedMainDevCode(shareDevInfoBean.getMainDevCode())) {
                catalogSingleBean.setParentIdc(shareDevInfoBean.getMainDevCode());
            }
            // Alarm records get the main device ID but, unlike cameras, no camera type or
            // coordinates.
            catalogSingleBean.setMainDevId(shareDevInfoBean.getMainDevId());
            //虚拟组织
        } else if("97".equals(deviceType)) {
            //如果是虚拟组织，将parentIdc设置为外域编码
            catalogSingleBean.setParentIdc(shareDevInfoBean.getExDomainCode());
        }
    }
    
    /**
     * Sorts the list in place; a null or empty list is left untouched. Example: (A,X), (B,null),
     * (A,W) as deviceID and exDomainCode sort to (A,W), (A,X), then B.
     */
    public static void sortShareDevInfoBeanList(List<ShareDevInfoBean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        
        Collections.sort(list, new Comparator<ShareDevInfoBean>() {
            
            @Override
            public int compare(ShareDevInfoBean arg0, ShareDevInfoBean arg1) {
                String oldDeviceId = arg0.getDeviceID();
                // Beans with both device ID and exDomainCode come first, ordered by device ID and
                // then by exDomainCode; the others follow, ordered by localDevCode, which must then
                // be non-null on both.
                boolean full0 = null != oldDeviceId && null != arg0.getExDomainCode();
                boolean full1 = null != arg1.getDeviceID() && null != arg1.getExDomainCode();
                if (full0 && full1) {
                    // Device IDs are compared lexicographically, and equal IDs are ordered by
                    // exDomainCode.
                    if (oldDeviceId.compareTo(arg1.getDeviceID()) != 0) {
                        return oldDeviceId.compareTo(arg1.getDeviceID());
                    }
                    else {
                        return arg0.getExDomainCode().compareTo(arg1.getExDomainCode());
                    }
                }
                else if (full0 != full1) {
                    // In a mixed pair the bean with both fields set sorts first.
                    return full0 ? -1 : 1;
                }
                else {
                    return arg0.getLocalDevCode().compareTo(arg1.getLocalDevCode());
                }
            }
        });
    }
    
    /**
     * 构建行政区域编码
     * 
     * @param deviceId
     * @param parentId
     * @return String
     */
    private static String generateCivilCode(String deviceId, String parentId) {
        // A parentID of at most 8 characters is itself the civil code. Otherwise a deviceId longer
        // than 8 characters is cut to its first 8 and shortened at the first even-index "00":
        // "34010000..." gives index 4, so "3401", while "34100200..." skips odd index 3 and gives
        // "341002". With no even "00" the 8-character prefix stays, and a deviceId of 8 or fewer
        // characters is returned whole.
        String civilCodeTemp = deviceId;
        if (parentId.length() <= 8) {
            civilCodeTemp = parentId;
        }
        else {
            if (deviceId.length() > 8) {
                civilCodeTemp = deviceId.substring(0, 8);
                int index = getIndex(civilCodeTemp);
                if(-1 != index) {
                    civilCodeTemp = deviceId.substring(0, index);
                }
                
            }
        }
        
        return civilCodeTemp;
    }
    
    /**
     * 查找第一个位于偶数下标的"00"，未找到返回-1
     */
    public static int getIndex(String parentCode) {
        // Each "00" found at an odd index is skipped by searching again from one past it, so
        // "1000" finds index 1, then 2, and returns 2, while "1002" returns -1; a null argument
        // throws.
        int index = -1;
        while (true) {
            index = parentCode.indexOf("00", index + 1);
            if (-1 == index || 0 == index % 2)
                break;
        }
        return index;
    }
    
    /**
     * 构建code+#+id形式的唯一编码
     * 
     * @param code
     * @param id
     * @return String
     */
    private static String buildLocalDevCode(String code, int id) {
        StringBuffer localDevCode = new StringBuffer();
        // Example: code "34020000001320000001" with id 7 gives "34020000001320000001#7".
        localDevCode.append(code).append("#").append(id);
        return localDevCode.toString();
    }
    
    /**
     * 判断是否使用mainDevcode字段的值拼parentID
     * 
     * @param mainDevCode
     * @return boolean
     */
    private static boolean isUsedMainDevCode(String mainDevCode) {
        // Both conditions are required; Pcg.isShareMainDev() is a global setting, the same for
        // every record.
        if (StringUtils.isNotEmpty(mainDevCode) && Pcg.isShareMainDev()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是报警设备
     * @param deviceType
     * @return
     */
    private static boolean isAlarmDevice(String deviceType) {
        return "02".equals(deviceType)
                || "03".equals(deviceType);
    }
    
    /**
     * 判断IdcCode是否为设备和虚拟组织（第三层及以下）
     * 
     * @param catalogType
     * @param deviceId
     * @return boolean
     */
    public static boolean isDeviceOrVisualOrg(String catalogType, String deviceId) {
        // IDs of 8 or fewer characters never qualify; longer ones qualify unless their type is 98
        // or 97. Null arguments throw.
        return deviceId.length() > 8
                && !catalogType.equals("98")
                && !catalogType.equals("97");
    }
    
    /**
     * 是否二级虚拟组织（第四层及以下）
     * 
     * @param catalogType
     * @param parentIdc
     * @return boolean
     */
    public static boolean isNotFirstVisualOrg(String catalogType, String parentIdc) {
        // True only for type 96 whose parent resolves, through TransUtil, to type 97.
        return catalogType.equals("96")
                && TransUtil.getResourceType(parentIdc).equals(
                        "97");
        
    }
    
    /**
     * 此方法专门处理查询带有"PARENTID"参数中包含"#"，从而得到"PARENTID"和"EXDOMAINCODE"
     * 
     * @param queryMap
     * @return void <返回类型> 把#分割后的parentID放进map中 把分割后的exDomainID转换为对应的EXDOMAINCODE
     */
    public static void processParentID(Map<String, Object> queryMap) {
        // Only a PARENTID containing '#' is rewritten, in place: the text before the first '#' is
        // the parent code and the next part is a domain id. The value must have text after that
        // '#', since element 1 is read; any later parts are ignored.
        if (CollectionUtils.isEmpty(queryMap)) {
            return;
        }
        
        if (null != queryMap.get("PARENTID")) {
            String parentId = (String) queryMap.get("PARENTID");
            if (parentId.contains("#")) {
                queryMap.remove("PARENTID");
                
                String[] parentAndExdomain = parentId.split("#");
                parentId = parentAndExdomain[0];
                String exdomainId = parentAndExdomain[1];
                
                //同域
                if ("0".equals(exdomainId)) {
                    // Domain id 0 means the local domain. With LAYER "0", or with a non-empty
                    // LOCALDEVCODE list, the code moves to EXDOMAINCODE and PARENTID stays
                    // removed; otherwise PARENTID is put back without its suffix. Example:
                    // "3401#0" with LAYER "0" gives EXDOMAINCODE "3401".
                    String isLayerStr = (String) queryMap.get("LAYER");
                    boolean isNotLayer = StringUtils.isNotEmpty(isLayerStr)
                            && "0".equals(isLayerStr);
                    //非逐层查询，或带有LOCALDEVCODE条件时，按EXDOMAINCODE查询
                    if (isNotLayer) {
                        queryMap.put("EXDOMAINCODE", parentId);
                    } else {
                        List<String> localDevCodeList = (List<String>) queryMap.get("LOCALDEVCODE");
                        if (!CollectionUtils.isEmpty(localDevCodeList)) {
                            queryMap.put("EXDOMAINCODE", parentId);
                        } else {
                            queryMap.put("PARENTID", parentId);
                        }
                    }
                }
                
                else {
                    // Any other id must parse as an int or NumberFormatException is thrown.
                    // PARENTID is always restored without its suffix, and EXDOMAINCODE is set only
                    // when DomainInfoMemory returns a non-empty code, so "3401#5" yields at least
                    // PARENTID "3401".
                    String exdomainCode = DomainInfoMemory.getInstance().getExdomainCodeById(
                            Integer.parseInt(exdomainId));
                    queryMap.put("PARENTID", parentId);
                    
                    if (StringUtils.isNotEmpty(exdomainCode)) {
                        queryMap.put("EXDOMAINCODE", exdomainCode);
                    }
                    
                }
            }
        }
    }
    
}
