/*
 * Worker loop that drains one queue type of the manager. It blocks on take, marks itself busy with
 * the message's sip type, registers the message with SipMsgCountManager, and hands the event and
 * request to the bean's listener. If registration throws, the request gets a 400 response and a
 * QUEUE_FULL flow-control event instead. The manager's monitor polls isThreadAlive and calls
 * stopThread on workers busy too long; the loop then ends after the current message.
 */
package com.huawei.pcg.adapter.manager;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.common.constants.FlowControlEventType;
import com.huawei.pcg.common.constants.SipMsgQueueType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.model.FlowControlEvent;
import com.huawei.pcg.model.FlowControlManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.sip.SipServletRequest;

/**
 * 处理消息队列消息的线程
 * 
 * 
 */
public class SipQueueProcessor implements Runnable
{
    /**
     * log的使用
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * 关联的SipQueueManager
     */
    private SipQueueManager sipQueueManager;
    
    /**
     * 消息计数管理器
     */
    private SipMsgCountManager sipMsgCountManager = SipMsgCountManager.getInstance();
    
    /**
     * 是否繁忙
     */
    private volatile boolean busy = false;
    
    /**
     * 开始工作的时间戳
     */
    private long beginWorkTime = System.currentTimeMillis();
    
    /**
     * 当前处理的sip类型
     */
    private int currentSipType = 0;
    
    /**
     * 流转标志，当调用stopThread后，本线程结束运行
     */
    private volatile boolean runFlag = true;
    
    /**
     * 本处理队列的类型
     */
    private SipMsgQueueType sipMsgQueueType;
    
    /**
     * 本类可以处理的sip类型
     */
    private static final List<Integer> SIP_TYPES = new ArrayList<Integer>();
    
    static
    {
        // Together the entries cover every value from 1 to 11; run logs and drops any message
        // whose type falls outside that range, such as 0 or 12.
        SIP_TYPES.add(1);
        SIP_TYPES.add(2);
        SIP_TYPES.add(3);
        SIP_TYPES.add(4);
        SIP_TYPES.add(5);
        SIP_TYPES.add(7);
        SIP_TYPES.add(8);
        SIP_TYPES.add(6);
        SIP_TYPES.add(10);
        SIP_TYPES.add(9);
        SIP_TYPES.add(11);
    }
    
    /**
     * 构造函数
     * 
     * @param sipQueueManager 本消息队列处理线程的管理器
     * @param sipMsgQueueType 本消息队列的类型
     */
    public SipQueueProcessor(SipQueueManager sipQueueManager, SipMsgQueueType sipMsgQueueType)
    {
        this.sipQueueManager = sipQueueManager;
        this.sipMsgQueueType = sipMsgQueueType;
    }
    
    /**
     * 循环从队列中取出消息并处理，直到线程被停止或中断
     */
    public void run()
    {
        int sipType = 0;
        while (runFlag)
        {
            boolean added = false;
            try
            {
                // 标记空闲
                setBusy(false, 0);
                // take blocks while the queue is empty. Because busy was just set to false, the
                // worker is never reported dead during that wait.
                SipQueueBean sipQueueBean = sipQueueManager.take(sipMsgQueueType);
                SipListener listener = sipQueueBean.getListenerProcessor();
                SipEvent sipEvent = sipQueueBean.getEvent();
                SipServletRequest request = sipQueueBean.getRequest();
                sipType = sipQueueBean.getSipType();
                
                // 标记忙碌
                setBusy(true, sipType);
                
                // 增加一条需要处理的消息到消息统计中
                try
                {
                    sipMsgCountManager.addRevMsg(sipMsgQueueType.getName());
                    added = true;
                }
                catch (EIVSException e2)
                {
                    // A refused count means the message is answered with 400 and reported as
                    // QUEUE_FULL instead of reaching the listener; continue skips to the next
                    // pass.
                    SipHelper.sendBadRequestRspMsg(request, 400);
                    
                    // 产生流控事件
                    FlowControlEvent controlEvent = new FlowControlEvent();
                    controlEvent.setFlowControlEventType(FlowControlEventType.QUEUE_FULL);
                    controlEvent.setSipQueueBean(sipQueueBean);
                    FlowControlManager.getInstance().addFlowControlEvent(controlEvent, sipMsgQueueType);
                    continue;
                }
                
                // The type check comes after counting, so an unknown type still adds and later
                // removes one count, and it gets no response here.
                if (!SIP_TYPES.contains(sipType))
                {
                    LOGGER.error("SipQueueProcessor", "run()", "unhandled sip message.");
                    continue;
                }
                
                // The listener runs on this worker's thread. A handler that runs longer than 30
                // seconds keeps busy true and can make isThreadAlive report this worker as not
                // alive.
                listener.messageProcess(sipEvent, request);
            }
            catch (InterruptedException e)
            {
                LOGGER.error("SipQueueProcessor", "run()", "thread is interrupted.", e);
                // An interrupt ends the loop for good; the finally block still runs and decrements
                // the count if one was added.
                break;
            }
            catch (RuntimeException e)
            {
                // Any other runtime failure is logged, and the loop moves on to the next message.
                LOGGER.error("SipQueueProcessor", "run()", "SipProcessor Error", e);
            }
            finally
            {
                // This runs on every path, but removes a message only when addRevMsg succeeded in
                // this pass. So one removal follows each successful addition.
                if (added)
                {
                    sipMsgCountManager.removeRevMsg(sipMsgQueueType.getName());
                }
            }
            
        }
    }
    
    /**
     * 停止本线程
     * 
     */
    public void stopThread()
    {
        // Only clears the flag. A worker blocked in take still takes and fully processes one more
        // message before the loop check stops it.
        runFlag = false;
    }
    
    /**
     * 给本线程打上忙碌的标志
     * 
     */
    private void setBusy(boolean isBusy, int sipType)
    {
        // Called at both edges of each message, so beginWorkTime marks the start of either the
        // current idle wait or the current message.
        beginWorkTime = System.currentTimeMillis();
        currentSipType = sipType;
        busy = isBusy;
    }
    
    /**
     * 检查线程是否可提供服务
     * 
     * @return true - 可以提供
     */
    public boolean isThreadAlive()
    {
        // Example: a worker busy on sip type 3 since time 0 is reported not alive from 30001 ms
        // on, while one busy on type 6 is never reported, however long it runs.
        boolean isAlive = true;
        
        // 忙碌过久，停止该线程
        if (busy && System.currentTimeMillis() - beginWorkTime > 30 * 1000)
        {
            // 仅类型编号不大于5的消息判定为不可服务，其余消息继续处理
            if (currentSipType <= 5)
            {
                isAlive = false;
            }
        }
        
        return isAlive;
    }
    
    /**
     * 获取处理消息类型
     * 
     * @return the sipMsgQueueType
     */
    public SipMsgQueueType getSipMsgQueueType()
    {
        // Read by the monitor so a replacement worker is created for the same queue type.
        return sipMsgQueueType;
    }
    
}
