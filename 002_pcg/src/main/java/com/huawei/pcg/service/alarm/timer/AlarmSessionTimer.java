/*
 * A scheduled task bound to one alarm message sequence number. When it fires, it drops that
 * sequence's session from AlarmSessionManager and cancels its scheduled entry under the "ALARM"
 * category.
 */
package com.huawei.pcg.service.alarm.timer;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.service.alarm.manager.AlarmSessionManager;

import java.util.TimerTask;

/**
 * 定时查询告警，到时删除告警会话的定时器类
 */
public class AlarmSessionTimer extends TimerTask
{
	private static final MyLogger LOGGER = MyLogger.getLogger();

    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    /** 定时任务ID */
    private int msgSeq;

    public AlarmSessionTimer(int msgSeq)
    {
        this.msgSeq = msgSeq;
    }

    @Override
    public void run()
    {
        LOGGER.info("AlarmSessionTimer", "start alarm session timer task, timertask ID is " + msgSeq);
        // If the session is already gone, nothing is removed or cancelled.
        if (AlarmSessionManager.contains(msgSeq))
        {
            AlarmSessionManager.removeAlarmSessionBean(msgSeq);
            scheduleManager.cancelTimerTask(msgSeq, "ALARM");
        }
    }

}
