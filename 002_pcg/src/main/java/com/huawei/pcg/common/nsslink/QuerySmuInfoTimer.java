/*
 * Polls the SMU information query every 30 seconds on its own thread until a result arrives, acts
 * on that result once, and then ends. In connect mode it calls connectSmu and stores the returned
 * connect IP in NssSubSystem. In registration-notify mode it opens, or reopens, the SMU link under
 * key 20105 with DefaultNssLinkStatusReporter as the listener. The constructor fetches the
 * register service from the Spring web context, so that context must be running when an instance
 * is built.
 */
package com.huawei.pcg.common.nsslink;

import com.huawei.nss.bean.ConnectInfo;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.nss.bean.SmuInfoRespBean;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.register.PcgRegisterService;

import java.util.concurrent.TimeUnit;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * PCG定时去获取SMU信息线程
 */
public class QuerySmuInfoTimer implements Runnable {

    private static final MyLogger LOGGER = MyLogger.getLogger();

    // 查询到的SMU信息
    private SmuInfoRespBean smuInfoRespBean;

    private PcgRegisterService pcgRegisterService;

    /**
     * Cleared only by run itself, after a successful query or when the thread is interrupted.
     */
    private boolean start = true;

    /**
     * Chooses what run does with a result: true routes it through handleRegNotify, false calls
     * connectSmu directly.
     */
    private boolean isRegisterNotify;

    public QuerySmuInfoTimer(SmuInfoRespBean smuInfoRespBean, boolean isRegisterNotify) {
        // Replaced by the first query result in run, because start is true on entry and the loop
        // always queries before using this field.
        this.smuInfoRespBean = smuInfoRespBean;
        this.isRegisterNotify = isRegisterNotify;
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
    }

    /**
     * 循环查询SMU信息，直到查询成功
     */
    @Override
    public void run() {
        LOGGER.info("QuerySmuInfoTimer", "query smu info thread start......");
        // Polls every 30 s (30 * 1000 ms) until a query returns info or the thread is
        // interrupted.
        while (start) {
            // Each pass queries again; a null result leads to the sleep and another pass.
            smuInfoRespBean = pcgRegisterService.querySmuInfoForTimer();

            if (null != smuInfoRespBean) {
                if (isRegisterNotify) {
                    handleRegNotify(smuInfoRespBean);
                } else {
                    NssSubSystem.getInstance().setConnectIp(
                            pcgRegisterService.connectSmu(smuInfoRespBean.getConnectIp(),
                                    smuInfoRespBean.getConnectIp()));
                }
                start = false;
            } else {
                //定时去获取SMU信息
                try {
                    TimeUnit.MILLISECONDS.sleep(30*1000);
                } catch (InterruptedException e) {
                    LOGGER.error("QuerySmuInfoTimer", "QuerySmuInfoTimer is interupted in waiting",
                            e);
                    // The interrupt flag is restored and the loop ends without any result having
                    // been handled.
                    Thread.currentThread().interrupt();
                    start = false;
                }
            }
        }
        LOGGER.info("QuerySmuInfoTimer", "query smu info thread end.");
    }

    /**
     * 处理SMU主动推送收集状态信息
     * 
     * @param smuInfo smu信息
     */
    private void handleRegNotify(SmuInfoRespBean smuInfo) {
        //如果是主动注册信息， 需要判断是否已经和SMU有连接，如果有则需要关闭连接
        String connectIp = smuInfo.getConnectIp();
        // The link targets the connect IP at remote port 9934, and the same IP is set as the local
        // address.
        ConnectInfo smuConnectInfo = new ConnectInfo();
        smuConnectInfo.setRemoteIp(connectIp);
        smuConnectInfo.setRemotePort(9934);
        smuConnectInfo.setLocalIp(connectIp);
        //如果没有连接则直接建立连接
        if (!NssLinkContainer.getInstance().isLink(20105)) {
            // In this branch the connect IP is also recorded in NssSubSystem.
            NssLinkContainer
                    .getInstance()
                    .addLink(20105, smuConnectInfo,
                            DefaultNssLinkStatusReporter.getInstance());
            NssSubSystem.getInstance().setConnectIp(connectIp);
        } else if (!connectIp.equals(NssSubSystem.getInstance().getConnectIp())) {
            //已经有连接的话则判断可连接的SMUIp是否有改变
            //如果改变则断开连接，建立新的连接。
            NssLinkContainer.getInstance().disConnect(20105);
            // The old link is dropped and then relinked to the new IP. This log line shows the
            // previous IP, because NssSubSystem is only updated after relinking. When a link
            // exists and the IP is unchanged, nothing happens.
            LOGGER.info("disconnect with ip:" + NssSubSystem.getInstance().getConnectIp());
            NssLinkContainer.getInstance().addLink(20105, smuConnectInfo,
                    DefaultNssLinkStatusReporter.getInstance());
            NssSubSystem.getInstance().setConnectIp(connectIp);
        }
    }

}
