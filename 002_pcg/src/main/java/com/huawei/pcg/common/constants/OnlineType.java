package com.huawei.pcg.common.constants;

public enum OnlineType
{
    /**
     * ONLINE 在线
     */
    ONLINE("1"),
    
    /**
     * OFFLINE 不在线
     */
    OFFLINE("0");
    
    String onlineValue;
    
    OnlineType(String value)
    {
        this.onlineValue = value;
    }
    
    /**
     * 通过名字获取枚举值
     * 
     * @param name String
     * @return 在线状态值
     */
    public static String getOnlineValueByName(final String name)
    {
        // valueOf matches the constant name exactly, so an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return valueOf(name).getOnlineValue();
    }
    
    /**
     * @return 在线状态值
     */
    public String getOnlineValue()
    {
        return this.onlineValue;
    }
}
