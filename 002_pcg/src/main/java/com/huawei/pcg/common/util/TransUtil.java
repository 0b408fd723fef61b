/*
 * Maps a device ID to a resource type code taken from CatalogConstants. IDs shorter than
 * GB28181_DEVICEID_LENGTH get RESOURCE_TYPE_CIVIL. Otherwise the three characters at zero-based
 * positions 10 to 12 are read as a number and checked against single values and inclusive ranges
 * in a fixed order; the first match wins, and a type that matches nothing keeps "99".
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.constants.CatalogConstants;

public final class TransUtil
{
    private TransUtil()
    {
        
    }
    
    /**
     * 通过设备ID获取资源类型<br>
     * 摄像头：00  报警传感器：01 网络硬盘录像机：02 硬盘录像机：03 语音网关：04 其他：99
     * @param deviceId  设备ID,国标定义为20位
     * @return 资源类型
     */
    public static String getResourceType(String deviceId)
    {
        String gDevTypeValue = "99";
        
        // deviceId must be non-null. Only its length is checked here, not its characters.
        if (deviceId.length() < CatalogConstants.GB28181_DEVICEID_LENGTH)
        {
            // 如果设备id小于20位，则返回95
            gDevTypeValue = CatalogConstants.RESOURCE_TYPE_CIVIL;
        }
        else
        {
            // substring(10, 13) takes three characters, and leading zeros parse normally, so "007"
            // gives 7. Non-digit characters there make parseInt throw NumberFormatException to the
            // caller.
            int subDevType = Integer.parseInt(deviceId.substring(10, 13));
            // The branches are tested top to bottom and the range checks include both ends, so a
            // value covered by two branches takes the earlier one.
            if (subDevType >= CatalogConstants.DEVICE_TYPE_MAIN_START && subDevType <= CatalogConstants.DEVICE_TYPE_MAIN_END)
            {
                // 探头设备
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_MAIN;
            }
            else if (subDevType == CatalogConstants.DEVICE_TYPE_CAMERA || subDevType == CatalogConstants.DEVICE_TYPE_NET_CAMERA)
            {
                // 报警传感器
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_CAMERA;
            }
            else if (subDevType == CatalogConstants.DEVICE_TYPE_ALARM_IN)
            {
                // 网络硬盘录像机
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_ALARM_IN;
            }
            else if (subDevType == CatalogConstants.DEVICE_TYPE_ALARM_OUT)
            {
                // 硬盘录像机
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_ALARM_OUT;
            }
            else if (subDevType == CatalogConstants.DEVICE_TYPE_BUSINESS_GROUP)
            {
                // 红外摄像头
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_BUSINESS_GROUP;
            }
            else if (subDevType == CatalogConstants.DEVICE_TYPE_VIRTUAL_ORG)
            {
                // 表计
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_VIRTUAL;
            }
            else if (subDevType >= CatalogConstants.DEVICE_TYPE_PLAT_DEV_START && subDevType <= CatalogConstants.DEVICE_TYPE_PLAT_DEV_END)
            {
                // 扩展设备
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_PLAT_DEV;
            }
            else if (subDevType == CatalogConstants.DEVICE_TYPE_AUDIO_OUT || subDevType == CatalogConstants.DEVICE_TYPE_MOBILE_TRANS)
            {
                // 语音网关
                gDevTypeValue = CatalogConstants.RESOURCE_TYPE_AUDIO_OUT;
            }
        }
        
        // "99" is returned when the ID is long enough but its type number matches none of the
        // branches.
        return gDevTypeValue;
    }
}
