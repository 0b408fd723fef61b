/*
 * Caches NVR codes taken from recording records so that a later stream start request for the same
 * camera can reuse one when its time window falls inside a stored range. Entries are keyed by
 * camera code plus start and end times and are stamped with their save time. The first getInstance
 * call starts a background thread that removes entries older than one hour, checking once a
 * minute. Lookups scan all entries instead of using the key, because a request only has to fit
 * inside a stored range rather than match it exactly.
 */
package com.huawei.pcg.common.manager;

import com.huawei.pcg.common.logger.LogModule;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.msgtransfer.model.sipbean.SipStreamStartReqBean;
import com.huawei.pcg.service.media.bean.NVRCodeBean;
import com.huawei.pcg.service.record.bean.RecordDataBean;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 按摄像机和录像时间段缓存NVR编码，过期项由后台任务定时清理
 */
public final class NVRCodeManager {
    /**
     * 日志输出类
     */
    private static final MyLogger LOGGER = MyLogger.getLogger(LogModule.DEBUG_LOGGER);
    /**
     * 实例
     */
    private static NVRCodeManager instance = null;

    /**
     * Key format is cameraCode_start_end, e.g. "cam01_1000000_5000000"; stored times are compared
     * with SIP times scaled by 1000, so both must be in milliseconds.
     */
    private Map<String, NVRCodeBean> nvrCodeMap = new ConcurrentHashMap<String, NVRCodeBean>();

    private NVRCodeManager() {
        // The executor runs NVRCodeMapCheck once, and the task's own loop supplies the one-minute
        // period. The default thread factory makes a non-daemon thread, which keeps running for as
        // long as the process lives.
        ExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.execute(new NVRCodeMapCheck());
    }

    public static NVRCodeManager getInstance() {
        // The whole check-and-create runs under the class lock, so only one instance, and with it
        // only one cleanup thread, is ever created.
        synchronized (NVRCodeManager.class) {
            if (null == instance) {
                instance = new NVRCodeManager();
            }
        }
        return instance;
    }

    public void putNVRCode(RecordDataBean recordDataBean) {
        String nvrCode = recordDataBean.getNvrCode();
        // Records without an NVR code are ignored.
        if(nvrCode != null) {
            long startTime = DateUtils.getTime(recordDataBean.getStartTime(), "yyyyMMddHHmmss");
            long endTime = DateUtils.getTime(recordDataBean.getEndTime(), "yyyyMMddHHmmss");
            // A zero from either parse is treated as a time string that did not fit
            // yyyyMMddHHmmss, and the record is not stored.
            if ( 0 == startTime || 0 == endTime) {
                LOGGER.debug("putNVRCode", "time fromat error."
                    + "startTime:" + startTime + "endTime:" + endTime);
                return;
            }

            String key = recordDataBean.getCameraCode() + "_" + startTime + "_" + endTime;
            NVRCodeBean bean = new NVRCodeBean();
            bean.setNvrCode(nvrCode);
            bean.setSaveTime(System.currentTimeMillis());
            bean.setStartTime(startTime);
            bean.setEndTime(endTime);
            bean.setCameraCode(recordDataBean.getCameraCode());
            // The same camera and range replaces the earlier entry and restarts its one-hour
            // lifetime.
            nvrCodeMap.put(key, bean);
            LOGGER.debug("putNVRCode", "key is:" + key + ",NVRCodeBean is:" + bean );
        }
	}

	public String getNVRCode(String cameraCode, SipStreamStartReqBean streamStartReqBean) {
        String  nvrCode = null;
        // SIP times are in seconds and are scaled to milliseconds; a start of 1000 becomes
        // 1000000.
        long startTime = streamStartReqBean.getSipTimeBean().getStartTime() * 1000L;
        long endTime =  streamStartReqBean.getSipTimeBean().getEndTime() * 1000L;
        LOGGER.info("getNVRCode", "query cameraCode is:" + cameraCode + ",startTime:" + startTime + "endTime:" + endTime);
        Collection<NVRCodeBean> nvrCodeBeans = nvrCodeMap.values();
        for (NVRCodeBean nvrCodeBean : nvrCodeBeans) {
            // cameraCode must not be null, since equals is called on it.
            if(cameraCode.equals(nvrCodeBean.getCameraCode())) {
                // Both ends must lie inside the stored range, inclusive: stored 1000000 to 5000000
                // matches a request of 2000000 to 3000000 but not 2000000 to 6000000. The first
                // match in ConcurrentHashMap iteration order wins, and that order is not defined.
                if(isBetweenStartAndEndTime(nvrCodeBean, startTime)
                        && isBetweenStartAndEndTime(nvrCodeBean, endTime)) {
                    nvrCode = nvrCodeBean.getNvrCode();
                    break;
                }
            }
        }
        return nvrCode;
    }

    private boolean isBetweenStartAndEndTime(NVRCodeBean nvrCodeBean, long time) {
        if (time >= nvrCodeBean.getStartTime() && time <= nvrCodeBean.getEndTime()) {
            return true;
        }
        return false;

    }

    class NVRCodeMapCheck implements Runnable {

        NVRCodeMapCheck() {
        }

        @Override
        public void run() {
            LOGGER.info("NVRCodeMapCheck task start.");
            while (true) {
                try {
                    Collection<NVRCodeBean> nvrCodeBeans = nvrCodeMap.values();
                    Iterator<NVRCodeBean> it = nvrCodeBeans.iterator();
                    while (it.hasNext()) {
                        NVRCodeBean bean = it.next();
                        if(bean != null) {
                            // Removes entries saved more than 3600000 ms (one hour) ago through
                            // the iterator; iterators over ConcurrentHashMap views allow this
                            // while other threads keep writing.
                            if (System.currentTimeMillis() - bean.getSaveTime() > (1000 * 3600)) {
                                LOGGER.debug("NVRCodeMapCheck remove nvrCodeBean:" + bean);
                                it.remove();
                            }
                        }
                    }
                    // The sleep sits inside the try, so an interrupt is logged and the loop goes
                    // on; the task never returns.
                    TimeUnit.MINUTES.sleep(1);
                } catch (InterruptedException e) {
                    LOGGER.error("NVRCodeMapCheck", "InterruptedException.", e);
                }
            }
        }
    }
}
