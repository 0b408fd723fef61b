/*
 * Gives each SIP request kind an integer code from 1 through 11, with no gaps or repeats. It
 * covers the same eleven methods that SipConstants names as strings.
 */
package com.huawei.pcg.common.constants;

/**
 * 不同类型的SIP消息
 * 
 */
public interface SipQueueType
{
    public static final int SIP_ACK = 1;

    public static final int SIP_BYE = 2;

    public static final int SIP_CANCEL = 3;

    public static final int SIP_INFO = 4;

    public static final int SIP_INVITE = 5;

    public static final int SIP_MESSAGE = 6;

    public static final int SIP_OPTION = 7;

    public static final int SIP_REGISTER = 8;

    public static final int SIP_SUBSCRIBE = 9;

    public static final int SIP_NOTIFY = 10;

    // DO请求方法对应的SIP请求挂承载的MANSCDP消息
    public static final int SIP_DO = 11;

}
