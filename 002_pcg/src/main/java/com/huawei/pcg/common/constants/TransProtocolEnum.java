package com.huawei.pcg.common.constants;

/**
 * Enum of media streaming protocol
 * 
 */
public enum TransProtocolEnum
{
    TRANS_PROTOCOL_RTP_UDP(1, "RTP/AVP"), TRANS_PROTOCOL_TCP_PASSIVE(2, "TCP/RTP/AVP"),

    /**
     * TCP_PASSIVE and TCP_ACTIVE share the same SIP text, so that text alone cannot tell them
     * apart.
     */
    TRANS_PROTOCOL_UDP(3, "AVP"), TRANS_PROTOCOL_TCP_ACTIVE(4, "TCP/RTP/AVP");

    /**
     * Int value
     */
    int value;

    /**
     * Name of protocol
     */
    String sipValue;

    private TransProtocolEnum(int value, String sipValue)
    {
        this.value = value;
        this.sipValue = sipValue;
    }

    /**
     * Get sip value according to int value
     * 
     * @param value int value
     * @return Sip value
     */
    public static String getSipValue(int value)
    {
        for (TransProtocolEnum transProtocolEnum : TransProtocolEnum.values())
        {
            if (transProtocolEnum.value == value)
            {
                return transProtocolEnum.getSipValue();
            }
        }
        // An unknown value falls back to the same text as value 1.
        return "RTP/AVP";
    }

    /**
     * @return Int value of protocol
     */
    public int getValue()
    {
        return value;
    }

    /**
     * @return Sip value of protocol
     */
    public String getSipValue()
    {
        return sipValue;
    }
}
