/*
 * Registration limits: a 30-second keepalive, a keepalive failure count of 3, and a message
 * sequence maximum of 1000.
 */
package com.huawei.pcg.common.constants;

public interface RegisterConstants
{
    /** 毫秒数 */
    int MS_OF_SECOND = 1000;
    
    /** 保活时间(秒) */
    int KEEPALIVE_TIME = 30;
    
    /** 保活失败次数 */
    int KEEPALIVE_COUNT = 3;
    
    /** 消息序列最大值 */
    int MAX_MSG_SEQ = 1000;
}
