/*
 * Routes incoming SIP queue beans into one of three unbounded blocking queues: keep-alive, alarm
 * and default. Each queue is drained by its own fixed thread pool of SipQueueProcessor workers,
 * and those workers call take. offer classifies a bean by its sip type and body content, and
 * refuses it with a QUEUE_FULL flow-control event when the chosen queue is already past its
 * configured size. The lazily built singleton creates the queues, pools and workers, then starts a
 * SipQueueMonitor that periodically calls checkTimeOutQueueMsg and checkSipThreadStatus. Those two
 * methods drop messages older than their queue's timeout and replace workers that report
 * themselves not alive, tracking each worker in a per-type map keyed by a sequence number.
 */
package com.huawei.pcg.adapter.manager;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.common.constants.FlowControlEventType;
import com.huawei.pcg.common.constants.SipMsgQueueType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.model.FlowControlEvent;
import com.huawei.pcg.model.FlowControlManager;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * SIP消息队列管理器，
 * 负责SIP消息队列的建立，SIP消息的放入取出管理，SIP消息的超时和过载监控，以及处理线程的监控。
 * 
 * 
 */
public final class SipQueueManager
{
    /**
     * 对keepAlive类型消息队列的处理线程的数量
     */
    private static final int KEEPALIVE_QUEUE_PROCESSOR_NUM =
            Pcg.getKeepAliveMsgQueueProcessorNum();
    
    /**
     * 对Alarm类型的消息队列线程处理数量
     */
    private static final int ALARM_QUEUE_PROCESSOR_NUM =
            Pcg.getAlarmMsgQueueProcessorNum();
    
    /**
     * 对默认或其他类型的消息队列线程处理数量
     */
    private static final int DEFAULT_QUEUE_PROCESSOR_NUM =
            Pcg.getDefaultQueueProcessorNum();
    
    /**
     * keepAlive类消息队列的超时时长，单位：毫秒
     */
    private static final int KEEPALIVE_QUEUE_TIMEOUT =
            Pcg.getKeepAliveMsgQueueTimeout();
    
    /**
     * Alarm类消息队列的超时时长，单位：毫秒
     */
    private static final int ALARM_QUEUE_TIMEOUT =
            Pcg.getAlarmMsgQueueTimeout();
    
    /**
     * Default 类消息队列的超时时长，单位：毫秒
     */
    private static final int DEFAULT_QUEUE_TIMEOUT =
            Pcg.getDefaultQueueTimeout();
    
    /**
     * KeepAlive类型消息队列的最大消息数
     */
    private static final int KEEPALIVE_QUEUE_SIZE =
            Pcg.getKeepAliveMsgQueueSize();
    
    /**
     * Alarm类型的消息队列的最大消息数
     */
    private static final int ALARM_QUEUE_SIZE = Pcg.getAlarmMsgQueueSize();
    
    /**
     * 默认（其他） 类型的消息队列的最大消息数
     */
    private static final int DEFAULT_QUEUE_SIZE = Pcg.getDefaultQueueSize();
    
    /**
     * 本类的日志的记录器
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 对象的实例
     */
    private static volatile SipQueueManager instance = null;
    
    /**
     * 默认的队列
     */
    private BlockingQueue<SipQueueBean> sipQueue = null;
    
    /**
     * 存放alarm类型的sip消息队列
     */
    private BlockingQueue<SipQueueBean> alarmMsgQueue = null;
    
    /**
     * 对keepAlive的sip消息队列
     */
    private BlockingQueue<SipQueueBean> keepAliveMsgQueue = null;
    
    /**
     * 处理默认或其他sip消息的线程池
     */
    private Executor sipThreadPool = null;
    
    /**
     * 启动处理alarm的线程池
     */
    private Executor alarmThreadPool = null;
    
    /**
     * keepAlive类型的线程池
     */
    private Executor keepAliveThreadPool = null;
    
    /**
     * rev msg count
     */
    private AtomicInteger messageNum = new AtomicInteger(0);
    
    /**
     * map of sip thread
     */
    private Map<Integer, SipQueueProcessor> sipThreadMap = new ConcurrentHashMap<Integer, SipQueueProcessor>();
    
    /**
     * map of alarm thread
     */
    private Map<Integer, SipQueueProcessor> alarmThreadMap = new ConcurrentHashMap<Integer, SipQueueProcessor>();
    
    /**
     * map of keepalive thread
     */
    private Map<Integer, SipQueueProcessor> keepAliveThreadMap = new ConcurrentHashMap<Integer, SipQueueProcessor>();
    
    /**
     * sip线程序列，用于对sip线程的标识
     */
    private int sipThreadSeq = DEFAULT_QUEUE_PROCESSOR_NUM;
    
    /**
     * 根据不同的告警消息队列线程数来对线程进行标识的序号
     */
    private int alarmThreadSeq = ALARM_QUEUE_PROCESSOR_NUM;
    
    /**
     * 根据不同的keepAlive消息队列线程数来对线程进行标识的标示序号
     */
    private int keepAliveThreadSeq = KEEPALIVE_QUEUE_PROCESSOR_NUM;
    
    /**
     * 不能显式地去构建该类的实例
     */
    private SipQueueManager()
    {
        // The queues are created without a capacity, so the queue itself never blocks or rejects
        // an insert; the configured size limits are applied only by the overload check in offer,
        // before inserting.
        sipQueue = new LinkedBlockingQueue<SipQueueBean>();
        alarmMsgQueue = new LinkedBlockingQueue<SipQueueBean>();
        keepAliveMsgQueue = new LinkedBlockingQueue<SipQueueBean>();
        // The pools must exist before createSipThread runs below. Each pool is sized to the number
        // of workers created for it, so every initial worker gets a thread at once. A configured
        // count of zero or less makes newFixedThreadPool throw IllegalArgumentException, and
        // construction fails.
        sipThreadPool = Executors.newFixedThreadPool(DEFAULT_QUEUE_PROCESSOR_NUM);
        alarmThreadPool = Executors.newFixedThreadPool(ALARM_QUEUE_PROCESSOR_NUM);
        keepAliveThreadPool = Executors.newFixedThreadPool(KEEPALIVE_QUEUE_PROCESSOR_NUM);
        
        /** 创建DEFAULT队列的处理线程 **/
        for (int i = 1; i <= DEFAULT_QUEUE_PROCESSOR_NUM; i++)
        {
            // Initial sequence numbers run from 1 up to the processor count, which is why the
            // matching seq field starts at that count. With 4 default workers, for example, they
            // get seq 1 to 4 and the first replacement gets seq 5.
            createSipThread(i, SipMsgQueueType.DEFAULT);
        }
        
        /** 创建启动Alarm线程 **/
        for (int i = 1; i <= ALARM_QUEUE_PROCESSOR_NUM; i++)
        {
            createSipThread(i, SipMsgQueueType.ALARM);
        }
        
        /** 创建Keep ALive的线程 **/
        for (int i = 1; i <= KEEPALIVE_QUEUE_PROCESSOR_NUM; i++)
        {
            createSipThread(i, SipMsgQueueType.KEEP_ALIVE);
        }
        
        // 对SIP消息队列进行监控
        new SipQueueMonitor(this);
    }
    
    /**
     * 获得SipQueueManager的实例
     * 
     * @return SipQueueManager的实例
     */
    public static SipQueueManager getInstance()
    {
        // Double-checked locking: the volatile field lets the unsynchronized first read see only a
        // fully built manager, and the second check inside the lock stops two racing callers from
        // each building queues, pools and a monitor.
        if (null == instance)
        {
            synchronized (SipQueueManager.class)
            {
                if (null == instance)
                {
                    instance = new SipQueueManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 
     * 添加消息到指定的消息队列中
     * 
     * @param sipQueueBean 消息
     * @return true - 成功放入， false - 没有放入
     * @throws InterruptedException 等待异常
     */
    public boolean offer(SipQueueBean sipQueueBean) throws InterruptedException
    {
        // A null bean is refused without counting it and without raising a flow-control event.
        if (null == sipQueueBean)
        {
            return false;
        }
        
        // Starts from the default queue; the branches below override target queue, queue type and
        // size limit together, so the three always refer to the same queue.
        BlockingQueue<SipQueueBean> targetQueue = sipQueue;
        SipMsgQueueType sipMsgQueueType = SipMsgQueueType.DEFAULT;
        int overLoadQueueSize = DEFAULT_QUEUE_SIZE;
        
        // Sip types 8 and 7 go to the keep-alive queue whatever their content; type 6 goes there
        // only when its body carries the Keepalive CmdType element.
        boolean isRegOrKeepAliveMsg =
                8 == sipQueueBean.getSipType()
                        || 7 == sipQueueBean.getSipType() || isKeepAliveSipMsg(sipQueueBean);
        
        // KEEP_ALIVE优先
        if (isRegOrKeepAliveMsg)
        {
            // This branch is tested before the alarm branch, so a type-6 message with the
            // Keepalive CmdType never reaches isAlarmSipMsg.
            targetQueue = keepAliveMsgQueue;
            sipMsgQueueType = SipMsgQueueType.KEEP_ALIVE;
            overLoadQueueSize = KEEPALIVE_QUEUE_SIZE;
            
        } // 普通alarm消息
        else if (isAlarmSipMsg(sipQueueBean))
        {
            // Alarm routing needs sip type 6 or 10 plus an alarm CmdType in the body; every other
            // message stays on the default queue.
            targetQueue = alarmMsgQueue;
            sipMsgQueueType = SipMsgQueueType.ALARM;
            overLoadQueueSize = ALARM_QUEUE_SIZE;
        }
        
        // 过载流控
        if (overLoadQueueSize < targetQueue.size())
        {
            // The test is strictly greater-than, so a queue can reach one more than its configured
            // size: with a limit of 100, an offer at size 100 is accepted (making 101) and the
            // next one, at 101, is refused. A refused bean is handed to FlowControlManager under
            // the type of the queue it would have joined, and offer returns false.
            FlowControlEvent controlEvent = new FlowControlEvent();
            controlEvent.setFlowControlEventType(FlowControlEventType.QUEUE_FULL);
            controlEvent.setSipQueueBean(sipQueueBean);
            FlowControlManager.getInstance().addFlowControlEvent(controlEvent, sipMsgQueueType);
            return false;
        }
        
        // 计数统计
        messageNum.incrementAndGet();
        // messageNum counts every bean that passed the overload check, before the insert. On a
        // queue with no capacity bound, offer returns true unless the queue already holds
        // Integer.MAX_VALUE elements.
        return targetQueue.offer(sipQueueBean);
    }
    
    /**
     * 从队列中获取消息，如果队列为空，则等待有消息的到来再返回，否则一直等待
     * 
     * @param sipMsgQueueType 消息队列类型
     * @return 获取的sip消息
     * @throws InterruptedException 异常
     */
    public SipQueueBean take(SipMsgQueueType sipMsgQueueType) throws InterruptedException
    {
        // Blocks until a bean is available on the queue for the given type; DEFAULT and any other
        // constant fall through to sipQueue. A null type makes the switch throw
        // NullPointerException.
        switch (sipMsgQueueType)
        {
            case ALARM:
                return alarmMsgQueue.take();
            case KEEP_ALIVE:
                return keepAliveMsgQueue.take();
            default:
                return sipQueue.take();
        }
    }
    
    /**
     * 在指定的消息队列上启动处理线程
     * 
     * @param seq 最标识序号
     * @param queueType 队列的类型
     */
    private void createSipThread(int seq, SipMsgQueueType queueType)
    {
        // Submitting the worker to the pool starts its run loop. The map entry is what
        // checkSipThreadStatus later inspects, and a seq that is already present would be
        // overwritten.
        SipQueueProcessor sipThread = new SipQueueProcessor(this, queueType);
        
        // 构建指定的消息处理线程
        switch (queueType)
        {
            case ALARM:
                alarmThreadPool.execute(sipThread);
                alarmThreadMap.put(seq, sipThread);
                break;
            case KEEP_ALIVE:
                keepAliveThreadPool.execute(sipThread);
                keepAliveThreadMap.put(seq, sipThread);
                break;
            default:
                sipThreadPool.execute(sipThread);
                sipThreadMap.put(seq, sipThread);
                break;
        }
    }
    
    public static void start()
    {
        // Only forces construction, which starts all workers and the monitor; later calls return
        // the existing instance and start nothing more.
        getInstance();
    }
    
    /**
     * 获取默认消息队列的大小
     * 
     * @return 队列的大小
     */
    public int size()
    {
        // Reports only the default queue, not the alarm or keep-alive queues.
        return sipQueue.size();
    }
    
    /**
     * 获取接受的SIP消息数量
     * 
     * @return 获取的sip消息数量
     */
    public int receiveNum()
    {
        // Cumulative count since construction of beans accepted past the overload check in offer;
        // nothing in this class decrements it.
        return messageNum.get();
    }
    
    /**
     * 
     * 对三种消息队列中的消息超时进行清理
     * 
     * @throws InterruptedException 等待超时
     * 
     */
    public void checkTimeOutQueueMsg() throws InterruptedException
    {
        LOGGER.info("checkTimeOutQueueMsg", "check timeout sip message for keepAliveMsgQueue.");
        // Queues are scanned in keep-alive, alarm, default order, each against its own timeout in
        // milliseconds.
        checkTimeoutMsgForEachQueue(keepAliveMsgQueue, KEEPALIVE_QUEUE_TIMEOUT, SipMsgQueueType.KEEP_ALIVE);
        
        LOGGER.info("checkTimeOutQueueMsg", "check timeout sip message for alarmMsgQueue.");
        checkTimeoutMsgForEachQueue(alarmMsgQueue, ALARM_QUEUE_TIMEOUT, SipMsgQueueType.ALARM);
        
        LOGGER.info("checkTimeOutQueueMsg", "check timeout sip message for default sipQueue.");
        checkTimeoutMsgForEachQueue(sipQueue, DEFAULT_QUEUE_TIMEOUT, SipMsgQueueType.DEFAULT);
    }
    
    /**
     * 检查队列内消息超时情况，若超时则移除
     * 
     * @param sipMsgQueue 消息队列
     * @param queueTimeout 队列内消息最大等待时间
     * @param sipMsgQueueType 队列类型
     * @throws InterruptedException 异常
     */
    private void checkTimeoutMsgForEachQueue(BlockingQueue<SipQueueBean> sipMsgQueue, int queueTimeout,
            SipMsgQueueType sipMsgQueueType) throws InterruptedException
    {
        Iterator<SipQueueBean> iterator = sipMsgQueue.iterator();
        while (iterator.hasNext())
        {
            // Example: with a 5000 ms timeout, a bean with offer time 10000 survives a scan at
            // 15000 (elapsed 5000 is not greater) and is removed by a scan at 15001.
            SipQueueBean sipQueueBean = iterator.next();
            // A message is removed once it has waited longer than the queue's timeout since its
            // offer time. Once removed, it is reported to FlowControlManager as OVERTIME. The iterator is
            // weakly consistent, so processors may take entries during this scan.
            if (null != sipQueueBean && (System.currentTimeMillis() - sipQueueBean.getOfferTime() > queueTimeout)
                    && sipMsgQueue.remove(sipQueueBean))
            {
                // The remove call must return true before anything is logged or reported. A bean
                // that a worker takes between next() and remove is therefore skipped, and each
                // expired bean is reported at most once.
                LOGGER.info("checkTimeoutMsgForEachQueue", "remove queue message. sipBean:" + sipQueueBean.toString());
                FlowControlEvent controlEvent = new FlowControlEvent();
                controlEvent.setSipQueueBean(sipQueueBean);
                controlEvent.setFlowControlEventType(FlowControlEventType.OVERTIME);
                FlowControlManager.getInstance().addFlowControlEvent(controlEvent, sipMsgQueueType);
            }
        }
    }
    
    /**
     * 检查线程状态，使不可服务线程下线，并将其移出执行队列
     * 
     */
    public void checkSipThreadStatus()
    {
        // 检查三种类型的线程
        checkThreadStatusForEachQueue(keepAliveThreadMap);
        checkThreadStatusForEachQueue(alarmThreadMap);
        checkThreadStatusForEachQueue(sipThreadMap);
    }
    
    /**
     * 检查每个消息队列中的线程情况
     * 
     * @param threadMap 序号与处理线程的映射
     */
    private void checkThreadStatusForEachQueue(Map<Integer, SipQueueProcessor> threadMap)
    {
        // Applied to each per-type map in turn, so a dead worker is replaced only with another
        // worker of its own queue type.
        LOGGER.info("checkThreadStatusForEachQueue", "sip thread seq list:" + threadMap.keySet());
        Iterator<Map.Entry<Integer, SipQueueProcessor>> iterator = threadMap.entrySet().iterator();
        // Dead workers are collected first and replaced after the loop. This keeps
        // createSipThread's put into this same map from running while the map is being iterated.
        List<SipQueueProcessor> deadThreadList = new LinkedList<SipQueueProcessor>();
        while (iterator.hasNext())
        {
            Map.Entry<Integer, SipQueueProcessor> entry = iterator.next();
            SipQueueProcessor sipQueueProcessor = entry.getValue();
            
            // 线程不可服务，则结束该线程
            if (!sipQueueProcessor.isThreadAlive())
            {
                // stopThread only clears the worker's run flag; the worker finishes the message it
                // holds and then leaves its loop. Removing through the iterator drops the map
                // entry so the worker is not checked again.
                sipQueueProcessor.stopThread();
                iterator.remove();
                deadThreadList.add(sipQueueProcessor);
                LOGGER.info("checkSipThreadStatus", "thread is dead, stop it. seq:" + entry.getKey());
            }
        }
        
        for (SipQueueProcessor deadThread : deadThreadList)
        {
            SipMsgQueueType queueType = deadThread.getSipMsgQueueType();
            int targetSeq = 0;
            switch (queueType)
            {
                case ALARM:
                    // Replacement seq numbers keep climbing per type and are never reused. For
                    // example, with 2 alarm workers, replacing seq 1 creates seq 3, and the map
                    // then holds 2 and 3.
                    alarmThreadSeq++;
                    targetSeq = alarmThreadSeq;
                    break;
                case KEEP_ALIVE:
                    keepAliveThreadSeq++;
                    targetSeq = keepAliveThreadSeq;
                    break;
                default:
                    sipThreadSeq++;
                    targetSeq = sipThreadSeq;
                    break;
            }
            // The replacement takes the queue type of the worker it replaces, so each map keeps
            // the same number of entries after a round of replacements.
            createSipThread(targetSeq, queueType);
            LOGGER.info("checkThreadStatusForEachQueue", "create a new sip thread for sipQueue[" + queueType.getName()
                    + "]. seq:" + targetSeq);
        }
    }
    
    /**
     * 判断sip消息是否属于alarm消息
     * 
     * @param sipQueueBean sip消息
     * @return true - 是告警消息
     */
    private boolean isAlarmSipMsg(SipQueueBean sipQueueBean)
    {
        // Only sip types 6 and 10 can be alarms. The body test is a plain substring match on the
        // alarm CmdType opening, not an XML parse; a null event gives false.
        if (6 != sipQueueBean.getSipType()
                && 10 != sipQueueBean.getSipType())
        {
            return false;
        }
        SipEvent sipEvent = sipQueueBean.getEvent();
        return null != sipEvent && sipEvent.getContent().contains("<CmdType>Alarm<");
    }
    
    /**
     * 判断sip消息是否是keepalive消息
     * 
     * @param sipQueueBean sip消息
     * @return true - keepalive消息
     */
    private boolean isKeepAliveSipMsg(SipQueueBean sipQueueBean)
    {
        // Requires sip type 6 and the exact Keepalive CmdType element somewhere in the body text;
        // a null event or any other type gives false.
        if (6 == sipQueueBean.getSipType())
        {
            SipEvent sipEvent = sipQueueBean.getEvent();
            return null != sipEvent && sipEvent.getContent().contains("<CmdType>Keepalive</CmdType>");
        }
        return false;
    }
    
}
