/*
 * Timer task for one guard command, identified by its SIP message sequence number. When it fires
 * it looks up the control record stored for that sequence. If one is still present, it sends NSS a
 * reply built from the stored command and response type, drops the record, and cancels the "GUARD"
 * timer registered under the same sequence. If no record is found, the run only logs.
 */
package com.huawei.pcg.service.guard.timer;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.DeviceControlManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.msgtransfer.model.commonbean.DeviceControlInfoBean;

import java.util.TimerTask;

/**
 * <p>Guard命令应答任务</p>
 *
 */
public class GuardCmdTimoutTimer extends TimerTask
{
    /**
     * LOGGER
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * rest接口的超时实体维护<br>
     */
    private ScheduledManager scheduleManager;

    /**
     * sipMsgSeq<br>
     */
    private int sipMsgSeq;

    /**
     * 记录发往Guard控制信息的Manager
     */
    private DeviceControlManager deviceControlManager;

    /**
     * <p>constructor</p>
     * @param sipMsgSeq int
     */
    public GuardCmdTimoutTimer(final int sipMsgSeq)
    {
        // Both managers are singletons, fetched once here, so the task and whoever registered the
        // control record work on the same shared map and scheduler.
        this.scheduleManager = ScheduledManager.getInstance();
        this.sipMsgSeq = sipMsgSeq;
        this.deviceControlManager = DeviceControlManager.getInstance();
    }

    /**
     * <p>超时后向NSS应答并清理控制信息</p>
     *
     */
    @Override
    public void run()
    {
        LOGGER.info("GuardTimoutTimer","start Guard timmer task, timertask id is " + this.sipMsgSeq);

        // The sequence given to the constructor is the only key linking this task to the record,
        // the scheduled entry and the log line above.
        DeviceControlInfoBean deviceControlInfoBean = deviceControlManager.getDeviceControlInfoBean(sipMsgSeq);

        // A missing record means nothing is left to answer or clean up, so the task does nothing
        // further.
        if(null != deviceControlInfoBean)
        {
            //向NSS发送响应消息
            CommonMethod.nssSendMsg(deviceControlInfoBean.getCmd(), deviceControlInfoBean.getNssRspMsgType(), "", 1);

            //移除Map中的相关内容
            deviceControlManager.removeDeviceControlInfo(sipMsgSeq);

            //移除定时器中的Guard信息
            scheduleManager.cancelTimerTask(sipMsgSeq,"GUARD");
        }
    }

}
