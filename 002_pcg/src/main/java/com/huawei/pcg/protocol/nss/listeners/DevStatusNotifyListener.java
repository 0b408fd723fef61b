/*
 * Moves device status notifications off the NSS listener thread. messageProcess only puts each
 * message on a queue held by the single DevStatusQueueExecutor. That executor's one worker thread
 * takes messages in arrival order and passes each one to devStatusPushService.notifyDeviceStatus.
 * The queue and the worker are created the first time getInstance is reached, which is also when
 * the push service bean is looked up.
 */
package com.huawei.pcg.protocol.nss.listeners;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.listenser.NssMessageListener;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.device.DevStatusPushService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * <p>
 * Description: 设备状态通知监听器 <br>
 *
 */
public class DevStatusNotifyListener implements NssMessageListener {

    /**
     * Returns as soon as the message is queued, so the caller never waits for the push to finish.
     */
    public void messageProcess(NssCmd msg) {
        DevStatusQueueExecutor.getInstance().offerDevStatusNotify(msg);

    }

    /**
     * Class initialisation builds the instance first, which starts the worker, and then runs the
     * static block that sets devStatusPushService.
     */
    final static class DevStatusQueueExecutor {
        /**
         * With a single worker, notifications are pushed one at a time in the order they were
         * queued.
         */
        private static final int STATUS_PROCESSOR_NUMBER = 1;

        private static final MyLogger LOGGER = MyLogger.getLogger();

        private static DevStatusQueueExecutor instance = new DevStatusQueueExecutor();

        private static DevStatusPushService devStatusPushService;

        /**
         * The queue has no size bound (its capacity is Integer.MAX_VALUE), so waiting messages
         * build up in memory whenever pushing runs slower than arrival.
         */
        private BlockingQueue<NssCmd> deviceStatusQueue = new LinkedBlockingQueue<NssCmd>();
        private Executor devStatusThreadPool = Executors.newFixedThreadPool(STATUS_PROCESSOR_NUMBER);

        static {
            WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
            devStatusPushService = (DevStatusPushService) wac.getBean("devStatusPushService");
        }

        /**
         * The queue and the pool fields are set before this body runs, so init can submit workers
         * that read the queue.
         */
        private DevStatusQueueExecutor() {
            init();
        }

        public void init() {
            for (int i = 0; i < STATUS_PROCESSOR_NUMBER; i++) {
                devStatusThreadPool.execute(new DeviceStatusNotifyTask());
            }
        }

        public static DevStatusQueueExecutor getInstance() {
            return instance;
        }

        /**
         * A message that is refused is logged and dropped; the caller receives no error.
         */
        public void offerDevStatusNotify(NssCmd cmd) {
            boolean result = deviceStatusQueue.offer(cmd);
            if (result == false) {
                LOGGER.error("offer nssCmd error");
            }
        }

        /**
         * Blocks the worker until a message is available.
         */
        public NssCmd takeDevStatusNotify() throws InterruptedException {
            return deviceStatusQueue.take();
        }

        /**
         * An inner, non-static class, so each task reads from the queue of the executor that
         * created it.
         */
        private class DeviceStatusNotifyTask implements Runnable {
            public void run() {
                // Never exits. Both an interruption and a runtime failure in one push are logged,
                // and the loop goes on to take the next message.
                while (true) {
                    try {
                        NssCmd nssCmd = takeDevStatusNotify();
                        if (nssCmd != null) {
                            long startTime = System.currentTimeMillis();
                            LOGGER.info("DeviceStatusNotifyTask "
                                    + "notifyDeviceStatus begin");
                            devStatusPushService.notifyDeviceStatus(nssCmd);
                            LOGGER.info("DeviceStatusNotifyTask "
                                    + "notifyDeviceStatus end elapsed["
                                    + (System.currentTimeMillis() - startTime) + "]");
                        }
                    } catch (InterruptedException e) {
                        LOGGER.error("DeviceStatusNotifyTask.run", "take message error",
                                e);
                    } catch (RuntimeException e) {
                        LOGGER.error("DeviceStatusNotifyTask.run", "notifyDeviceStatus error",
                                e);
                    }
                }
            }
        }
    }
}
