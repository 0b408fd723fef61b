/*
 * Runs PCG startup and shutdown as the servlet context listener. It loads the alarm status file
 * and then lets Spring build the web application context. After that it starts, in a fixed order:
 * alarm log checks, the SFTP session, log processing, external-domain registration, NSS links and
 * queues, catalog and subscription workers, and license loading. Each task launched through
 * startThread gets its own single-thread executor, recorded in a shared list so contextDestroyed
 * can interrupt it before Spring closes. Work started through the singleton executors is not in
 * that list. In cloud mode the CSP registration thread is also started.
 */
package com.huawei.pcg.sys.init;

import com.huawei.ivs.rtsp.client.RtspClientManager;
import com.huawei.nss.dispatcher.NssQueueManager;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.common.license.DeviceLicenseManage;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.nsslink.DefaultNssLinkStatusReporter;
import com.huawei.pcg.protocol.nss.NssQueueMonitor;
import com.huawei.pcg.protocol.sftp.SFtpUtil;
import com.huawei.pcg.service.catalog.RepeatShareWithSameIDService;
import com.huawei.pcg.service.catalog.task.CatalogUnfixedUpdateTask;
import com.huawei.pcg.service.catalog.task.CatalogUpdateWParentTask;
import com.huawei.pcg.service.catalog.util.CatalogShareHelper;
import com.huawei.pcg.service.device.task.CspRegistThread;
import com.huawei.pcg.service.device.task.ExDeviceStatusUpdateThread;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.manager.MilestoneTokenExecutors;
import com.huawei.pcg.service.edm.thread.ExdomainRegisterExpiriesThread;
import com.huawei.pcg.service.edm.thread.ExternDomainKeepAliveThread;
import com.huawei.pcg.service.log.compress.LogProcessExecutor;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.service.subscribe.executor.DB33ReNotifyExecutors;
import com.huawei.pcg.service.subscribe.executor.NotifyDataCheckExecutors;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.alarm.SysAlarmExecutor;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.pcg.sys.conf.Sip;
import com.huawei.pcg.sys.thread.CatalogAndEventClearThread;
import com.huawei.pcg.sys.thread.PresetClearThread;
import com.huawei.pcg.sys.xmlparser.SipMapperManager;
import com.jcraft.jsch.JSchException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContextEvent;

import org.apache.ibatis.logging.LogFactory;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public class SysContextLoaderListener extends ContextLoaderListener {
    private static final MyLogger SYSLOGGER = MyLogger.getLogger();
    /**
     * Holds the executors created by startThread, in start order. startThread is called only from
     * contextInitialized, and contextDestroyed shuts every listed executor down and then empties
     * the list.
     */
    private final List<ExecutorService> executors = new ArrayList<ExecutorService>();

    /**
     * Each task gets its own single-thread scheduled executor and is run once through execute. Six
     * calls are unconditional and CspRegistThread is added in cloud mode, so the list ends up
     * holding six or seven executors.
     */
    private void startThread(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executors.add(executor);
        executor.execute(task);
    }
    @Override
    public void contextInitialized(ServletContextEvent event) {

        // This is the start time for the elapsed-time log written further down. That log is
        // written before the token, DB33 and CSP steps, so their time is not counted.
        long time = System.currentTimeMillis();
        SYSLOGGER.info("init spring context listener", "Loading spring context listener start");

        // The alarm status file is read before super.contextInitialized, so it is loaded ahead of
        // Spring bean creation.
        PropertiesAlarmManager.loadFile(Pcg.getAlarmStatusFilePath());
        SYSLOGGER.info(" init spring context listener", "begin to contextInitialized");
        // Builds the Spring web application context. The wac fetched below through
        // getCurrentWebApplicationContext exists only after this call.
        super.contextInitialized(event);
        SYSLOGGER.info("init spring context listener", "Load spring context listener finished!");
        // Switches MyBatis logging to log4j once the context is built.
        LogFactory.useLog4JLogging();
        // The returned instance is discarded; the call is made only for the initialization it
        // triggers.
        SipMapperManager.getInstance();
        SysAlarmExecutor.getInstance(
                Pcg.getMsgSender(),
                Pcg.getRunLoggerFile(),
                Pcg.getDebugLoggerFile()
                ).runLogStatusCheckTask(Pcg.getLogStatusCheckInterval());
        // An SFTP connection failure is only logged, and startup continues without an SFTP
        // session.
        try {
            SFtpUtil.getInstance(Pcg.getSFtpConfigBean()).initSession();
        } catch (JSchException e) {
            SYSLOGGER.error("SysContextLoaderListener.class - SFtpUtil.getInstance().initSession()", "init",
                    "FTP Session error", e);
        }
        LogProcessExecutor.getInstance().runLogProcessTask(Pcg.getLogScanTime());
        // Fetched once after Spring has started, and used below to look up the registration and
        // share services by bean name.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        //启动外域registerID过期检测线程
        startThread(new ExdomainRegisterExpiriesThread());
        SYSLOGGER.writeRunInfoLog("system init", true, "PCG context initialize finished!");
        // Logs the configured SIP memory threshold and processor thread count, joined by "; ".
        SYSLOGGER.writeRunInfoLog("system init", true, "" + Sip.getMemoryThreshold() + "; " + Sip.getProcessorThreadNum());
        //启动外域心跳更新线程
        startThread(new ExternDomainKeepAliveThread());
        //初始化外域激活线程
        RegisterClientService registerClientService = (RegisterClientService) wac.getBean("registerClientService");
        RepeatShareWithSameIDService repeatShareWithSameIDService = (RepeatShareWithSameIDService) wac.getBean("repeatShareWithSameIDService");
        registerClientService.executeExdomainRegisterThread();
        //初始化共享设备关系
        repeatShareWithSameIDService.initShareResRelation();
        //清理租约超长资源
        startThread(new CatalogAndEventClearThread());
        //清理无报巡资源预置位
        startThread(new PresetClearThread());
        //创建NSSLINK链路;
        NssLinkContainer.getInstance().init(DefaultNssLinkStatusReporter.getInstance());
        //初始化NSS队列管理
        NssQueueManager.getInstance().init();
        //DII队列监控
        new NssQueueMonitor(NssQueueManager.getInstance());
        //启动外域设备心跳检测线程
        startThread(new ExDeviceStatusUpdateThread());
        //外域设备更新线程
        startThread(new CatalogUpdateWParentTask());
        //启动订阅到期线程
        CatalogSubscribeExecutors.getInstance().executeCatalogSubscribeExpiresThread();
        //启动订阅关联数据定时更新线程
        CatalogSubscribeExecutors.getInstance().executeCatalogSubscribeUpdateThread();
        //启动notify一致性检查
        NotifyDataCheckExecutors.getInstance().executeNotifyDataCheckThread();
        //初始化共享设备映射表
        CatalogShareHelper.getInstance().initShareResRelationMapper();

        //启动离线许可证加载
        DeviceLicenseManage.getInstance();

        // Runs after the share-resource mapper and the license manager are initialized. It is the
        // last step counted in the elapsed time logged next.
        CatalogUnfixedUpdateTask.getInstance().executeUpdateDevUnfixedToDBThread();

        SYSLOGGER.info("init spring context listener", "Loading spring context listener end, elapsed time:"
                + (System.currentTimeMillis() - time)); 
        //刷新授权码
        MilestoneTokenExecutors.getInstance().executeCheckTokenThread();

        //DB33加载通知信令支持， 失败重发线程
        DB33ReNotifyExecutors.getInstance().executeDB33ReNotifyThread();
    
        // csp模式才进行自动注册
        if(Pcg.isCloudMode()){
            // This branch is the only path that adds a seventh executor to the list; outside cloud
            // mode the list holds six.
            SYSLOGGER.info("init spring context listener", "pcg csp regist before");
            startThread(new CspRegistThread());
            SYSLOGGER.info("init spring context listener", "pcg csp regist after");
        }  
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // The background executors are stopped first, then Spring shuts down. Then the SFTP
        // session is closed and RTSP clients are cleaned up.
        for (ExecutorService executor : executors) {
            // shutdownNow interrupts running tasks and returns without waiting for them to end. No
            // awaitTermination follows, so a task may still be finishing while Spring shuts down.
            executor.shutdownNow();
        }
        // After the list is cleared, a repeated destroy call finds no executors to stop.
        executors.clear();
        super.contextDestroyed(event);
        SFtpUtil.getInstance(Pcg.getSFtpConfigBean()).destroySession();
        RtspClientManager.cleanup();
        SYSLOGGER.info("context destroyed.");
    }

}
