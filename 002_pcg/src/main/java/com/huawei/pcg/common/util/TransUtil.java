package com.huawei.pcg.common.util;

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
        
        // A null deviceId throws NullPointerException, and IDs shorter than 20 characters get
        // "95".
        if (deviceId.length() < 20)
        {
            // 如果设备id小于20位，则返回95
            gDevTypeValue = "95";
        }
        else
        {
            // Characters 10–12 hold the type code, for example "34020000001320000001" gives "132"
            // and then "01". A non-digit there throws NumberFormatException.
            int subDevType = Integer.parseInt(deviceId.substring(10, 13));
            if (subDevType >= 111 && subDevType <= 130)
            {
                // 探头设备
                gDevTypeValue = "00";
            }
            else if (subDevType == 131 || subDevType == 132)
            {
                // 报警传感器
                gDevTypeValue = "01";
            }
            else if (subDevType == 134)
            {
                // 网络硬盘录像机
                gDevTypeValue = "02";
            }
            else if (subDevType == 135)
            {
                // 硬盘录像机
                gDevTypeValue = "03";
            }
            else if (subDevType == 215)
            {
                // 红外摄像头
                gDevTypeValue = "97";
            }
            else if (subDevType == 216)
            {
                // 表计
                gDevTypeValue = "96";
            }
            else if (subDevType >= 200 && subDevType <= 299)
            {
                // 扩展设备
                gDevTypeValue = "98";
            }
            else if (subDevType == 137 || subDevType == 138)
            {
                // 语音网关
                gDevTypeValue = "04";
            }
        }
        
        // Unmatched codes, such as 133 or 136, keep "99".
        return gDevTypeValue;
    }
}
