/*
 * Maps a device's online state between the enum names ON/OFF and the stored codes "1"/"0". Both
 * lookups rebuild a HashMap from values() on every call. Any unknown or null input falls back to
 * OFF, so an unrecognised value is never reported as online.
 */
package com.huawei.pcg.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备状态
 *
 */
public enum StatusType
{
    /**
     * ON 在线
     * OFF 离线
     */
    ON("1"), OFF("0");

    String value;

    private StatusType(String value)
    {
        this.value = value;
    }

    /**
     * 根据枚举类型的字符串名称（ON或OFF）获取对应的原始码值（0或1）
     *
     * @param name StatusType的字符串名称
     * @return 原始设备状态码值（0或1），如传入值不为ON或OFF则此处永远返回OFF的原始码值
     */
    public static String getValueByName(String name)
    {
        Map<String, StatusType> nameMap = new HashMap<String, StatusType>();
        for (StatusType s : StatusType.values())
        {
            nameMap.put(s.name(), s);
        }
        StatusType ret = OFF;
        // The match is case-sensitive, so a name such as "on" keeps the OFF default and returns
        // "0".
        if (nameMap.containsKey(name))
        {
            ret = nameMap.get(name);
        }
        return ret.getValue();
    }

    /**
     * 根据设备状态的原始码值（0或1）获取对应的枚举类型字符串名称（ON或OFF）
     *
     * @param value 传入设备的原始状态码值
     * @return 枚举类型的字符串名称，如传入的码值不为0或者1则永远返回OFF
     */
    public static String getNameByValue(String value)
    {
        Map<String, StatusType> valueMap = new HashMap<String, StatusType>();
        for (StatusType s : StatusType.values())
        {
            valueMap.put(s.getValue(), s);
        }
        String ret = OFF.name();
        // A value such as "2" or " 1" matches neither code and yields "OFF".
        if (valueMap.containsKey(value))
        {
            ret = valueMap.get(value).name();
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Parses the stored code, so ON yields 1 and OFF yields 0.
     */
    public int intVal() {
        return Integer.parseInt(value);
    }

}
