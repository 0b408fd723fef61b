/*
 * Detects changes in a device's online status and GIS position by comparing a new value with the
 * copy the caller holds. When a change is found, it writes the new value into that copy and
 * appends a change record to an output list. Two methods take an AlarmReport plus a cached
 * DevUnfixedBean and build a fresh ShareDevInfoBean as the record. The two DB variants take plain
 * values and add the caller's ShareDevInfoBean itself. Because the copy is updated as soon as a
 * change is seen, repeating the same report adds nothing the second time.
 */
package com.huawei.pcg.service.device.manager;

import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.protocol.nss.bean.AlarmReport;
import com.huawei.pcg.service.catalog.bean.DevUnfixedBean;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class DevStatusUtil {
    /**
     * Private so the class, which has only static methods, cannot be instantiated.
     */
    private DevStatusUtil() {

    }
    
    
    /**
     * 过滤 设备的状态信息是否变化
     * 
     * @param updateOnList 设备运行状态变为在线的设备list
     * @param updateOffList 设备运行状态变为不在线的设备list
     * @param shareInfo 设备的原始信息
     * @param alarmReport 最新的设备状态信息
     */
    public static void filterDevStatusChangeList(List<ShareDevInfoBean> updateOnList, List<ShareDevInfoBean> updateOffList, DevUnfixedBean shareInfo,
            AlarmReport alarmReport) {
        // 设备状态
        int isOnline = alarmReport.getIsOnline();
        // Only a difference triggers anything. Example: cached 0, report 1: the cache becomes 1
        // and a record goes to updateOnList; a second identical report then finds 1 == 1 and does
        // nothing.
        if(isOnline != shareInfo.getIsOnline()){
            // 更新设备信息在内存的状态
            shareInfo.setIsOnline(isOnline);
            
            ShareDevInfoBean memDevInfo = new ShareDevInfoBean();
            memDevInfo.setDeviceID(alarmReport.getAlarmInCode());
            // Both the device ID and the origin code are taken from the alarm-in code, and the
            // type is the fixed string "00".
            memDevInfo.setDeviceType("00");
            memDevInfo.setIsOnline(isOnline);
            memDevInfo.setOriginDevCode(alarmReport.getAlarmInCode());
            memDevInfo.setOriginDomainCode(alarmReport.getDevDomainCode());
            // Only the value 1 counts as online; every other value, not just 0, lands in
            // updateOffList.
            if (1 == isOnline) {
                updateOnList.add(memDevInfo);
            } else {
                updateOffList.add(memDevInfo);
            }
        }
    }

    /**
     * 过滤 设备的位置信息是否变化
     * 
     * @param updateGisList 设备位置信息变化的list
     * @param shareInfo 设备的原始信息
     * @param alarmReport 最新的设备状态信息
     */
    public static void filterGisInfoChangeList(List<ShareDevInfoBean> updateGisList, DevUnfixedBean shareInfo,
            AlarmReport alarmReport) {
        // A coordinate counts as changed only when the report's value is non-empty and differs
        // from the cached one, so an empty value never triggers an update or erases a stored
        // coordinate.
        String longitude = alarmReport.getLongitude();
        String latitude = alarmReport.getLatitude();
        // gis信息
        if ((StringUtils.isNotEmpty(longitude)
                && !StringUtils.equals(longitude, shareInfo.getLongitude()))
                || (StringUtils.isNotEmpty(latitude)
                        && !StringUtils.equals(latitude, shareInfo.getLatitude()))) {
            
            // 更新设备信息在内存的gis信息
            if (StringUtils.isNotEmpty(longitude)) {
                shareInfo.setLongitude(longitude);
            }
            if (StringUtils.isNotEmpty(latitude)) {
                shareInfo.setLatitude(latitude);
            }
            
            ShareDevInfoBean memDevInfo = new ShareDevInfoBean();
            memDevInfo.setDeviceID(alarmReport.getAlarmInCode());
            memDevInfo.setDeviceType("00");
            memDevInfo.setOriginDevCode(alarmReport.getAlarmInCode());
            memDevInfo.setOriginDomainCode(alarmReport.getDevDomainCode());
            // The record carries the report's raw values, not the merged cache. Example: a report
            // with longitude "120.1" and latitude "", against a cache of "120.0"/"30.0", leaves
            // the cache at "120.1"/"30.0", but the record holds "120.1" and "".
            memDevInfo.setLongitude(longitude);
            memDevInfo.setLatitude(latitude);
            
            // 添加到gis需要更新的list
            updateGisList.add(memDevInfo);
        }
    }
    
    /**
     * 过滤 设备的状态信息 是否变化---DB版
     * 
     * @param updateOnList 设备运行状态变为在线的设备list
     * @param updateOffList 设备运行状态变为不在线的设备list
     * @param shareInfo 设备的原始信息
     * @param isOnline 最新的设备状态信息
     */
    public static void filterDevStatusChangeListForDB(List<ShareDevInfoBean> updateOnList, List<ShareDevInfoBean> updateOffList, ShareDevInfoBean shareInfo,
            int isOnline) {
        
        // Same rule as filterDevStatusChangeList, with only 1 meaning online; here the caller's
        // bean is updated and added itself rather than copied, so the list and the caller share
        // one object.
        if(isOnline != shareInfo.getIsOnline()){
            
            // 更新设备信息的状态
            shareInfo.setIsOnline(isOnline);
            
            if (1 == isOnline) {
                updateOnList.add(shareInfo);
            } else {
                updateOffList.add(shareInfo);
            }
        }
    }

    /**
     * 过滤 设备的位置信息是否变化----DB版
     * 
     * @param updateGisList 设备位置信息变化的list
     * @param shareInfo 设备的原始信息
     * @param longitude 经度
     * @param latitude  纬度
     */
    public static void filterGisInfoChangeListForDB(List<ShareDevInfoBean> updateGisList, ShareDevInfoBean shareInfo,
            String longitude, String latitude) {
        
        // gis信息
        if ((StringUtils.isNotEmpty(longitude)
                && !StringUtils.equals(longitude, shareInfo.getLongitude()))
                || (StringUtils.isNotEmpty(latitude)
                        && !StringUtils.equals(latitude, shareInfo.getLatitude()))) {
            
            // 更新设备信息的gis信息
            if (StringUtils.isNotEmpty(longitude)) {
                shareInfo.setLongitude(longitude);
            }
            // As in the status variant, the caller's bean is added as is, with the reported
            // coordinates already written back.
            if (StringUtils.isNotEmpty(latitude)) {
                shareInfo.setLatitude(latitude);
            }
            
            // 添加到gis需要更新的list
            updateGisList.add(shareInfo);
        }
    }

}
