package com.huawei.pcg.common.constants;

/**
 * Result type
 * 
 */
public enum ResultType
{
    /**
     * success or failure
     */
    OK("0"), ERROR("1");

    /**
     * This is the text code: "0" for OK and "1" for ERROR.
     */
    String resultValue;

    private ResultType(String value)
    {
        this.resultValue = value;
    }

}
