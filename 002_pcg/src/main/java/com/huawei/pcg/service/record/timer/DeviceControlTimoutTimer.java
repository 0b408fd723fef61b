/*
 * Timer task that closes a device-control request left unanswered. When it runs, it looks up the
 * pending control info by the SIP message sequence and sends the stored NSS response type back for
 * the stored command. It then drops the pending entry and cancels the scheduled task registered
 * under the same sequence and the DEVICE_CTRL kind.
 */
package com.huawei.pcg.service.record.timer;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.DeviceControlManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.msgtransfer.model.commonbean.DeviceControlInfoBean;

import java.util.TimerTask;

/**
 * Description: 设备控制超时定时器，超时后回复响应并清理设备控制信息
 * <p>
 *
 */
public class DeviceControlTimoutTimer extends TimerTask {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private ScheduledManager scheduleManager = ScheduledManager.getInstance();

    private DeviceControlManager deviceControlManager = DeviceControlManager.getInstance();

    /**
     * One key shared by the control-info store and the scheduler, so it must match the sequence
     * the task was scheduled under.
     */
    private int sipMsgSeq;

    /**
     * 构造函数
     * @param sipMsgSeq
     */
    public DeviceControlTimoutTimer(int sipMsgSeq) {
        this.sipMsgSeq = sipMsgSeq;
    }

    @Override
    public void run() {
        LOGGER.info("DevCtrlTimoutTimer", "start devCtrl timmer task, timertask id is "+sipMsgSeq);

        DeviceControlInfoBean deviceCtrlInfo = deviceControlManager.getDeviceControlInfoBean(sipMsgSeq);
        // If the entry is already gone, the task sends nothing and cancels nothing.
        if (null != deviceCtrlInfo) {
            CommonMethod.nssSendMsg(deviceCtrlInfo.getCmd(), deviceCtrlInfo.getNssRspMsgType(), "",1);

            deviceControlManager.removeDeviceControlInfo(sipMsgSeq);
            scheduleManager.cancelTimerTask(sipMsgSeq, "DEVICE_CTRL");
        }
    }

}
