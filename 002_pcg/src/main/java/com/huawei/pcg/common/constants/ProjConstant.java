/*
 * Holds project-wide values: charset names, configuration file names, a milliseconds-per-second
 * factor and a default PCG configuration entry as JSON text.
 */
package com.huawei.pcg.common.constants;

public class ProjConstant
{
    public static final String CHARSET_UTF8 = "UTF-8";

    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";

    /**
     * 环境变量配置文件
     */
    public static final String FILE_PATH_ENV = "env.properties";

    /**
     * PCG配置文件
     */
    public static final String FILE_PATH_PCG = "pcg.properties";

    public static final int MS_OF_SECOND = 1000;
    
    /**
     * This is a single JSON object, not an array, and configValue holds the string "true" rather
     * than a boolean.
     */
    public static final String PCG_CONF_DEFUALT = "{\"moduleType\":\"PCG\",\"configType\":\"SYS_PROPERTY\",\"configName\":\"StrongPassword\",\"configDesciption\":\"SYS_PROPERTY_Password_Switch\",\"configValue\":\"true\",\"configLimit\": \"Value_Is_True_False\",\"configRemark\":\" --\"}";
}
