/*
 * Runs a background loop, started from the manager's constructor, that every 30 seconds logs the
 * default queue size, the accepted-message count and memory use. It then drives the periodic
 * housekeeping in order: queue timeouts, worker health, flow-control events, stale media, SIP and
 * RTSP sessions, media sync, notify data and nonces. A RuntimeException from any step skips the
 * rest of that round, but the loop continues.
 */
package com.huawei.pcg.adapter.manager;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MemoryAnalyzer;
import com.huawei.pcg.model.FlowControlManager;
import com.huawei.pcg.service.edm.manager.NonceManager;
import com.huawei.pcg.service.media.manager.MediaSessionManager;
import com.huawei.pcg.service.media.manager.RtspSessionManager;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class SipQueueMonitor implements Runnable {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    private SipQueueManager sipQueueManager;

    private int size;

    private int messageNum;

    private double percentageOfMemoryUsed;

    private static CatalogNotifyClientService catalogNotifyClientService;

    static {
        // Resolved once, when the class is first loaded. If no web application context is current,
        // getCurrentWebApplicationContext returns null and class initialization fails.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        catalogNotifyClientService = (CatalogNotifyClientService)wac.getBean("catalogNotifyClientService");
    }

    public SipQueueMonitor(SipQueueManager sipQueueManager) {
        this.sipQueueManager = sipQueueManager;
        // Submitting this object to a new single-thread executor starts the loop on its own
        // thread; run never returns, so that thread stays busy for the life of the process.
        Executors.newSingleThreadScheduledExecutor().execute(this);
    }

    @Override
    public void run() {
        while (true) {
            try {
                while (true) {
                    try {
                    // These values are read before the checks run, so the logged queue size is
                    // taken before this round's timeout removals.
                    size = sipQueueManager.size();
                    messageNum = sipQueueManager.receiveNum();
                    this.percentageOfMemoryUsed = MemoryAnalyzer.getPercentageOfMemoryUsed();

                    StringBuilder message = new StringBuilder();
                    message.append("The size of Sip Queue: ").append(this.size).append(", receive:").append(this.messageNum)
                            .append(", memory used:").append(this.percentageOfMemoryUsed).append('%');
                    LOGGER.info(message.toString());

                    // 检查SIP消息队列堵塞的SIP消息和检查线程运行情况
                    SipQueueManager.getInstance().checkTimeOutQueueMsg();
                    SipQueueManager.getInstance().checkSipThreadStatus();

                    // 检查流控
                    FlowControlManager.getInstance().checkFlowControlEvents();

                    RequestManager.getInstance().checkInvalidMediaSession();
                    RequestManager.getInstance().checkInvalidSipSession();
                    RtspSessionManager.checkInvalidRtspSession();
                    MediaSessionManager.getInstance().syncMediaSession();

                    catalogNotifyClientService.checkInvalidNotifyData();

                    //检查无效nonce值
                    NonceManager.getInstance().checkInvalidNonce();
                    } catch (RuntimeException e) {
                        LOGGER.error("SipProcessor Error", e);
                    }
                    // The sleep is outside the inner try, so it also follows a round cut short by
                    // a RuntimeException. An interrupt is caught by the outer try and logged, and
                    // the outer loop restarts the inner loop at once, with no sleep first.
                    TimeUnit.SECONDS.sleep(30);
                }
            } catch (InterruptedException e) {
                LOGGER.error("SipProcessor Error", e);
            }
        }
    }
}
