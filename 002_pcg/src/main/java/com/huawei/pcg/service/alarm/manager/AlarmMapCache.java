/*
 * Holds fixed lookup tables for northbound alarm message types, filled once in the static
 * initializer and then only read through static lookup methods. Alarm types with an _ON or _OFF
 * suffix map to a level code. The bare base type maps to a device type code. Two types map to a
 * query method code, and any other type falls back to a default. A separate method turns a numeric
 * level value into a level code by range.
 */
package com.huawei.pcg.service.alarm.manager;

import com.huawei.pcg.service.alarm.bean.DevTypeMapBindingBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 告警映射表缓存
 */
public final class AlarmMapCache
{
    //北向告警消息和告警等级映射表
    private static Map<String, String> alrmTypeLevelMap = new HashMap<String, String>();

    //北向告警消息和设备类型映射表
    private static Map<String, String> alrmTypeDeviceMap = new HashMap<String, String>();

    private static List<String> onlineOfflineAlarmList = new ArrayList<String>();

    //北向告警消息类型和告警查询映射表
    private static Map<String, String> alrmMethodMap = new ConcurrentHashMap<String, String>();

    //设备类型和告警查询映射表
    private static List<DevTypeMapBindingBean> dtMapBindingList = new ArrayList<DevTypeMapBindingBean>();

    /**
     * Runs once when the class loads; no method in this class writes to these tables afterwards,
     * so a new mapping has to be added here to take effect.
     */
    static
    {
        alrmTypeLevelMap.put("ALARM_TYPE_DI_ON", "1");
        alrmTypeLevelMap.put("ALARM_TYPE_DI_OFF", "3");
        alrmTypeLevelMap.put("ALARM_NO_SIGNAL_ON", "1");
        alrmTypeLevelMap.put("ALARM_NO_SIGNAL_OFF", "3");
        alrmTypeLevelMap.put("ALARM_TYPE_MOVE_DECTION_ON", "1");
        alrmTypeLevelMap.put("ALARM_TYPE_MOVE_DECTION_OFF", "3");
        alrmTypeLevelMap.put("ALARM_SHIELD_ON", "1");
        alrmTypeLevelMap.put("ALARM_SHIELD_OFF", "3");
        alrmTypeLevelMap.put("ALARM_DEVICE_OFFLINE_ON", "1");
        alrmTypeLevelMap.put("ALARM_DEVICE_OFFLINE_OFF", "3");
        alrmTypeDeviceMap.put("ALARM_TYPE_DI", "02");
        alrmTypeDeviceMap.put("ALARM_NO_SIGNAL", "01");
        alrmTypeDeviceMap.put("ALARM_TYPE_MOVE_DECTION", "01");
        alrmTypeDeviceMap.put("ALARM_SHIELD", "01");
        alrmTypeDeviceMap.put("ALARM_DEVICE_OFFLINE", "01");
        alrmMethodMap.put("ALARM_TYPE_DI", "2");
        alrmMethodMap.put("ALARM_TYPE_DI_ON", "2");
        DevTypeMapBindingBean videoDev = new DevTypeMapBindingBean();
        videoDev.setDevType("01");
        videoDev.setAlarmMethod("5");
        DevTypeMapBindingBean alarmInDev = new DevTypeMapBindingBean();
        alarmInDev.setDevType("02");
        alarmInDev.setAlarmMethod("2");
        dtMapBindingList.add(videoDev);
        dtMapBindingList.add(alarmInDev);
        onlineOfflineAlarmList.add("ALARM_IPC_ONLINE");
        onlineOfflineAlarmList.add("ALARM_IPC_OFFLINE");
        onlineOfflineAlarmList.add("ALARM_DVR_ONLINE");
        onlineOfflineAlarmList.add("ALARM_DVR_OFFLINE");
        onlineOfflineAlarmList.add("ALARM_DVS_ONLINE");
        onlineOfflineAlarmList.add("ALARM_DVS_OFFLINE");
        onlineOfflineAlarmList.add("ALARM_eNVR_ONLINE");
        onlineOfflineAlarmList.add("ALARM_eNVR_OFFLINE");
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private AlarmMapCache()
    {
    }

    /**
     * 获取设备类型
     * 
     * @param alarmType
     * @return deviceType
     */
    public static String getDeviceType(String alarmType)
    {
        // Expects the base type without the _ON/_OFF suffix; for example, ALARM_SHIELD gives "01",
        // while ALARM_SHIELD_ON or any unknown type gives null.
        return alrmTypeDeviceMap.get(alarmType);
    }

    /**
     * 根据告警类型查找，是否存在
     * 
     * @param msgType
     * @return Boolean
     */
    public static boolean contains(String msgType)
    {
        // Membership is checked against the level table only, so suffixed types such as
        // ALARM_SHIELD_ON return true, while a bare base type such as ALARM_TYPE_DI returns false.
        boolean isFlag = false;
        if (alrmTypeLevelMap.containsKey(msgType))
        {
            isFlag = true;
        }
        return isFlag;
    }

    /**
     * 获取告警查询方式
     * 
     * @param alarmType
     * @return alarmMethod
     */
    public static String getAlarmMethod(String alarmType)
    {
        // Only ALARM_TYPE_DI and ALARM_TYPE_DI_ON have entries, so every other type falls back to
        // "5"; a null alarmType throws NullPointerException because ConcurrentHashMap rejects null
        // keys.
        String alarmMethod = alrmMethodMap.get(alarmType);
        if (StringUtils.isEmpty(alarmMethod))
        {
            alarmMethod = "5";
        }
        return alarmMethod;
    }

    /**
     * 获取告警等级
     * 
     * @param alarmLevelValue
     * @return alarmLevel
     */
    public static String getAlarmLevel(int alarmLevelValue)
    {
        // Higher input values give lower code numbers: 1 gives "4", 30 gives "3", 65 gives "2",
        // and both 90 and any value of 0 or below keep this default "1".
        String alarmLevel = "1";
        if (alarmLevelValue == 1)
        {
            alarmLevel = "4";
        }
        else if (alarmLevelValue >= 2 && 50 >= alarmLevelValue)
        {
            alarmLevel = "3";
        }
        else if (alarmLevelValue > 50 && 80 >= alarmLevelValue)
        {
            alarmLevel = "2";
        }
        return alarmLevel;
    }
}
