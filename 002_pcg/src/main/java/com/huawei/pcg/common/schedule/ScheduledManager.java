/*
 * Runs delayed and fixed-rate TimerTask jobs for modules on one shared single-thread scheduler,
 * and hands out a shared cached thread pool for other work. Each job is filed under a key made by
 * joining the module name and the message sequence. The key goes into both a task map and a future
 * map, so cancelTimerTask can later stop the job with the same pair. Callers must get the
 * singleton through getInstance; both maps and both executors live as long as that instance.
 */
package com.huawei.pcg.common.schedule;

import com.huawei.pcg.common.logger.MyLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 模块定时器管理类
 * 
 */
public final class ScheduledManager
{
    /**
     * 日志
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Created lazily by getInstance under the class lock; stays null until the first call.
     */
    static private ScheduledManager instance = null;
    private  ScheduledExecutorService scheduExec;
    private ExecutorService cachedExec;
    
    private  Map<Object, TimerTask> taskMap;
    
    private   Map<Object, ScheduledFuture<?>> scheduleMap;
    
    private ScheduledManager()
    {
        // With only one scheduler thread, due jobs run one after another, so a long run delays
        // every other job.
        scheduExec = Executors.newScheduledThreadPool(1);
        cachedExec = Executors.newCachedThreadPool();
        taskMap = new HashMap<Object, TimerTask>();
        scheduleMap = new HashMap<Object, ScheduledFuture<?>>();
    }
    
    public static ScheduledManager getInstance()
    {
        synchronized (ScheduledManager.class)
        {
            if (null == instance)
            {
               instance = new ScheduledManager();
            }
            return instance;
        }
        
    }

    /**
     * 获取线程池实例
     * @return 线程池实例
     */
    public ExecutorService getCachedExecInstance()
    {
        return cachedExec;
    }
    
    /**
     * 延迟任务接口
     * @param task 定时任务
     * @param delay 延迟时间
     * @param msgSeq 键值
     * @param moduleName 模块名称
     */
    public void schedule(TimerTask task, long delay, int msgSeq, String moduleName)
    {
        // The key is the module name followed by the sequence: module "ALARM" and sequence 7 give
        // "ALARM7". A null module name becomes the text "null". The int sequence here and the
        // String sequence in the periodic overload give the same key for 7 and "7".
        String key = "" + moduleName + msgSeq;
        // A new job under an existing key replaces both map entries, but the earlier job stays
        // scheduled.
        taskMap.put(key, task);
        ScheduledFuture<?>  future = scheduExec.schedule(task, delay, TimeUnit.MILLISECONDS);
        scheduleMap.put(key,future);
    }

    /**
     * 周期定时任务接口
     * @param task 定时器任务
     * @param delay 延迟时间
     * @param period 周期时间
     * @param msgSeq 键值
     * @param moduleName 模块名称
     */
    public void schedule(TimerTask task, long delay, long period, String msgSeq, String moduleName)
    {
        String key = "" + moduleName + msgSeq;
        taskMap.put(key, task);
        ScheduledFuture<?> future = scheduExec.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS);
        scheduleMap.put(key,future);
    }
    
    /**
     * 取消所有会话编号指定的定时任务
     * @param msgSeq 会话编号
     */
    public void cancelTimerTask(int msgSeq, String moduleName)
    {
        String key = "" + moduleName + msgSeq;
        // Entries are removed only here, so a finished one-shot job still counts in
        // isHaveTimerTask until it is cancelled.
        TimerTask task = taskMap.remove(key);
        if (null != task)
        {
            LOGGER.info("cancelTimerTask", "key[" + key + "] timetask is cancel.");
            task.cancel();
        }
        
        ScheduledFuture<?> future = scheduleMap.remove(key);
        if (null != future)
        {
            // The executor is stopped through the future; true also interrupts a run already in
            // progress.
            future.cancel(true);
        }
    }
    
    public boolean  isHaveTimerTask(String msgSeq, String moduleName){
    	return this.taskMap.containsKey(""+moduleName+msgSeq);
    }
}
