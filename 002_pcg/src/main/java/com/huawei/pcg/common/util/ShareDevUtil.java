package com.huawei.pcg.common.util;

public final class ShareDevUtil
{
    
    /**
     * ShareDevUtil
     */
    private ShareDevUtil()
    {
        
    }
    
    /**
     * bulidLocalDevCode
     * @param deviceId String
     * @param domianId int
     * @return String
     */
    public static String bulidLocalDevCode(String deviceId, int domianId)
    {       
        StringBuffer localDevCodeS = new StringBuffer();
        // Joins the parts as deviceId#domianId, e.g. "dev1" and 3 give "dev1#3". A null deviceId
        // appears as "null".
        return localDevCodeS.append(deviceId).append("#").append(domianId).toString();

    }
    
}
