/*
 * Maps audio codecs to an external integer code and an internal one, with lookups by code and by
 * name.
 */
package com.huawei.pcg.common.constants;

/**
 * 音频信道类型
 */
public enum AudioType
{
    /**
     * The external value comes first and the internal second: PCMA is 8 outside and 1 inside. G723
     * and G729 both map to internal 3.
     */
    PCMU(0,2), G723(4,3), PCMA(8,1), G729(9,3);    
    private AudioType(int newValue,int internalValue) {  
        value = newValue;  
        this.internalValue = internalValue;
    }
    
    /**
     * An unknown code such as 3 throws IllegalArgumentException instead of returning null.
     */
    public static AudioType valueOf(int value) {    //    手写的从int到enum的转换函数  
        for (final AudioType element : AudioType.values()) {  
            if (element.getValue() == value) {  
                return element;  
            }  
        }  
        throw new IllegalArgumentException("no value " + value);  
    }
    
    public static AudioType getValueByName(String audioFormat)
    {
        for (final AudioType element : AudioType.values())
        {
            // Exact, case-sensitive name match. "pcma", null or any unknown name falls through to
            // PCMA.
            if (element.name().equals(audioFormat))
            {
                return element;
            }
        }

        //如音频格式没有对应的，给默认的PCMA格式
        return PCMA;
    }

    public int getValue() {  
        return value;  
    }
    
    public int getInternalValue() {  
        return internalValue;  
    }
    
    int value = 0;
    
    int internalValue = 0;
}
