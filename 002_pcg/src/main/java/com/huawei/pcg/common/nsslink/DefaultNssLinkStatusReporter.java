/*
 * Reacts to link open and close events and keeps the NssSubSystem records of the SMU, OMU and MU
 * peers current, choosing the peer by the prefix of the link ID. An SMU open records the element
 * and launches registration and domain-route fetching on the cached executor. An OMU open launches
 * a task that finds the SMU address and connects to it. An MU open only records the element. A
 * close clears the matching element, and an MU close also resets media sessions and sends SIP BYE
 * toward external domains.
 */
package com.huawei.pcg.common.nsslink;

import com.huawei.nss.link.NssLinkStatusReporter;
import com.huawei.pcg.common.license.DeviceLicenseManage;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.protocol.nss.bean.CloudConfigBean;
import com.huawei.pcg.protocol.nss.bean.SmuInfoRespBean;
import com.huawei.pcg.protocol.nss.element.NetElement;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.catalog.StorExternCatalogService;
import com.huawei.pcg.service.edm.DomainService;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.media.manager.MediaSessionManager;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.sys.conf.Pcg;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * NssLinkStatusReporter链路打开关闭监听器的实现类
 */
public class DefaultNssLinkStatusReporter implements NssLinkStatusReporter {

    /**
     * Single shared instance; QuerySmuInfoTimer also passes it as the status listener when it adds
     * SMU links.
     */
    private static DefaultNssLinkStatusReporter instance = new DefaultNssLinkStatusReporter();

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * The four service fields are static and are filled by the static block; each setter replaces
     * its service for every user of the class.
     */
    private static PcgRegisterService pcgRegisterService;

    private static DomainService domainService;

    private static MediaClientService mediaClientService;

    private static StorExternCatalogService storExternCatalogService;

    /**
     * Separate locks for SMU opens and OMU opens, so the two kinds do not block each other while
     * each check-then-set on NssSubSystem stays atomic among opens of its own kind.
     */
    private byte[] synSMUObject = new byte[0];
    private byte[] synOMUObject = new byte[0];

    static {
        // The services are looked up by bean name in the current Spring web context when the class
        // loads. That context must already exist, or getCurrentWebApplicationContext returns null
        // and the getBean calls throw.
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        pcgRegisterService = (PcgRegisterService) wac.getBean("pcgRegisterService");
        domainService = (DomainService) wac.getBean("domainService");
        mediaClientService = (MediaClientService) wac.getBean("mediaClientService");
        storExternCatalogService = (StorExternCatalogService) wac.getBean("storExternCatalogService");
    }
    
    public static DefaultNssLinkStatusReporter getInstance() {
        return instance;
    }

    public static PcgRegisterService getPcgRegisterService() {
        return pcgRegisterService;
    }

    public static void setPcgRegisterService(PcgRegisterService pcgRegisterService) {
        DefaultNssLinkStatusReporter.pcgRegisterService = pcgRegisterService;
    }

    public static DomainService getDomainService() {
        return domainService;
    }

    public static void setDomainService(DomainService domainService) {
        DefaultNssLinkStatusReporter.domainService = domainService;
    }

    public static MediaClientService getMediaClientService() {
        return mediaClientService;
    }

    public static void setMediaClientService(
            MediaClientService mediaClientService) {
                DefaultNssLinkStatusReporter.mediaClientService = mediaClientService;
    }

    public static StorExternCatalogService getStorExternCatalogService() {
        return storExternCatalogService;
    }

    public static void setStorExternCatalogService(
            StorExternCatalogService storExternCatalogService) {
                DefaultNssLinkStatusReporter.storExternCatalogService = storExternCatalogService;
    }

    @Override
    public void notifyClose(int elementType, String linkID) {
        // Prefixes are tested in the order SMU#, OMU#, MU#, and a link ID matching none of them is
        // ignored. Clearing the element is what lets a later open of the same kind pass the
        // re-open guard again.
        if (linkID.startsWith("SMU#")) {
            NssSubSystem.getInstance().setSmuElement(null);
            LOGGER.error("smu connect closed!!");
        } else if (linkID.startsWith("OMU#")) {
            NssSubSystem.getInstance().setOmuElement(null);
            LOGGER.error("omu connect closed!!");
        } else if (linkID.startsWith("MU#")){
            //将MU节点置为null
            NssSubSystem.getInstance().setMuElement(null);
            // Losing the MU link also clears the media session counts and sends SIP BYE toward
            // external domains.
            MediaSessionManager.getInstance().clearSessionNum();
            mediaClientService.sendSipByeToExDomain();
            LOGGER.error("mu connect closed!!");
        }
    }

    @Override
    public void notifyOpen(int elementType, String linkID, String remoteIp, int port) {
        // Uses the same prefix dispatch as notifyClose. SMU and OMU opens go through locked
        // helpers that ignore an open while an element is already recorded. An MU open simply
        // replaces any recorded MU element.
        if (linkID.startsWith("SMU#")) {
            notifySMUOpen(elementType, linkID, remoteIp, port);
        } else if (linkID.startsWith("OMU#")) {
            notifyOMUOpen(elementType, linkID, remoteIp, port);
        } else if (linkID.startsWith("MU#")){
            NetElement muElement = new NetElement();
            muElement.setElementType(elementType);
            muElement.setLinkID(linkID);
            muElement.setIp(remoteIp);
            muElement.setPort(port);
            NssSubSystem.getInstance().setMuElement(muElement);
            LOGGER.info("mu login success!,ip=" + remoteIp + " port=" + port);
        }
    }

    private void notifySMUOpen(int elementType, String linkID, String remoteIp, int port) {
        synchronized (synSMUObject) {
            // A non-null element means an SMU link is already recorded, so this open is logged and
            // ignored until notifyClose clears it.
            if (null != NssSubSystem.getInstance().getSmuElement()) {
                LOGGER.warn("smu re-open, link id: " + linkID + ", host: " + remoteIp + ", port: "
                        + port);
                return;
            }
            NetElement smuElement = new NetElement();
            smuElement.setElementType(elementType);
            smuElement.setLinkID(linkID);
            smuElement.setIp(remoteIp);
            smuElement.setPort(port);
            // Once the element is recorded, registration and the domain-route fetch are both
            // submitted to the cached executor; they run independently and neither waits for the
            // other.
            NssSubSystem.getInstance().setSmuElement(smuElement);
            //连接登录成功后
            LOGGER.info("smu login success!,ip=" + remoteIp + " port=" + port);

            //向SMU发送注册
            ScheduledManager.getInstance().getCachedExecInstance()
                    .execute(new RegToSmuThread());
            //向SMU发送获取域间路由
            ScheduledManager.getInstance().getCachedExecInstance()
                    .execute(new GetDomainRouteThread());
        }
    }

    private void notifyOMUOpen(int elementType, String linkID, String remoteIp, int port) {
        synchronized (synOMUObject) {
            // Same re-open guard as for SMU, but under the OMU lock.
            if (null != NssSubSystem.getInstance().getOmuElement()) {
                LOGGER.warn("omu re-open, link id: " + linkID + ", host: " + remoteIp + ", port: "
                        + port);
                return;
            }
            NetElement omuElement = new NetElement();
            omuElement.setElementType(elementType);
            omuElement.setLinkID(linkID);
            omuElement.setIp(remoteIp);
            omuElement.setPort(port);
            NssSubSystem.getInstance().setOmuElement(omuElement);
            // The SMU lookup and connection run on the executor, so notifyOMUOpen returns without
            // waiting for them.
            ScheduledManager.getInstance().getCachedExecInstance()
                    .execute(new QuerySmuInfoThread());
            LOGGER.info("omu login success!,ip=" + remoteIp + " port=" + port);
        }
    }

    //联系SMU的线程
    class QuerySmuInfoThread implements Runnable {
        @Override
        public void run() {
            // In cloud mode the addresses come from the config file instead of an SMU query. A
            // non-empty outer float IP becomes the local IP. connectSmu is called with the SMU
            // inner float IP and the PCG inner float IP only when both are non-empty, and its
            // result is stored as the connect IP. A null config changes nothing.
            if (Pcg.isCloudMode()) {
                CloudConfigBean cloudConfigBean = CloudConfigBean.readConfigFile();
                if (null != cloudConfigBean) {
                    String pcgOuterFloatip = cloudConfigBean.getPcgOuterFloatip();
                    if (!StringUtils.isEmpty(pcgOuterFloatip)) {
                        domainService.changeLocalIp(pcgOuterFloatip);
                    }
                    String connectSMUIp = cloudConfigBean.getSmuInnerFloatip();
                    String pcgLocalIp = cloudConfigBean.getPcgInnerFloatip();
                    if (!StringUtils.isEmpty(connectSMUIp) && !StringUtils.isEmpty(pcgLocalIp)) {
                        NssSubSystem.getInstance().setConnectIp(pcgRegisterService.connectSmu(connectSMUIp, pcgLocalIp));
                    }
                }
            } else {
                // Outside cloud mode the SMU is queried, and connectSmu receives the returned
                // connect IP for both arguments. A null result means querySmuInfo has already
                // started a QuerySmuInfoTimer to keep polling, so this task ends here.
                SmuInfoRespBean respInfo = querySmuInfo();
                if (null != respInfo) {
                    domainService.changeLocalIp(respInfo.getLocalIp());
                    String connectIp = pcgRegisterService.connectSmu(respInfo.getConnectIp(),
                            respInfo.getConnectIp());
                    NssSubSystem.getInstance().setConnectIp(connectIp);
                }
            }
        }
    }

    //获取域间路由的线程
	static class GetDomainRouteThread implements Runnable {
        @Override
        public void run() {
            // Runs once for each SMU open that passes the re-open guard.
            pcgRegisterService.getDomianRouteMap();
        }
    }
    
	//注册的线程
	static class RegToSmuThread implements Runnable {
        @Override
        public void run() {
            boolean reg = true;
            // Retries every 20 s until registration succeeds; an interrupt is logged and ends
            // the loop.
            while (reg) {
                if (pcgRegisterService.sendSmuReg()) {
                    reg = false;
                    //并且申请使用license,发送消息
                    int licenseNum = DeviceLicenseManage.getInstance().getUsedLicense();
                    // After a successful registration, the number of used device licenses is sent
                    // as a decimal string (12 becomes "12"). The count that comes back is only
                    // logged.
                    int resultNum = storExternCatalogService.getLicenseNum(licenseNum + "");
                    LOGGER.info(MessageFormat.format(
                            "apply license to smu : applyNum : {0}, result num {1} ;",
                            licenseNum, resultNum));
                } else {
                    try {
                        TimeUnit.SECONDS.sleep(20L);
                    } catch (InterruptedException e) {
                        LOGGER.error("interrupt in RegToSmuThread.");
                        // Restores the interrupt flag before returning, so the executor thread can
                        // still see the interrupt.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Returns the first query result directly. On null it starts a QuerySmuInfoTimer with
     * isRegisterNotify false, which polls every 30 s and calls connectSmu itself once info
     * arrives.
     */
    private SmuInfoRespBean querySmuInfo() {
        SmuInfoRespBean smuInfoRespBean = pcgRegisterService.querySmuInfoForTimer();

        if (null == smuInfoRespBean) {
            QuerySmuInfoTimer querySmuInfoTimer = new QuerySmuInfoTimer(null, false);
            ScheduledManager.getInstance().getCachedExecInstance().execute(querySmuInfoTimer);
        }

        return smuInfoRespBean;
    }
}
