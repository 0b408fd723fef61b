/*
 * Batches status changes of external-domain devices and writes them every 10 seconds.
 * addDevExStatus puts a device code and its status into a static concurrent map. run drains that
 * map each round and passes each entry to CatalogStatusManager, together with the connection code
 * of the device's external domain. A later put for the same code overwrites an unflushed one, so
 * only the newest status per device is written.
 */
package com.huawei.pcg.service.device.task;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.service.catalog.manager.CatalogStatusManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ExDeviceStatusUpdateThread implements Runnable{
    /**
     * 日志对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Static, so producers can call addDevExStatus without holding a thread instance; keyed by
     * device code.
     */
    private static Map<String, String> devExStatusMap = new ConcurrentHashMap<>();
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    @Override
    public void run() {
        //每10秒更新一次
        while(true) {
            LOGGER.info("update stauts in db. devExStatusMap = " + devExStatusMap);
            try {
                if(!devExStatusMap.isEmpty()) {
                    // Moving entries out one by one means entries added while updates run wait for
                    // the next round.
                    Map<String, String> newStatusMap = new ConcurrentHashMap<>();
                    for (String key : devExStatusMap.keySet()) {
                        String value = devExStatusMap.remove(key);
                        // remove returns null only if the key vanished after the key set was read,
                        // so such keys are skipped.
                        if (value != null) {
                            newStatusMap.put(key, value);
                        }
                    }
                    for(Map.Entry<String, String> devStauts : newStatusMap.entrySet()) {
                        //更新设备状态
                        String devCode = devStauts.getKey();
                        //根据设备编码中的外域ID获取外域连接编码
                        try {
                            // The external domain ID is the second #-separated field of the device
                            // code, e.g. "abc#5" gives ID 5. A code without that field, a
                            // non-numeric ID or an unknown domain throws a runtime exception here.
                            // The exception is logged, that entry is dropped and the remaining
                            // entries continue.
                            ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfoById(Integer.parseInt(devCode.split("#")[1]));
                            
                            CatalogStatusManager.getInstance().pollExDevStatusUpdate(devStauts.getKey(), devStauts.getValue(), externDomainInfo.getConnDomainCode());
                        } catch (EIVSException | RuntimeException e) {
                            LOGGER.error("ExDeviceStatusUpdateThread update db failed! devCode = " + devCode + ", error = " + e);
                        }
                    }
                }
            } catch (RuntimeException e) {
                LOGGER.error("ExDeviceStatusUpdateThread update db failed! error = " + e);
            }
            
            try {
                // An interrupt ends the thread.
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                LOGGER.error("ExDeviceStatusUpdateThread sleep interrupted, thread ends.");
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static void addDevExStatus(String devCode, String status) {
        devExStatusMap.put(devCode, status);
    }
}
