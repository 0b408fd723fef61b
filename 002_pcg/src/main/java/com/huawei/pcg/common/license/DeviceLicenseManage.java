/*
 * Keeps one in-memory count of used device licenses, guarded by a lock and shared between a
 * background refresher and callers. The first getInstance call builds the instance, which takes
 * shareResInfoDao from the current Spring web context and starts a single worker thread running
 * RefreshLicense. That worker overwrites the count through updateLicense with the DAO's
 * used-licence total. Message handlers adjust the count by deltas through addLicense, and business
 * code reads it through getUsedLicense.
 */
package com.huawei.pcg.common.license;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.dao.ShareResInfoDao;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * 管理设备授权业务，后台线程定时刷新已使用的授权数
 * 
 */
public class DeviceLicenseManage {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private static DeviceLicenseManage instance = null;

    // 当前设备授权数
    private int devLicenseNum = 0;

    private byte[] lock = new byte[1];

    private ShareResInfoDao shareResInfoDao;

    /**
     * Needs a current Spring web application context, so the first getInstance call must come
     * after the web context has started.
     */
    private DeviceLicenseManage() {
        super();

        WebApplicationContext wac = ContextLoader
                .getCurrentWebApplicationContext();
        this.shareResInfoDao = (ShareResInfoDao) wac.getBean("shareResInfoDao");

        // 创建单线程执行器，用于运行授权刷新任务
        ScheduledExecutorService exendService = Executors
                .newSingleThreadScheduledExecutor();
        // 每隔30秒获取实际使用量，来更新授权数
        exendService.execute(new RefreshLicense());
    }

    /**
     * Construction happens inside the class-level lock, so concurrent first callers get the same
     * instance and only one refresher thread is started.
     */
    public static DeviceLicenseManage getInstance() {
        synchronized (DeviceLicenseManage.class) {
            if (null == instance) {
                instance = new DeviceLicenseManage();
            }

            return instance;
        }
    }

    class RefreshLicense implements Runnable {
        public void run() {
            // The 30-second period comes from sleeping in this endless loop, not from executor
            // scheduling; an interrupt is logged and the loop keeps going.
            while (true) {
                try {
                    final int license = shareResInfoDao.getUsedLicenceCount(null);

                    updateLicense(license);
                    TimeUnit.SECONDS.sleep(30);
                } catch (InterruptedException e) {
                    LOGGER.error("RefreshLicense",
                            "RefreshLicense failed!devLicenseNum = " + devLicenseNum, e);
                }
            }
        }
    }

    /**
     * 资源转码授权操作，由消息处理线程直接调用，接口需要加锁，防止多线程并发问题
     * @param license
     */
    public void addLicense(int license) {
        // Deltas may be negative, and the total is clamped at zero; for example, 3 plus -5 gives
        // 0.
        synchronized (lock) {
            this.devLicenseNum += license;

            if (this.devLicenseNum < 0) {
                this.devLicenseNum = 0;
            }

        }

        LOGGER.debug("addLincese", "addLincese success,  license= " + this.devLicenseNum);
    }

    /**
     * 由定时更新申请到的资源转码授权数触发，接口需要加锁，防止多线程并发问题
     * 
     * @param license
     */
    public void updateLicense(int license) {
        synchronized (lock) {
            this.devLicenseNum = license;

            if (this.devLicenseNum < 0) {
                this.devLicenseNum = 0;
            }

        }

        LOGGER.debug("updateLicense", "updateLicense success,  license= " + this.devLicenseNum);
    }

    /**
     * 资源转码授权获取操作，接口由业务调用，需要加锁，防止多线程并发问题
     * 
     */
    public int getUsedLicense() {
        int devLicenseNum = 0;
        synchronized (lock) {
            LOGGER.debug("getUsedLicense,license= " + this.devLicenseNum);

            devLicenseNum = this.devLicenseNum;
        }

        return devLicenseNum;
    }

}
