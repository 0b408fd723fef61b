/*
 * Talks to the SMU and OMU over NSS links and turns their asynchronous replies into blocking
 * calls. A request method creates a pending bean, stores it in a static map under the message's
 * transaction number, and sends the request. It then waits on the bean's byte-array monitor for up
 * to 30 seconds. The matching response handler looks the bean up by transaction ID, fills it and
 * calls notifyAll. Domain routes are cached in NssSubSystem: getDomianRouteMap fills the cache on
 * first use, updateDomainRoute replaces it, and updateDomainNotifyInfo edits the local-domain
 * entry in place.
 */
package com.huawei.pcg.service.register.impl;

import com.huawei.nss.bean.ConnectInfo;
import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssMessage;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.adapter.SipDispatcher;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.nsslink.DefaultNssLinkStatusReporter;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.protocol.nss.bean.DomainInfoBean;
import com.huawei.pcg.protocol.nss.bean.NotifyDomainInfoReqBean;
import com.huawei.pcg.protocol.nss.bean.SmuInfoRespBean;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.register.bean.DomainRouteBean;
import com.huawei.pcg.service.register.bean.DomainRoutesBean;
import com.huawei.pcg.service.register.bean.QuerySccInfoLinkBean;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class PcgRegisterServiceImpl implements PcgRegisterService
{
    /**
     * 日志句柄
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 查询SMU的线程集
     */
    private static ConcurrentHashMap<String, QuerySccInfoLinkBean> linkMap = new ConcurrentHashMap<String, QuerySccInfoLinkBean>(); 

    /**
     * 等待域路由响应的查询集
     */
    private static ConcurrentHashMap<String, DomainRoutesBean> domainRouteMap = new ConcurrentHashMap<String, DomainRoutesBean>();

    /**
     *
     * <p>
     * Title: querySmuInfoForTimer
     * </p>
     * <p>
     * Description: send get smu infomation request
     * </p>
     *
     * @return SmuInfoRespBean
     * 
     */
    @Override
    public SmuInfoRespBean querySmuInfoForTimer()
    {
        // Each call gets its own bean and its own empty-array monitor, so concurrent queries never
        // wake each other.
        QuerySccInfoLinkBean querySccInfoLinkBean = new QuerySccInfoLinkBean();
        byte[] timeObject = new byte[0];
        querySccInfoLinkBean.setSynObject(timeObject);
        querySccInfoLinkBean.setSmuInfoBean(null);

        // queryLocalConfig stores the bean under the transaction number before sending; null means
        // the send failed and the entry was already removed.
        String transactionNo = queryLocalConfig(querySccInfoLinkBean);
        if (null == transactionNo)
        {
            return null;
        }
        else
        {
            LOGGER.info("querySmuInfoForTimer", "transactionNo:" + transactionNo);
        }

        synchronized (querySccInfoLinkBean.getSynObject())
        {
            // The check runs under the lock because querySmuInfoNssResp sets the bean before it
            // locks and notifies; if the reply came first, the wait is skipped instead of lasting
            // the full 30 seconds.
            if (null == querySccInfoLinkBean.getSmuInfoBean())
            {
                boolean wait = true;
                try
                {
                    // The body runs once, so there is a single wait of at most 30000 ms; a notify,
                    // a timeout or a spurious wakeup all end it.
                    while (wait)
                    {
                        querySccInfoLinkBean.getSynObject().wait(30000);
                        wait = false;
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt is logged and the interrupt status is restored, and the method
                    // then goes on as it would after a timeout.
                    Thread.currentThread().interrupt();
                    LOGGER.error("interrupted exception.");
                }
            }
        }

        // The entry stays in the map whether or not a reply came; it is re-read here and then
        // removed, so a late reply finds nothing and is only logged.
        querySccInfoLinkBean = getQuerySccInfoCacheFromMap(transactionNo);
        if (null == querySccInfoLinkBean)
        {
            LOGGER.error("get local config failed, transactionNo:" + transactionNo);
            return null;
        }
        else
        {
            removeQuerySccInfoCacheFromMap(transactionNo);
        }

        SmuInfoRespBean smuInfo = querySccInfoLinkBean.getSmuInfoBean();
        // A null value covers more than a timeout: if the reply XML could not be turned into a
        // bean, the handler still stores null and notifies, so the waiter wakes early and reaches
        // this branch.
        if (null == smuInfo)
        {
            LOGGER.error("query smu info over time, transactionNo:" + transactionNo);
            return null;
        }

        // An unknown device type gives an empty string, which is treated as a failure just below.
        String connectIp = getConnectIp(smuInfo);
        if (StringUtils.isEmpty(connectIp))
        {
            LOGGER.error("nss connect ip is null.");
            return null;
        }

        // The chosen IP is written both into the returned bean and into SipDispatcher's server IP.
        smuInfo.setConnectIp(connectIp);

        // 设置sip服务器IP地址
        SipDispatcher.setServerIp(connectIp);
        
        return smuInfo;
    }

    /**
     *
     * <p>
     * Title: querySmuInfoNssResp
     * </p>
     * <p>
     * Description: query smu info response
     * </p>
     *
     * @param cmd
     * 
     */
    @Override
    public void querySmuInfoNssResp(NssCmd cmd) 
    {
        // A transaction ID with no pending entry (timed out and removed, or never sent from here)
        // is logged and dropped.
        QuerySccInfoLinkBean querySccInfoLinkBean = getQuerySccInfoCacheFromMap(cmd.getTransID());
        if (null == querySccInfoLinkBean)
        {
            LOGGER.error(cmd.getTransID() + " did not exist");
            return;
        }

        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // Returning here sends no notify, so the waiting caller sleeps the full 30 seconds and
        // then reports a timeout.
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        else
        {
            LOGGER.info("receive msg:" + MsgUtil.filterPwdLogMessage(xmlMsg) + ", transactionNo:"
                    + cmd.getTransID());
        }

        SmuInfoRespBean smcInfoRespBean = XmlTools.transXml2Bean(xmlMsg, SmuInfoRespBean.class);
        // The result is stored before the monitor is taken; the waiter's null check under the same
        // monitor is what keeps this notify from being lost.
        querySccInfoLinkBean.setSmuInfoBean(smcInfoRespBean);

        synchronized (querySccInfoLinkBean.getSynObject())
        {
            querySccInfoLinkBean.getSynObject().notifyAll();
        }
    }

    /**
     * 连接服务器
     * 
     * @param connectSMUIp
     *            服务器IP
     * @param pcgLocalIp
     *            本地IP
     * @return 服务器IP
     */
    @Override
    public String connectSmu(String connectSMUIp, String pcgLocalIp) 
    {
        // Registers a link to the given IP on the fixed SMU port with the link container; whether
        // the connection comes up is reported through the status reporter, not checked here, and
        // the input IP is returned unchanged.
        ConnectInfo smuConnectInfo = new ConnectInfo();
        smuConnectInfo.setRemoteIp(connectSMUIp);
        smuConnectInfo.setRemotePort(CommonConstants.SMU_PORT);
        smuConnectInfo.setLocalIp(pcgLocalIp);

        NssLinkContainer.getInstance().addLink(CommonConstants.SMU_ELEMENT_TYPE, smuConnectInfo,
                DefaultNssLinkStatusReporter.getInstance());

        return connectSMUIp;
    }

    @Override
    public void getDomainRoteResp(NssCmd cmd) 
    {
        // Looks up the pending bean that sendQueryRouteRequest registered; a reply after
        // getDomianRouteMap has removed it is only logged.
        DomainRoutesBean info = domainRouteMap.get(cmd.getTransID());
        if (null == info)
        {
            LOGGER.error(cmd.getTransID() + "did not  exist!!!!,error msg getDomainRoteResp");
            return;
        }

        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        else
        {
            LOGGER.info("receive getDomainRote Resp msg is " + MsgUtil.filterPwdLogMessage(xmlMsg)
                    + " trans id" + cmd.getTransID());
        }

        // A null parse result skips the notify, so the waiter runs to its timeout; the SMU-info
        // handler, by contrast, notifies even on a null result.
        DomainRoutesBean domainRouteBean = XmlTools.transXml2Bean(xmlMsg, DomainRoutesBean.class);
        if (null == domainRouteBean)
        {
            LOGGER.error("xml trans error");            
        }
        else
        {
            // Only the list is copied in, because the waiter holds the pending bean and its
            // monitor, not the parsed one.
            info.setDomainRoutes(domainRouteBean.getDomainRoutes());
            synchronized (info.getSynObject()) 
            {
                info.getSynObject().notifyAll();
            }
        }
    }

    @Override
    public Map<String, DomainRouteBean> getDomianRouteMap() 
    {
        // Once the cache is set, every call returns it at once, and no request is sent.
        Map<String, DomainRouteBean> routeBeansMap = NssSubSystem.getInstance().getDomainRoutesMap();
        if (null != routeBeansMap)
        {
            return routeBeansMap;
        }

        String transactionNo = sendQueryRouteRequest();
        if (StringUtils.isEmpty(transactionNo))
        {
            LOGGER.error("send get domain route fail.");
            return null;
        }

        // sendQueryRouteRequest registered this bean under the transaction number before sending,
        // so that getDomainRoteResp can find this bean and its monitor.
        DomainRoutesBean domainRoutesBean = domainRouteMap.get(transactionNo);
        Object synObject = domainRoutesBean.getSynObject();

        synchronized (synObject)
        {
            // A null or empty route list counts as not yet answered, so the thread waits.
            if (!ListUtils.isListNotEmpty(domainRouteMap.get(transactionNo).getDomainRoutes()))
            {
                boolean wait = true;
                try
                {
                    while (wait)
                    {
                        synObject.wait(30000);
                        wait = false;
                    }
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    LOGGER.error("synObject time out");
                }
            }
        }
        // Removing the entry here stops the static map from growing with finished queries, whether
        // they succeeded or timed out.
        DomainRoutesBean bean = domainRouteMap.remove(transactionNo);
        if (null == bean)
        {
            LOGGER.error("get domain route fail, transNo is " + transactionNo);
            return null;
        }

        List<DomainRouteBean> routesBean = bean.getDomainRoutes();

        // An empty or missing list leaves the cache unset and returns null, so the next call sends
        // a fresh query.
        if (ListUtils.isListNotEmpty(routesBean))
        {
            routeBeansMap = new ConcurrentHashMap<String, DomainRouteBean>();
            for (DomainRouteBean domainRouteBean : routesBean)
            {
                // Routes are keyed by domain code; if two routes share a code, the later one in
                // the list replaces the earlier.
                routeBeansMap.put(domainRouteBean.getDomainCode(), domainRouteBean);
            }
            NssSubSystem.getInstance().setDomainRoutesMap(routeBeansMap);
            LOGGER.info("get domain route success");
            return routeBeansMap;
        }
        else
        {
            LOGGER.error("get domain route fail");
            return null;
        }
    }

    @Override
    public DomainRouteBean getDomianRoute(String domainCode)
    {
        // May block for up to 30 seconds when the route cache is still empty, because
        // getDomianRouteMap then queries the SMU.
        Map<String, DomainRouteBean> routeBeansMap = getDomianRouteMap();
        DomainRouteBean domainRouteBean = null;

        if (null != routeBeansMap)
        {
            domainRouteBean = routeBeansMap.get(domainCode);
        }
        else
        {
            LOGGER.error("get domain route fail,domainCode" + domainCode);
        }
        return domainRouteBean;
    }

    @Override
    public boolean sendSmuReg()
    {
        boolean regSuccess = true;
        LOGGER.info("send reg msg to smu");
        // Sends the register request with an empty body over the long-lived SMU link and uses the
        // returned command as the reply.
        NssCmd cmd = CommonMethod.sendReqMsgToLongConnect(NssMsgType.NSS_PCG_REGISTER_REQ, "",
                NssSubSystem.getInstance().getSmuElement(), CommonConstants.SMU_ELEMENT_TYPE);

        // Registration counts as successful only when a reply exists and its response code is 0; a
        // null reply and any other code both give false.
        if (null != cmd && 0 == cmd.getNssBaseMessage().getRspCode())
        {
            LOGGER.info("register to smu successful");
        }
        else
        {
            regSuccess = false;
            LOGGER.error("register to smu fail");
        }

        return regSuccess;
    }
    
    /**
     * 根据控制器下发信息，更新域路由信息
     */
    @Override
    public void updateDomainRoute(NssCmd cmd)
    {
        NssMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        else
        {
            LOGGER.info("receive update DomainRote Req msg is " + MsgUtil.filterPwdLogMessage(xmlMsg)
                    + " trans id" + cmd.getTransID());
        }

        // Unlike the query path, an update replaces the whole cache with a new map, so a route
        // left out of the update disappears from the cache.
        DomainRoutesBean domainRoutesBean = XmlTools.transXml2Bean(xmlMsg, DomainRoutesBean.class);
        if (null == domainRoutesBean)
        {
            LOGGER.error("xml trans error");            
        }
        else
        {
            ConcurrentHashMap<String, DomainRouteBean> routeBeansMap = new ConcurrentHashMap<String, DomainRouteBean>();

            for (DomainRouteBean domainRouteBean : domainRoutesBean.getDomainRoutes())
            {
                routeBeansMap.put(domainRouteBean.getDomainCode(), domainRouteBean);
            }
            NssSubSystem.getInstance().setDomainRoutesMap(routeBeansMap);
            LOGGER.info("update domain route success");            
        }

    }

    /**
     * 获取SMU 状连接的OMU域编码
     * 返回第一条本域路由信息的域编码
     */
    @Override
    public String getLongConnectSmuDomainCode()
    {
        // An empty string is returned both when no route map can be obtained and when no entry is
        // marked local.
        String originDomainCode = "";
        DomainRouteBean domainRouteBean = null;
        Map<String, DomainRouteBean> domainRoutesMap = getDomianRouteMap();
        if (null == domainRoutesMap)
        {
            return originDomainCode;
        }

        Iterator<Map.Entry<String, DomainRouteBean>> domainRoteEntryIterator = domainRoutesMap.entrySet().iterator();
        while (domainRoteEntryIterator.hasNext())
        {
            Map.Entry<String, DomainRouteBean> domainCodeEntry = domainRoteEntryIterator.next();
            domainRouteBean = domainCodeEntry.getValue();
            // Takes the first entry met in the map's iteration order with isLocalDomain equal to
            // 1.
            if (null != domainRouteBean && domainRouteBean.getIsLocalDomain() == 1)
            {
                originDomainCode = domainRouteBean.getDomainCode();
                break;
            }
        }
        return originDomainCode;
    }

    /**
     * 更新通知信息
     */
    @Override
    public void updateDomainNotifyInfo(NssCmd cmd)
    {
        NssMessage xmlMessage = new NssXmlMessage();
        xmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = xmlMessage.getMessage();

        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        LOGGER.info("receive DomainInfoNotifyListener Req msg is "
                + MsgUtil.filterPwdLogMessage(xmlMsg) + " trans id" + cmd.getTransID());

        // The notify body is parsed before the route map is fetched, so a bad body returns without
        // triggering a route query.
        NotifyDomainInfoReqBean notifyDomainInfoReqBean = XmlTools.transXml2Bean(xmlMsg,
                NotifyDomainInfoReqBean.class);
        if (null == notifyDomainInfoReqBean)
        {
            LOGGER.error("updateDomainNotifyInfo", "", "xml trans error");
            return;
        }

        Map<String, DomainRouteBean> domainRoutesMap = getDomianRouteMap();
        if (null == domainRoutesMap)
        {
            return;
        }

        Iterator<Map.Entry<String, DomainRouteBean>> domainRoteEntryIterator = domainRoutesMap.entrySet().iterator();
        DomainRouteBean domainRouteBean = null;
        while (domainRoteEntryIterator.hasNext())
        {
            Map.Entry<String, DomainRouteBean> domainRouteEntry = domainRoteEntryIterator.next();
            domainRouteBean = domainRouteEntry.getValue();

            // Only the first local-domain entry met is changed, and it is changed in place in the
            // cached map.
            if (null != domainRouteBean && domainRouteBean.getIsLocalDomain() == 1)
            {
                DomainInfoBean domainInfoBean = notifyDomainInfoReqBean.getDomainInfoBean();
                if (null != domainInfoBean && null != domainInfoBean.getProgresiveTransmitPlatform())
                {
                    domainRouteBean.setIsProTransmit(domainInfoBean.getProgresiveTransmitPlatform().getIsSupportTransmit());
                }
                else
                {
                    // A notify without progressive-transmit platform info resets the flag to 0
                    // instead of leaving the old value.
                    domainRouteBean.setIsProTransmit(0);
                }
                // The bean was already changed in place, so this stores the same object under the
                // same key.
                domainRoutesMap.put(domainRouteEntry.getKey(), domainRouteBean);

                break;
            }
        }
    }

    /**
     * 判断本地是否为渐进式
     * @return
     */
    @Override
    public boolean isLocalDomainProTransmit()
    {
        Map<String, DomainRouteBean> domainRoutesMap = getDomianRouteMap();
        if (null == domainRoutesMap)
        {
            return false;
        }

        Iterator<DomainRouteBean> domainRoteIterator = domainRoutesMap.values().iterator();
        DomainRouteBean domainRouteBean = null;
        while (domainRoteIterator.hasNext())
        {
            domainRouteBean = domainRoteIterator.next();
            // True as soon as any entry is both local (isLocalDomain 1) and progressive
            // (isProTransmit 1); if no route map can be obtained, the result is false.
            if (null != domainRouteBean && domainRouteBean.getIsLocalDomain() == 1
                    && domainRouteBean.getIsProTransmit() == 1)
            {
                LOGGER.info("domain smu getProTransmit");
                return true;
            }
        }

        return false;        
    }

    /**
     * get smsu ip，connect smu
     * <p>
     * Title: getConnectIp
     * </p>
     * <p>
     * Description: return server ip,connect server
     * </p>
     *
     * @param smuInfo
     * @return
     * 
     */
    private String getConnectIp(SmuInfoRespBean smuInfo)
    {
        String connectIp = "";
        String deviceType = smuInfo.getDeviceType();
        // VMU and MPU devices connect to their own local IP, and PAU devices to the father IP. For
        // example, a device type equal to the PAU constant returns getFatherIp().
        if (deviceType.equals(String.valueOf(CommonConstants.PCG_TYPE_VMU)) || deviceType.equals((String.valueOf(CommonConstants.PCG_TYPE_MPU))))
        {
            connectIp = smuInfo.getLocalIp();
        }
        else if (deviceType.equals(String.valueOf(CommonConstants.PCG_TYPE_PAU)))
        {
            connectIp = smuInfo.getFatherIp();
        }
        else
        {
            LOGGER.error("deviceType is illegal, deviceType:" + deviceType);
        }
        
        return connectIp;
    }

    /**
     * 向SMU发送获取域路由请求
     *
     * @return 事务号，发送失败时返回null
     */
    private String sendQueryRouteRequest() 
    {
        String transactionNo = null;

        // The request is a header with a message type and no XML body; the reply is matched by the
        // transaction number the encoded message carries.
        NssHeader nssHeader = new NssHeader();
        nssHeader.setMsgType(NssMsgType.NSS_GET_DOMAIN_ROUTE_REQ);

        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.setHeader(nssHeader);
        nssXmlMessage.setXmlMsg(null);

        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        // Without an SMU element, nothing is registered or sent and null is returned.
        if (null == NssSubSystem.getInstance().getSmuElement())
        {
            LOGGER.info("sendQueryRouteRequest, invalid net element info.");
            return null;
        }

        NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getSmuElement().getElementType(),
                NssMsgType.NSS_GET_DOMAIN_ROUTE_REQ, NssSubSystem.getInstance().getSmuElement().getLinkID(),
                nssBaseMessage.getTransactionNo(), nssBaseMessage);
        transactionNo = nssBaseMessage.getTransactionNo();
        LOGGER.info("send get domain route, transid is " + transactionNo);

        DomainRoutesBean domainRoutesBean = new DomainRoutesBean();
        domainRoutesBean.setSynObject(new byte[0]);
        // The pending bean is stored before sending so that even a very fast reply finds it; if
        // the send fails, it is removed again and null is returned.
        domainRouteMap.put(transactionNo, domainRoutesBean);
        if (!NssLinkContainer.getInstance().sendMsg(cmd))
        {
            domainRouteMap.remove(transactionNo);
            transactionNo = null;
        }

        return transactionNo;
    }

    /**
     * 向OMU发送查询smu信息请求
     *
     * @param querySccInfoLinkBean
     * @return 事务号，发送失败时返回null
     */
    private String queryLocalConfig(QuerySccInfoLinkBean querySccInfoLinkBean) 
    {
        String transactionNo = null;

        NssHeader nssHeader = new NssHeader();
        nssHeader.setMsgType(NssMsgType.NSS_LOCAL_CONFIG_QUERY_PORTAL_REQ);

        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.setHeader(nssHeader);
        nssXmlMessage.setXmlMsg(null);

        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();

        // Same request shape as the route query, but sent to the OMU element.
        NssCmd cmd = new NssCmd(
                NssSubSystem.getInstance().getOmuElement().getElementType(),
                NssMsgType.NSS_LOCAL_CONFIG_QUERY_PORTAL_REQ, NssSubSystem.getInstance().getOmuElement()
                        .getLinkID(), nssBaseMessage.getTransactionNo(), nssBaseMessage);
        transactionNo = nssBaseMessage.getTransactionNo();

        // Stored before sending for the same reason as in sendQueryRouteRequest;
        // querySmuInfoNssResp looks the bean up by the transaction ID of the reply.
        putQuerySccInfoCacheIntoMap(transactionNo, querySccInfoLinkBean);
        if (!NssLinkContainer.getInstance().sendMsg(cmd))
        {
            removeQuerySccInfoCacheFromMap(nssBaseMessage.getTransactionNo());
            transactionNo = null;
        }

        return transactionNo;
    }
    
    /**
     * linkMap is static, so pending SMU-info queries are shared across all instances of this
     * class.
     */
    private void putQuerySccInfoCacheIntoMap(String transactionNo, QuerySccInfoLinkBean querySccInfoLinkBean)
    {
        linkMap.put(transactionNo, querySccInfoLinkBean);          
    }
    
    private QuerySccInfoLinkBean getQuerySccInfoCacheFromMap(String transactionNo)
    {
        return linkMap.get(transactionNo);
    }
    
    private void removeQuerySccInfoCacheFromMap(String transactionNo)
    {
        linkMap.remove(transactionNo);
    }
}
