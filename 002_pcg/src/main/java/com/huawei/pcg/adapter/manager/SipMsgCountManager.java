package com.huawei.pcg.adapter.manager;

import com.huawei.pcg.common.constants.SipMsgQueueType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sip Msg counter
 *
 */
public final class SipMsgCountManager {
    
    
    /**
     * SipMsgCountManager Instance
     */
    private static SipMsgCountManager instance = null;
    
    /**
     * MyLogger Instance
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    
    /**
     * The lock makes the limit check and the increment one step. The ConcurrentHashMap alone would
     * let two threads pass the same count.
     */
    private Lock lock = new ReentrantLock();
    
    /**
     * Counting and rejection happen only while Pcg.getOverLoadControl() returns this value.
     */
    private int overLoadControlOpen = 1;
    
    /**
     * save msg queue size
     */
    private Map<String, Integer> msgCountNumMap = new ConcurrentHashMap<String, Integer>();
    
    /**
     * private Constructor
     */
    private SipMsgCountManager() {
        // Only these three queue names start with a counter. Other names get one when first counted.
        msgCountNumMap.put(SipMsgQueueType.ALARM.getName(), 0);
        msgCountNumMap.put(SipMsgQueueType.DEFAULT.getName(), 0);
        msgCountNumMap.put(SipMsgQueueType.KEEP_ALIVE.getName(), 0);
    }
    
    /**
     * Get Instance
     * @return SipMsgCountManager
     */
    public static SipMsgCountManager getInstance() {
        synchronized (SipMsgCountManager.class) {
            if (null == instance) {
                instance = new SipMsgCountManager();
            }
            return instance;
        }
    }
    
    /**
     * Count a received message, rejecting it when the queue is over its limit
     * @throws EIVSException EIVSException
     * @param sipMsgQueueType sipMsgQueueType
     */
    public void addRevMsg(String sipMsgQueueType) throws EIVSException {
        // The unlock is in finally, so the lock is also released when the busy exception is
        // thrown.
        lock.lock();
        try {
            int overLoadQueueSize = getOverLoadQueueSize(sipMsgQueueType);
            // If overload control is off, or the limit is 0 or less, the message is neither
            // counted nor rejected.
            if (overLoadControlOpen == Pcg.getOverLoadControl() && overLoadQueueSize > 0) {
                // For example, with a limit of 100, counts 0 to 99 are accepted, and the message
                // arriving at count 100 is rejected.
                Integer count = msgCountNumMap.get(sipMsgQueueType);
                int current = (null == count) ? 0 : count;
                if (current >= overLoadQueueSize) {
                    LOGGER.writeRunErrLog("sip stack over load control", false, "over load limited",
                            new EIVSException("5017", "service busy!"));
                    throw new EIVSException("5017", "service busy!");
                }
                msgCountNumMap.put(sipMsgQueueType, current + 1);
            }
        }
        finally {
            lock.unlock();
        }
    }
    
    /**
     * Decrease the count of received messages
     * @param sipMsgQueueType sipMsgQueueType
     */
    public void removeRevMsg(String sipMsgQueueType) {
        lock.lock();
        try {
            Integer count = msgCountNumMap.get(sipMsgQueueType);
            if (null != count && count > 0) {
                msgCountNumMap.put(sipMsgQueueType, count - 1);
            }
        }
        finally {
            lock.unlock();
        }
    }
    
    /**
     * get Queue Size by sipMsgQueueType
     * @param sipMsgQueueType sipMsgQueueType
     * @return int
     */
    private int getOverLoadQueueSize(String sipMsgQueueType) {
        // Keep-alive and alarm queues have their own limits. Every other name uses the default
        // size.
        if (SipMsgQueueType.KEEP_ALIVE.getName().equals(sipMsgQueueType)) {
            return Pcg.getKeepAliveMsgQueueSize();
        }
        else if (SipMsgQueueType.ALARM.getName().equals(sipMsgQueueType)) {
            return Pcg.getAlarmMsgQueueSize();
        }
        else {
            return Pcg.getDefaultQueueSize();
        }
    }
}
