/*
 * Turns bracketed text such as "[k1=v1,k2=v2]" into a new bean whose properties are set from the
 * pairs. stringToObject calls stringToMap, which uses getBeanString to take the text between the
 * first '[' and the last ']'. When the text contains ",deviceID=", processSpecialFields first
 * extracts five fields whose values may contain commas, using the key that always follows each one
 * as its end marker, and strips them from the text. The rest is split on commas and '=' into an
 * insertion-ordered map, whose entries are copied onto the bean through commons-beanutils.
 * Reflection failures make stringToObject return null.
 */
package com.huawei.pcg.common.util;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * String对象提取为Bean对象
 *
 */
public abstract class StringToBeanUtil {

    /**
     *
     * 将String对象转化为Map集合
     * 传入字符串构造为：[key1=value1,key2=value2 …..]
     * 构造后的字符串格式： key1=value1,key2=value2 …..
     * @param input 待处理的字符串
     * @return Map集合对象
     */
    private static Map<String, Object> stringToMap(String input) {
        // Insertion order is kept, so the extracted special fields come first and the plain pairs
        // follow. A key that appears twice keeps its last value.
        LinkedHashMap<String, Object> ret = new LinkedHashMap<String, Object>();
        String partsString = getBeanString(input);
        if (!StringUtils.isEmpty(partsString)) {
            // The marker includes the leading comma, so special handling runs only when deviceID
            // is not the first key.
            if (-1 != partsString.indexOf(",deviceID=")) {
                partsString = processSpecialFields(partsString, ret);
            }

            // 把拼凑出来的字符串折分成多个key-value对，key=value形式
            String[] parts = partsString.split(",");
            for (String part : parts) {
                // 把key和value分离出来
                String[] nv = part.split("=");
                // Only a piece with exactly one '=' and a non-empty value counts as a full pair.
                // For example, "a=" splits to ["a"] and "a=b=c" splits to three parts; both store
                // key "a" with the value "".
                if (2 == nv.length) {
                    // 参数值为<null>则不将其放入map内部
                    if (!StringUtils.equals("<null>", nv[1])) {
                        ret.put(nv[0], nv[1]);
                    }
                } else {
                    // 参数值为空时仍保留key，值为空字符串
                    ret.put(nv[0], "");
                }
            }
        }
        return ret;
    }

    /**
     *
     * 把String对象转化为Bean对象
     * 传入字符串构造为：[key1=value1,key2=value2 …..]
     * 构造后的字符串格式： key1=value1,key2=value2 …..
     * @param input String对象
     * @param clazz 目标类的类类型
     * @return 实例化后的对象
     */
    public static <T> T stringToObject(String input, Class<T> clazz) {
        try {
            Map<String, Object> map = stringToMap(input);
            // The class needs an accessible no-arg constructor. If it has none, the exception is
            // caught and null is returned.
            T ret = clazz.newInstance();
            Set<Map.Entry<String, Object>> entrys = map.entrySet();
            for (Map.Entry<String, Object> entry : entrys) {
                // copyProperty converts each string value to the property's type and silently
                // ignores names the bean has no property for.
                BeanUtils.copyProperty(ret, entry.getKey(), entry.getValue());
            }
            return ret;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    /**
     *
     *
     * 获取传入字符串中括号内部的字符串
     * @param input String对象
     * @return 括号内字符串对象
     */
    private static String getBeanString(String input) {
        // 提取出第一个[和最后一个]中间的部分
        int beginIndex = input.indexOf('[');
        int endIndex = input.lastIndexOf(']');
        // This stays null when either bracket is missing, and stringToMap then returns an empty
        // map. When both are found, the span runs to the last ']', so "Bean[a=1,b=[x]]" yields
        // "a=1,b=[x]".
        String partsString = StringUtils.substringBetween(input, "[", "]");
        boolean isExist = (-1 != beginIndex && -1 != endIndex);
        if (isExist) {
            partsString = input.substring(beginIndex + 1, endIndex);
        }

        return partsString;
    }

    /**
     * 如果有name、mainDevName等可能含分隔符的字段，则处理掉，并返回处理后的字符串
     * @param partsString   原始字符串
     * @param ret           输出Map
     * @return 去掉特殊字段后的字符串
     */
    private static String processSpecialFields(String partsString, Map<String, Object> ret) {
        // 监控前端显示的name可能出现，处于下面中间的情况，其中已知分割符为 ,mainDevCode
        // [name=0001,mainDevCode=000000000000000000000000000000,mainDevName=test,type=1,eventID=1,
        // deviceID=000000000000000000000000000000]
        String nameValue = StringUtils.substringBetween(partsString, ",name=", ",mainDevCode=");
        // substringBetween returns null when either marker is absent. processNullStrToEmpty turns
        // that into "", so "name" is put into the map with "" even when the field is missing.
        if (!StringUtils.equals("<null>", nameValue)) {
            ret.put("name", StringUtil.processNullStrToEmpty(nameValue));
        }

        // 监控前端显示的mainDevName，其中已知分割符为 ,manufacture
        // [name=test,mainDevCode=xxx,mainDevName=0001,manufacture=0,fwVersion=1.0.0,hwVersion=1.0.0]
        String mainDevNameValue = StringUtils.substringBetween(partsString, ",mainDevName=", ",manufacture=");
        // The value runs up to ",manufacture=", so commas inside mainDevName stay part of the
        // value.
        if (!StringUtils.equals("<null>", mainDevNameValue)) {
            ret.put("mainDevName", StringUtil.processNullStrToEmpty(mainDevNameValue));
        }

        // 监控前端编辑的monitorPoint的地址可能出现在中间位置，其中已知分割符为 ,parentID
        String addressValue = StringUtils.substringBetween(partsString, ",address=", ",parentID=");
        if (!StringUtils.equals("<null>", addressValue)) {
            ret.put("address", StringUtil.processNullStrToEmpty(addressValue));
        }

        // mainDeviceName字段，其中已知分割符为 ,ipcDeviceId
        String mainDeviceNameValue = StringUtils.substringBetween(partsString, ",mainDeviceName=", ",ipcDeviceId=");
        if (!StringUtils.equals("<null>", mainDeviceNameValue)) {
            ret.put("mainDeviceName", StringUtil.processNullStrToEmpty(mainDeviceNameValue));
        }

        // 监控前端编辑的monitorPoint的parentDevGroup字段，其中已知分割符为 ,transProtocol
        String parentDevGroupValue = StringUtils.substringBetween(partsString, ",parentDevGroup=", ",transProtocol=");
        if (!StringUtils.equals("<null>", parentDevGroupValue)) {
            ret.put("parentDevGroup", StringUtil.processNullStrToEmpty(parentDevGroupValue));
        }

        // Removing "name=<value>," keeps the field out of the generic comma split, which would
        // otherwise cut a value containing commas into broken pairs. When nothing was found, the
        // text removed is "name=null,".
        StringBuilder nameRemove = new StringBuilder("name=").append(nameValue).append(',');
        partsString = StringUtils.remove(partsString, nameRemove.toString());

        StringBuilder mainDevNameRemove = new StringBuilder("mainDevName=").append(mainDevNameValue).append(',');
        partsString = StringUtils.remove(partsString, mainDevNameRemove.toString());

        StringBuilder addressRemove = new StringBuilder("address=").append(addressValue).append(',');
        partsString = StringUtils.remove(partsString, addressRemove.toString());

        StringBuilder mainDeviceNameRemove = new StringBuilder("mainDeviceName=").append(mainDeviceNameValue).append(',');
        partsString = StringUtils.remove(partsString, mainDeviceNameRemove.toString());
        StringBuilder parentDevGroupRemove =
            new StringBuilder("parentDevGroup=").append(parentDevGroupValue).append(',');
        partsString = StringUtils.remove(partsString, parentDevGroupRemove.toString());

        // The returned text holds only the remaining plain key=value pairs, ready for the comma
        // split in stringToMap.
        return partsString;
    }
}
