/*
 * Pairs each resolution name, such as 4CIF, with its width*height string, such as 704*576, and
 * looks a name up from that string by scanning the constants in declaration order.
 */
package com.huawei.pcg.common.constants;

/**
 * 分辨率名称和码值对照表
 * 
 */
public enum ResulotionType
{
    // 其中2CIF代表704*288，4CIF代表704*576
    QCIF("QCIF","176*144"),CIF("CIF","352*288"),CIF2("2CIF","704*288"),CIF4("4CIF","704*576")
    ,DCIF("DCIF","528*384"),D1("D1","720*576"),CIF16("16CIF","1408*1152"),P1080("1080", "1920*1080");
    
    String resultionValue;
    String internalValue;
    
    private ResulotionType(String value, String internalValue)
    {
        this.resultionValue = value;
        this.internalValue = internalValue;
    }
    
    /**
     * 根据分辨率 的内部英文文本获取对应的英文码值
     *
     * @param internalvalue e.g. 704*576
     * @return e.g. 4CIF
     */
    public static String getNameByinternalvalue(String internalvalue)
    {
        ResulotionType[] types = ResulotionType.values();
        String name = null;
        for(int i=0; i<types.length; i++)
        {
            // A null or unmatched argument never throws and leaves the result null, while
            // "704*576" stops at CIF4 and returns "4CIF".
            if(types[i].internalValue.equals(internalvalue))
            {
                name = types[i].resultionValue;
                break;
            }

        }
        return name;
    }

}
