/*
 * Hands out sequence numbers for six separate message streams: device control, keep-alive, alarm,
 * live, event subscription and broadcast source. Each stream has its own static counter and its
 * own empty byte-array monitor, so callers on different streams never wait on each other. Each
 * getter first checks its counter against that stream's ceiling and resets it to 1 if reached,
 * then returns the current value and increments it. Counters are process-wide statics starting at
 * 1, so no getter ever returns 0.
 */
package com.huawei.pcg.msgtransfer.manager;

/** 
 * 消息序列号生成管理
 *  
 */
public final class MsgSeqManager
{
        
    /**
     * Private so the class cannot be instantiated; all use goes through the static getters.
     */
    private MsgSeqManager()
    {
        
    }

    /** 锁. */
    private static byte[] msgSeqLock = new byte[0];
    
    /** 锁. */
    private static byte[] msgSeqkeepAliveLock = new byte[0];
    
    /** 锁. */
    private static byte[] alarmMsgSeqLock = new byte[0];
    
    /** 锁. */
    private static byte[] liveMsgSeqLock = new byte[0];
    
    /** 锁. */
    private static byte[] eventSubMsgSeqLock = new byte[0];
    
    /** 最大seq值. */
    private static int maxSeq = 999999999;
    
    /** MsgSeq. */
    private static int msgSeq = 1;
    
    /** msgSeqkeepAlive */
    private static int msgSeqkeepAlive = 1;
    
    /** alarmMsgSeq */
    private static int alarmMsgSeq = 1;
    
    /** MAX ALARMS_MSG_SEQ */
    private static int maxAlarmMsgSeq = 65535;

    /** liveMsgSeq */
    private static int liveMsgSeq = 1;
    
    /** eventSubMsgSeq */
    private static int eventSubMsgSeq = 1;
    
    /** maxEventSubMsgSeq */
    private static int maxEventSubMsgSeq = 65535;

    /**
     * 功能描述: 生成新的MsgSeq<br>
     *  
     * @return 序列号
     */
    public static int getDevCtrlMsgSeq()
    {
        synchronized (msgSeqLock)
        {
            // The ceiling check runs before the return, so maxSeq itself is never handed out. For
            // example, a counter at 999999998 returns 999999998 and becomes 999999999, and the
            // next call resets it and returns 1.
            if (msgSeq >= maxSeq)
            {
                msgSeq = 1;
            }
            
            // Post-increment returns the value before increasing it, so the first call on a fresh
            // counter returns 1 and leaves 2 stored.
            return msgSeq++;
        }
    }
    
    /**
     * 功能描述: 生成新的MsgSeq<br>
     *  
     * @return 序列号
     */
    public static int getAlarmMsgSeq()
    {
        synchronized (alarmMsgSeqLock)
        {
            // Alarm numbers use the smaller ceiling of 65535, so they cycle through 1 to 65534.
            if (alarmMsgSeq >= maxAlarmMsgSeq)
            {
                alarmMsgSeq = 1;
            }
            
            return alarmMsgSeq++;
        }
    }
    
    
    /**
     * 功能描述: 生成新的MsgSeq<br>
     *  
     * @return 序列号
     */
    public static int getKeepAliveMsgSeq()
    {
        synchronized (msgSeqkeepAliveLock)
        {
            if (msgSeqkeepAlive >= maxSeq)
            {
                msgSeqkeepAlive = 1;
            }
            
            return msgSeqkeepAlive++;
        }
    }
    
    /**
     * 功能描述: 生成新的MsgSeq<br>
     *  
     * @return 序列号
     */
    public static int getliveMsgSeq()
    {
        synchronized (liveMsgSeqLock)
        {
            if (liveMsgSeq >= maxSeq)
            {
                liveMsgSeq = 1;
            }
            
            return liveMsgSeq++;
        }
    }
    
    /**
     * 功能描述: 生成新的事件订阅序列号<br>
     *  
     * @return 序列号
     */
    public static int getEventSubSeq()
    {
        synchronized (eventSubMsgSeqLock)
        {
            // Event subscription numbers also cycle through 1 to 65534, using their own counter
            // and lock.
            if (eventSubMsgSeq >= maxEventSubMsgSeq)
            {
                eventSubMsgSeq = 1;
            }
            return eventSubMsgSeq++;
        }
    }
    
    /** 锁. */
    private static byte[] broadcastSourceSeqLock = new byte[0];
    
    /** broadcastSourceMax. */
    private static int broadcastSourceMax = 9999999;
    
    /**
     * Read and written only while holding broadcastSourceSeqLock.
     */
    private static int broadcastSourceSeq = 1;
    
    /**
     * 功能描述: 生成新的广播源序列号<br>
     *  
     * @return 序列号
     */
    public static int getBroadcastSourceSeq()
    {
        synchronized (broadcastSourceSeqLock)
        {
            // Broadcast source numbers cycle through 1 to 9999998 before restarting at 1.
            if (broadcastSourceSeq >= broadcastSourceMax)
            {
                broadcastSourceSeq = 1;
            }
            
            return broadcastSourceSeq++;
        }
    }
}
