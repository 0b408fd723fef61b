/*
 * Fetches the device catalog of an external domain and saves it as shared devices. A request from
 * an NSS command becomes a SIP MANSCDP query, and catalogMap holds a session keyed by message
 * sequence that merges the response packets. Once every packet has arrived, the entries are
 * filtered into a CatalogEvent, deduplicated and stored. A per-domain lock, guarded by
 * querySynLock, is taken before the SIP send and released on failure, error response or
 * completion; it also expires after 5 minutes. A periodic task queries the online domains one at a
 * time, waiting for each lock to clear.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.constants.TransProtocolEnum;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.CommonUtil;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.TransUtil;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.model.httpbean.CatalogReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipCatalogRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipConfigDownloadRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipDeviceConfigReqBean;
import com.huawei.pcg.protocol.milestone.MilestoneAdapter;
import com.huawei.pcg.protocol.milestone.bean.AuthInfo;
import com.huawei.pcg.protocol.milestone.util.MilestoneUtils;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCommonCallback;
import com.huawei.pcg.service.catalog.CatalogClientService;
import com.huawei.pcg.service.catalog.CommCatalogClientProcess;
import com.huawei.pcg.service.catalog.StorExternCatalogService;
import com.huawei.pcg.service.catalog.bean.CatalogSessionBean;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;
import com.huawei.pcg.service.catalog.timer.CatalogTimeoutTimer;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * catalogMap and querySynLock are static, so sessions and lock checks are shared by every instance
 * of this class, while counter and doingCatalogTaskNow belong to each instance.
 */
public class CatalogClientServiceImpl extends CommCatalogClientProcess implements CatalogClientService
{
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Sessions keyed by SIP message sequence. The map is concurrent and static because the
     * response handler, the SIP callbacks and CatalogTimeoutTimer (which is handed the map itself)
     * all reach the same entries. An entry is added before the SIP send. It is removed on
     * completion, on an error response, or by catalogRspMessage with result 1.
     */
    private static Map<Integer, CatalogSessionBean> catalogMap = new ConcurrentHashMap<Integer, CatalogSessionBean>();
    
    /**
     * Age in milliseconds after which a domain's catalog lock counts as stale: 300000 ms is 5
     * minutes. checkLockStatus replaces a lock this old, and the timer task stops waiting on it.
     */
    private static final int CATALOG_LOCK_TIMEOUT = 300000;
    
    /**
     * Device types whose parent, when that parent is a type 00 node, becomes their main device in
     * filterShareDevList.
     */
    private static final List<String> CHILD_DEV_NUM = Arrays.asList("01", "02", "03");
    
    /** 超时定时器 */
    private ScheduledManager scheduleManager = ScheduledManager.getInstance();
    
    @Autowired
    private StorExternCatalogService storExternCatalogService;
    
    /**
     * Holds the per-domain catalog lock map; each value is the time the lock was taken, in
     * milliseconds, stored as a string.
     */
    private ExternDomainServerManager externDomainServerManager = ExternDomainServerManager.getInstance();
    
    /**
     * Static monitor guarding every access to the per-domain catalog lock map in
     * externDomainServerManager.
     */
    private static byte[] querySynLock = new byte[0];
    
    @Autowired
    private CommonManager commonManager;
    
    @Autowired
    private ShareResInfoDao shareResInfoDao;
    
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    /**
     * Set for the whole duration of doCatalogQueryTimerTask, including its sleeps, so that a new
     * trigger returns at once instead of starting a second walk.
     */
    private boolean doingCatalogTaskNow = false;
    
    /**
     * Counts catalog stores that found a type 01 device, across all domains; its parity picks
     * which follow-up configuration message is sent.
     */
    private int counter = 0;
    
    /**
     * query device catalog from external domain message process
     * @param msg message
     * @param needResponse need response to portal
     * @throws EIVSException it
     */
    @Override
    public void queryDeviceCatalogFromExdomain(NssCmd msg, boolean needResponse)
        throws EIVSException
    {
        // When Pcg.isVCN500orVCN5x0 is true, the request is rejected with error code 1 before any
        // parsing.
        if (Pcg.isVCN500orVCN5x0())
        {
            LOGGER.info("VCN500 or VCN5x0 is not allowed to get share device from exdomain");
            throw new EIVSException("1", "VCN500 or VCN5x0 is not allowed to get share device from exdomain");
        }
        
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // The command payload is read as XML text. An empty body ends the call quietly: no lock is
        // taken and no reply is sent.
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        String exdomainCode;
        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.info("queryDeviceCatalogFromExdomain", "xml message is empty.");
            return;
        }
        
        // Message type as text; MsgTransHandler uses it to choose the HTTP-to-SIP conversion.
        String msgType = msg.getMsgType() + "";
        
        try
        {
            // Expects the path Content/ExDomainInfo/ExDomainCode. A parse failure is logged and
            // rethrown as EIVSException 279139001 with the raw XML.
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element content = doc.getRootElement();
            exdomainCode = content.element("ExDomainInfo").element("ExDomainCode").getTextTrim();
        }
        catch (DocumentException e)
        {
            LOGGER.error("queryDeviceCatalogFromExdomain",
                String.valueOf(279139001),
                "xml parse error,xml =" + xmlMsg,
                e);
            
            throw new EIVSException("279139001", "xml parse error,xml =" + xmlMsg, e);
        }
        
        LOGGER.info("queryDeviceCatalogFromExdomain",
            "receive a request message. exdomainCode[" + exdomainCode + "] msgType[" + msgType + "]");
        
        // Only status 1 counts as online. Any other status is rejected with 279139010 before a
        // lock exists.
        ExternDomainInfo exDomainInfo = commonManager.getExternDomainInfo(exdomainCode);
        
        if (exDomainInfo.getStatus() != 1)
        {
            throw new EIVSException("279139010", " exdomain[" + exdomainCode + "] is not online! ");
        }
        
        // Domains of the milestone protocol type are served synchronously by
        // processGetMilestoneDeviceInfo, with no SIP message, session or lock. Domains of the DB33
        // type are refused.
        if (exDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE)
        {
            processGetMilestoneDeviceInfo(exDomainInfo, msg);
            return;
        }
        else if (exDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
        {
            throw new EIVSException("1",
                " exdomain[" + exdomainCode + "] DB33 protocol not support catalog! ");
        }
        
        // 解析并转换XML后，发送sip消息到外域
        CatalogReqBean resourceRequestBean = new CatalogReqBean();
        
        // The domain and protocol info are looked up again from DomainInfoMemory. The protocol's
        // connDomainCode becomes the local domain code in the request, and a fresh device-control
        // sequence number names the session.
        ExternDomainInfo externDomainInfo = domainInfoMemory.getExdomainInfo(exdomainCode);
        DomainProtocolInfo domainProtocolInfo =
            domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        resourceRequestBean.setLodomainCode(domainProtocolInfo.getConnDomainCode());
        resourceRequestBean.setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());
        resourceRequestBean.setExtCode(exdomainCode);
        
        // After the target URL is built, checkLockStatus claims the domain's lock. It throws
        // 279139007 if another query on the same domain is under 5 minutes old. That exception is
        // raised outside the try below, so the other request's lock stays in place.
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
        
        // 加锁、校验锁
        checkLockStatus(exdomainCode);
        
        // 调转换
        String reqData = null;
        // Everything in this block runs while the lock is held. Any EIVSException releases the
        // lock and is rethrown as 279139008.
        try
        {
            reqData = MsgTransHandler.executeHttpToSipReq(resourceRequestBean,
                String.valueOf(externDomainInfo.getProtocolType()),
                msgType);
            
            // The converted request is sent as MANSCDP XML with the third argument false.
            SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
            int msgSeq = resourceRequestBean.getMsgSeq();
            
            // 加入catalog MAP
            CatalogSessionBean catalogSessionBean = new CatalogSessionBean();
            catalogSessionBean.setSumNum(0);
            catalogSessionBean.setCurrNum(0);
            // The session is registered with zero counts before the SIP send, so a response that
            // arrives quickly still finds it in processExdomainCatalogResponse.
            catalogMap.put(msgSeq, catalogSessionBean);
            
            // 起callback timer
            CatalogTimeoutTimer catalogTimeoutTimer = new CatalogTimeoutTimer(catalogMap, msgSeq);
            
            // 发送sip请求
            SipAdapter.sendMessage(sipUrlBean,
                sipMsgBean,
                new QueryCatalogCallBack(msg, needResponse, msgSeq, exdomainCode));
            
            // 起定时器，限制接收response的时间（秒）
            int timeout = 1800;
            
            // The 1800-second limit is scheduled as 1,800,000 ms under the pair (msgSeq, CATALOG).
            // Every cleanup path cancels the timer with that same pair.
            scheduleManager.schedule(catalogTimeoutTimer,
                (timeout * 1000L),
                msgSeq,
                "CATALOG");
            
            LOGGER.info("queryDeviceCatalogFromExdomain",
                "send sip message to exdomain. exdomainCode[" + resourceRequestBean.getExtCode() + "] request data["
                    + reqData + "]");
            
        }
        catch (EIVSException e)
        {
            // Releases the lock taken above, so the next query on this domain is not blocked for 5
            // minutes.
            removeLockRelation(exdomainCode);
            LOGGER.error("queryDeviceCatalogFromExdomain fail,externdomain code is" + exdomainCode);
            throw new EIVSException("279139008", e.getErrorContent(), e);
        }
    }
    
    /**
     * 
     * 接收外域返回的Catalog查询请求的应答，进行filter后存储到DB
     * @param sipMsgRspBean sip message response bean
     */
    @Override
    public void processExdomainCatalogResponse(SipMsgRspBean sipMsgRspBean)
    {
        final ExternDomainInfo externDomainInfo;
        try
        {
            // A response from an unknown source domain is dropped without touching any session,
            // timer or lock.
            externDomainInfo = domainInfoMemory.getExdomainInfo(sipMsgRspBean.getSrcCode());
        }
        catch (EIVSException e)
        {
            LOGGER.error("externDomainInfo is null. exdomainCode:" + sipMsgRspBean.getSrcCode());
            return;
        }
        Object object = sipMsgRspBean.getSipRespXmlToBean();
        int msgSeq = sipMsgRspBean.getMsgSeq();
        
        // A sequence with no session is ignored: it was never requested here, has already been
        // cleared, or was removed by the timer.
        CatalogSessionBean catalogSessionBean = catalogMap.get(msgSeq);
        
        if (null == catalogSessionBean)
        {
            // 没有接收请求
            LOGGER.error("unhandled message, catalogSessionBean is null. msgSeq:" + msgSeq);
            return;
        }
        
        // Only a SipCatalogRespBean carries catalog packets. Any other body goes to the else
        // branch, which tears the session down.
        if (object instanceof SipCatalogRespBean)
        {
            // 检查并清除缓存消息
            SipCatalogRespBean sipCatalogRespBean = (SipCatalogRespBean)object;
            String result = sipCatalogRespBean.getResultCode();
            // Any result code other than "0" ends the session. The entry, the timer and the lock
            // are removed, and the lock key here is the response's resource code.
            if (!"0".equals(result))
            {
                // 非正常业务应答，清除缓存、定时器和锁
                catalogMap.remove(msgSeq);
                scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
                removeLockRelation(sipCatalogRespBean.getResourceCode());
                
                return;
            }
            
            // 存缓存后，若所有消息包（catalog）都已收到，将其存入DB
            if (!updateCatalogInfo(catalogSessionBean, sipCatalogRespBean))
            {
                // Returns while packets are still missing, or after another packet has already
                // completed the session. Session, timer and lock then stay in place for the
                // remaining packets.
                return;
            }
            
            LOGGER.info("processExdomainCatalogResponse",
                "receive finished. msgSeq:" + msgSeq + ", sum:" + catalogSessionBean.getSumNum() + ", currNum:"
                    + catalogSessionBean.getCurrNum());
            
            // 对response的catalog进行filter处理，加入到ShareDevInfoBean，并统计摄像机个数
            final CatalogEvent catalogEvent = filterShareDevList(externDomainInfo,
                catalogSessionBean.getSipCatalogRespBean());
            
            // The merged response held by the session is given the camera count, the source domain
            // code and the domain id. The sum is also copied onto the packet that completed the
            // session.
            sipCatalogRespBean.setSumNum(catalogSessionBean.getSumNum());
            catalogSessionBean.getSipCatalogRespBean().setCamNum(catalogEvent.getCamNum() + "");
            catalogSessionBean.getSipCatalogRespBean().setDomainExtCode(sipMsgRspBean.getSrcCode());
            catalogSessionBean.getSipCatalogRespBean().setExternDomainId(externDomainInfo.getId());
            
            // Duplicates are removed from the add list in place before storage.
            filterDuplicateCatalog(catalogEvent);
            
            long bt = System.currentTimeMillis();
            // Storage runs before the teardown, so the domain's lock keeps new queries out until
            // the store has finished.
            storExternCatalogService.storExternCataLog(externDomainInfo, catalogEvent);
            
            // 清除缓存消息
            catalogMap.remove(msgSeq);
            scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
            removeLockRelation(sipCatalogRespBean.getResourceCode());
            LOGGER.info("storExternCataLog over",
                "cost time:" + (System.currentTimeMillis() - bt) + "ms gSeq:" + msgSeq);
            
            // After storage, the domain's stored devices are read back (second argument 1). The
            // first one of type 01 becomes the target of exactly one follow-up configuration
            // message.
            List<ShareDevInfoBean> shareDevInfoList =
                shareResInfoDao.queryDevListByExdomainCode(externDomainInfo.getConnDomainCode(),
                    1);
            ShareDevInfoBean temp = null;
            for (ShareDevInfoBean shareDevInfoBean : shareDevInfoList)
            {
                if ("01".equals(shareDevInfoBean.getDeviceType()))
                {
                    temp = shareDevInfoBean;
                    break;
                }
            }
            
            if (null != temp)
            {
                // 交替下发配置查询和设备配置消息
                counter++;
                // counter is incremented before the test. The first qualifying store (counter 1)
                // sends DeviceConfig, the second (counter 2) sends ConfigDownload, and they
                // alternate from then on, whichever domain they belong to.
                if (counter % 2 == 0)
                {
                    SipConfigDownloadRespBean sipConfigDownloadRespBean = new SipConfigDownloadRespBean();
                    sipConfigDownloadRespBean.setSn(5);
                    sipConfigDownloadRespBean.setDeviceCode(temp.getDeviceID());
                    sipConfigDownloadRespBean
                        .setConfigType("BasicParam/VideoParamOpt/SVACEncodeConfig/SVACDecodeConfig");
                    // Becomes a Query/ConfigDownload document carrying only DeviceID and
                    // ConfigType.
                    String configDownloadStr = executeHttpToSipResp(sipConfigDownloadRespBean);
                    LOGGER.info(configDownloadStr);
                    SipMsgBean sipMsgBean =
                        commonManager.getSipMsgBean(configDownloadStr, "application/MANSCDP+xml", false);
                    try
                    {
                        String deviceInfoSrcCode = sipMsgRspBean.getSrcCode();
                        String deviceInfoProtocolType = sipMsgRspBean.getProtocolType();
                        // The follow-up goes back to the domain that answered, found by its source
                        // code and numeric protocol type. An empty source code becomes an
                        // EIVSException, which the catch below only logs.
                        int protocolType = Integer.parseInt(deviceInfoProtocolType);
                        if (StringUtils.isEmpty(deviceInfoSrcCode))
                        {
                            LOGGER.info("processExdomainConfigDownload", "deviceInfoSrcCode is null.");
                            throw new EIVSException("2", "deviceInfoSrcCode is null or not valid.");
                        }
                        
                        SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(deviceInfoSrcCode, protocolType);
                        // Without a server URL the follow-up is skipped; the catalog has already
                        // been stored.
                        if (null == sipUrlBean)
                        {
                            LOGGER.info("processExdomainConfigDownload", "sipUrlBean is  null.");
                            return;
                        }
                        
                        // Sent with a SipCommonCallback, so its answer is not routed back into
                        // this class.
                        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
                    }
                    catch (EIVSException e)
                    {
                        LOGGER.error("processExdomainConfigDownload",
                            "2",
                            "send config download message fail: " + e.getErrorContent(),
                            e);
                        return;
                    }
                    LOGGER.info("processExdomainConfigDownload",
                        "response a success message to domainCode[" + temp.getExDomainCode() + "] content["
                            + configDownloadStr + "]");
                }
                else
                {
                    // DeviceConfig control request that names the device by its stored ID and
                    // name.
                    SipDeviceConfigReqBean sipDeviceConfigReqBean = new SipDeviceConfigReqBean();
                    sipDeviceConfigReqBean.setDeviceCode(temp.getDeviceID());
                    sipDeviceConfigReqBean.setDeviceName(temp.getName());
                    String deviceConfigStr = executeHttpToSipRespDCF(sipDeviceConfigReqBean);
                    LOGGER.info(deviceConfigStr);
                    SipMsgBean sipMsgBean = commonManager.getSipMsgBean(deviceConfigStr, "application/MANSCDP+xml", false);
                    try
                    {
                        String deviceInfoSrcCode = sipMsgRspBean.getSrcCode();
                        String deviceInfoProtocolType = sipMsgRspBean.getProtocolType();
                        int protocolType = Integer.parseInt(deviceInfoProtocolType);
                        // Routed the same way as the ConfigDownload branch, but without the
                        // empty-source check.
                        SipUrlBean sipUrlBean = commonManager.getServerSipUrlBean(deviceInfoSrcCode, protocolType);
                        if (null == sipUrlBean)
                        {
                            LOGGER.info("processExdomainCatalogResponse", "sipUrlBean is null");
                            return;
                        }
                        
                        SipAdapter.sendMessage(sipUrlBean, sipMsgBean, new SipCommonCallback());
                    }
                    catch (EIVSException e)
                    {
                        LOGGER.error("processExdomainConfigDownload",
                            "2",
                            "send device config message fail: " + e.getErrorContent(),
                            e);
                        return;
                    }
                    LOGGER.info("processExdomainConfigDownload",
                        "response a success message to domainCode[" + temp.getExDomainCode() + "] content["
                            + deviceConfigStr + "]");
                }
            }
            
        }
        else
        {
            // 错误消息处理，清除缓存、定时器和锁
            LOGGER.error("processExdomainCatalogResponse,"
                + "error response to protal or cu," + "msg:NSS_GET_EXDOMAIN_TREE_RSP. ");
            // A non-catalog body clears the session, the timer and the lock. Here the lock key is
            // the response's source code.
            catalogMap.remove(msgSeq);
            scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
            removeLockRelation(sipMsgRspBean.getSrcCode());
        }
    }
    
    /**
     * Builds a Query/ConfigDownload document from MessageUtil's schema, appending only DeviceID
     * and ConfigType under the root.
     */
    private String executeHttpToSipResp(SipConfigDownloadRespBean rebean)
    {
        Document document = MessageUtil.constructSipXmlSchema("Query",
            "ConfigDownload",
            4);
        Element root = document.getRootElement();
        
        Element sn = root.addElement("DeviceID");
        sn.setText(rebean.getDeviceCode());
        
        Element statusElem = root.addElement("ConfigType");
        statusElem.setText(rebean.getConfigType());
        return document.asXML();
    }
    
    /**
     * Builds a Control/DeviceConfig document. Only DeviceID and Name come from the bean; every
     * other element is fixed literal text. Elements are emitted in call order, so reordering the
     * calls reorders the XML.
     */
    private String executeHttpToSipRespDCF(SipDeviceConfigReqBean rebean)
    {
        Document document = MessageUtil.constructSipXmlSchema("Control",
            "DeviceConfig",
            4);
        Element root = document.getRootElement();
        
        Element deviceIdElement = root.addElement("DeviceID");
        deviceIdElement.setText(rebean.getDeviceCode());
        
        Element basicParam = root.addElement("BasicParam");
        Element name = basicParam.addElement("Name");
        name.setText(rebean.getDeviceName());
        Element expiration = basicParam.addElement("Expiration");
        expiration.setText("3600");
        Element heartBeatInterval = basicParam.addElement("HeartBeatInterval");
        heartBeatInterval.setText("60");
        Element heartbeatCount = basicParam.addElement("HeartBeatCount");
        heartbeatCount.setText("3");
        
        // The encoder and decoder sections are fixed literal values that do not depend on the
        // device.
        Element svacEncode = root.addElement("SVACEncodeConfig");
        Element roiParam = svacEncode.addElement("ROIParam");
        Element roiFlag = roiParam.addElement("ROIFlag");
        roiFlag.setText("0");
        Element roiNumber = roiParam.addElement("ROINumber");
        roiNumber.setText("2");
        Element ite = roiParam.addElement("Item");
        Element roiSeq = ite.addElement("ROISeq");
        roiSeq.setText("1");
        Element topLeft = ite.addElement("TopLeft");
        topLeft.setText("1");
        Element bottomRight = ite.addElement("BottomRight");
        bottomRight.setText("1");
        Element roiQp = ite.addElement("ROIQP");
        roiQp.setText("1");
        Element backGroundQP = roiParam.addElement("BackGroundQP");
        backGroundQP.setText("0");
        Element backGroundQP1 = roiParam.addElement("BackGroundQP");
        backGroundQP1.setText("1");
        Element audioParam = svacEncode.addElement("AudioParam");
        Element audioRecognitionFlag = audioParam.addElement("AudioRecognitionFlag");
        audioRecognitionFlag.setText("1");
        
        Element svacDecode = root.addElement("SVACDecodeConfig");
        Element svcParam = svacDecode.addElement("SVCParam");
        Element svcstmMode = svcParam.addElement("SVCSTMMode");
        svcstmMode.setText("1");
        Element surveillanceParam = svacDecode.addElement("SurveillanceParam");
        Element timeShowFlag = surveillanceParam.addElement("TimeShowFlag");
        timeShowFlag.setText("1");
        Element eventShowFlag = surveillanceParam.addElement("EventShowFlag");
        eventShowFlag.setText("1");
        Element alertShowtFlag = surveillanceParam.addElement("AlertShowtFlag");
        alertShowtFlag.setText("1");
        
        return document.asXML();
    }
    
    /**
     * 定时下发查询目录的消息
     */
    @Override
    public void doCatalogQueryTimerTask()
    {
        // 定时任务开关
        if (!Pcg.isCatalogDoTimerTask())
        {
            return;
        }
        
        // 上次任务还没完成时直接返回
        if (doingCatalogTaskNow)
        {
            // A walk that is still running, even while it sleeps between domains, makes this
            // trigger a no-op.
            LOGGER.info("prev task is not finished yet and return.");
            return;
        }
        
        LOGGER.info("start catalog query timer task...");
        doingCatalogTaskNow = true;
        
        // 获取在线外域信息
        List<String> onlineExternDomain = DomainInfoMemory.getInstance().getOnlineExternDomain();
        
        // Domains are handled strictly one after another. Each one gets the same NSS request that
        // an operator command would carry.
        Document doc;
        for (String exDomainCode : onlineExternDomain)
        {
            
            LOGGER.info("begin to query catalog of extern domain = " + exDomainCode);
            
            // xml构造Catalog_Query_xml
            doc = DocumentHelper.createDocument();
            // Builds the exact XML path that queryDeviceCatalogFromExdomain parses:
            // Content/ExDomainInfo/ExDomainCode.
            Element contne = doc.addElement("Content");
            Element exDomainInfo = contne.addElement("ExDomainInfo");
            exDomainInfo.addElement("ExDomainCode").addText(exDomainCode);
            
            NssHeader nssHeader = new NssHeader();
            nssHeader.setMsgType(NssMsgType.NSS_GET_EXDOMAIN_TREE_REQ);
            NssXmlMessage nssXmlMessage = new NssXmlMessage();
            nssXmlMessage.setHeader(nssHeader);
            nssXmlMessage.setXmlMsg(doc.asXML());
            NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
            
            // The command is attributed to the OMU element's type and link id, with the encoded
            // message's transaction number.
            NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getOmuElement().getElementType(),
                NssMsgType.NSS_GET_EXDOMAIN_TREE_REQ,
                NssSubSystem.getInstance().getOmuElement().getLinkID(),
                nssBaseMessage.getTransactionNo(),
                nssBaseMessage);
            
            try
            {
                // needResponse is false, so the SIP callback sends no NSS reply. If the call fails
                // and releases its lock, the wait below sees no lock and moves on. If it failed
                // because another query holds the lock, the loop waits on that query instead.
                queryDeviceCatalogFromExdomain(cmd, false);
            }
            catch (EIVSException e)
            {
                LOGGER.error("processRequest",
                    String.valueOf(279139001),
                    "excuteCatalogQuery error",
                    e);
            }
            
            LOGGER.info("waiting for complete, extern domain = " + exDomainCode);
            
            // 等待执行完毕，每秒检查
            while (true)
            {
                String lockTime;
                // Polls once per second. The domain counts as done when the lock is gone, followed
                // by a 5-minute pause, or when the lock is at least 300000 ms old, with no pause.
                synchronized (querySynLock)
                {
                    lockTime = externDomainServerManager.getCatalogLockTimeFromMap(exDomainCode);
                }
                
                // Example: a lock taken at time t and checked at t+300000 gives 300000 <= 300000,
                // so waiting stops, even though the session's own timer allows 1800 seconds.
                if (lockTime != null
                    && CATALOG_LOCK_TIMEOUT <= (System.currentTimeMillis() - Long.parseLong(lockTime)))
                {
                    LOGGER.info("catalog query lock expired, extern domain = " + exDomainCode);
                    break;
                }
                
                if (lockTime == null)
                {
                    LOGGER.info("catalog query completed, extern domain = " + exDomainCode);
                    
                    // 当前外域查询完成，休眠5分钟，查询下一个外域
                    try
                    {
                        // The pause happens while doingCatalogTaskNow is set. A walk over N
                        // domains that each finish normally therefore lasts at least N times 5
                        // minutes.
                        TimeUnit.MINUTES.sleep(5);
                    }
                    catch (InterruptedException e)
                    {
                        LOGGER.error("sleep interrupted.");
                    }
                    break;
                }

                // 没有完成，则等待一秒
                try
                {
                    TimeUnit.SECONDS.sleep(1);
                }
                catch (InterruptedException e)
                {
                    LOGGER.error("sleep interrupted.");
                }
            }
        }

        // Cleared only after every domain has been processed, which re-enables the next trigger.
        doingCatalogTaskNow = false;
    }
    
    /**
     * 
     * 向portal发送消息
     * @param msg SMA发送消息
     */
    @Override
    public void catalogRspMessage(NssCmd msg, int resultCode, int msgSeq, String exdomainCode)
    {
        // 发送结果通知到Portal
        LOGGER.info(
            "catalogRspMessage",
            "pcg receive catalog resp, result:" + resultCode + ", send rsp msg to omu portal.");
        
        // 失败时清除缓存、定时器和锁
        if (resultCode == 1)
        {
            // Result 1 means the SIP request itself failed and no catalog will follow, so session,
            // timer and lock are cleared. Result 0 keeps them for the catalog packets still to
            // come.
            catalogMap.remove(msgSeq);
            scheduleManager.cancelTimerTask(msgSeq, "CATALOG");
            removeLockRelation(exdomainCode);
        }
        
        // Answers the original command with NSS_GET_EXDOMAIN_TREE_RSP and the result code, with no
        // body.
        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_EXDOMAIN_TREE_RSP, null, resultCode);
    }
    
    @Override
    public void filterDuplicateCatalog(CatalogEvent catalogEvent)
    {
        // 去重
        if (!CollectionUtils.isEmpty(catalogEvent.getDevAddList()))
        {
            // Deduplication relies on ShareDevInfoBean's equals and hashCode. Rebuilding through a
            // HashSet does not keep the original order. The event's own list object is cleared and
            // refilled, so every holder of it sees the change.
            Set<ShareDevInfoBean> shareDevSet = new HashSet<ShareDevInfoBean>(catalogEvent.getDevAddList());
            List<ShareDevInfoBean> shareDevList = new ArrayList<>(shareDevSet);
            
            catalogEvent.getDevAddList().clear();
            catalogEvent.getDevAddList().addAll(shareDevList);
        }
    }
    
    /**
     * @param externDomainInfo externDomainInfo
     * @param sipCatalogRespBean sipCatalogRespBean
     * @return CatalogEvent
     */
    private CatalogEvent filterShareDevList(ExternDomainInfo externDomainInfo, SipCatalogRespBean sipCatalogRespBean)
    {
        // Works in two passes. The first records each type 99 or 00 node with its parent and
        // counts type 01 entries. The second turns each kept entry into a ShareDevInfoBean,
        // rewriting parent and main device so that every device hangs under a directory known in
        // this catalog or under the domain root.
        CatalogEvent catalogEvent = new CatalogEvent();
        
        Map<String, String> parentDevMap = new HashMap<String, String>();
        // 统计摄像机的个数
        int camNum = 0;
        
        final List<CatalogSingleBean> catalogList = sipCatalogRespBean.getCatalogList();
        ShareDevInfoBean shareDevInfoBean = null;
        // 这里先预解析解决父目录层级关系。
        for (CatalogSingleBean catalogSingleBean : catalogList)
        {
            if (Arrays.asList("99", "00").contains(catalogSingleBean.getDevType()))
            {
                // 将系统id和其父亲id存起来
                parentDevMap.put(catalogSingleBean.getCatalogDevId(), catalogSingleBean.getParentIdc());
            }
            else if ("01".equals(catalogSingleBean.getDevType()))
            {
                camNum++;
            }
            
        }
        catalogEvent.setCamNum(camNum);
        for (final CatalogSingleBean catalogSingleBean : catalogList)
        {
            // The domain's own entry and type 04 entries are skipped. camNum was counted earlier,
            // so it still includes every type 01 entry.
            String devType = catalogSingleBean.getDevType();
            // 过滤自身和类型为04的节点
            boolean isNotShow = catalogSingleBean.getCatalogDevId().equals(externDomainInfo.getConnDomainCode())
                || "04".equals(devType);
            
            if (isNotShow)
            {
                continue;
            }
            
            // 子设备的父目录为系统目录时，将系统目录设为主设备，父目录取系统目录的父节点
            if (CHILD_DEV_NUM.contains(devType)
                && "00".equals(TransUtil.getResourceType(catalogSingleBean.getParentIdc())))
            {
                // For child types 01 to 03 whose parent has resource type 00, that parent becomes
                // the main device. The parent then moves up to the 00 node's own parent if the
                // first pass recorded it. Example: camera C under S (type 00, parent D) ends with
                // main device S and parent D.
                String parentCode = catalogSingleBean.getParentIdc();
                catalogSingleBean.setMainDevId(parentCode);
                
                if (parentDevMap.containsKey(catalogSingleBean.getParentIdc()))
                {
                    parentCode = parentDevMap.get(catalogSingleBean.getParentIdc());
                }
                    
                catalogSingleBean.setParentIdc(parentCode);
            }
            
            // Handles a slash-joined parent list. "A/S/B", where S is type 00, gives main device S
            // and parent A, and B is dropped. If every id is type 00, the slash-joined text stays
            // and is replaced by the domain root below, unless the first pass recorded that exact
            // string.
            if (catalogSingleBean.getParentIdc().contains("/"))
            {
                // 修正上报ParentID多值的问题
                final List<String> parentIds = new ArrayList<String>(
                    Arrays.asList(StringUtils.split(catalogSingleBean.getParentIdc(), "/")));
                
                Iterator<String> iterator = parentIds.iterator();
                while (iterator.hasNext())
                {
                    String parentId = iterator.next();
                    // 子设备中系统目录在父设备后面的情况
                    if (TransUtil.getResourceType(parentId).equals("00"))
                    {
                        catalogSingleBean.setMainDevId(parentId);
                        iterator.remove();
                    }
                }
                
                if (!parentIds.isEmpty())
                {
                    catalogSingleBean.setParentIdc(parentIds.get(0));
                    parentIds.remove(0);
                }
            }
            
            // Any parent not recorded as a type 99 or 00 node in this catalog is replaced by the
            // domain's connDomainCode, so orphaned entries attach to the domain root.
            if (!parentDevMap.containsKey(catalogSingleBean.getParentIdc()))
            {
                catalogSingleBean.setParentIdc(externDomainInfo.getConnDomainCode());
            }
            
            shareDevInfoBean = new ShareDevInfoBean();
            shareDevInfoBean.setName(catalogSingleBean.getName());
            shareDevInfoBean.setDeviceID(catalogSingleBean.getCatalogDevId());
            shareDevInfoBean.setDeviceType(catalogSingleBean.getDevType());
            
            // local_dev_code使用三方平台的外域deviceid#外域id
            String localDevCode = catalogSingleBean.getCatalogDevId() + "#" + externDomainInfo.getId();
            shareDevInfoBean.setLocalDevCode(localDevCode);
            shareDevInfoBean.setExDomainCode(externDomainInfo.getConnDomainCode());
            shareDevInfoBean.setDirect(2);
            shareDevInfoBean.setMainDevCode(catalogSingleBean.getMainDevId());
            // "0" if the device is offline and "1" if the device is online
            shareDevInfoBean.setIsOnline(Integer.parseInt(catalogSingleBean.getStatus()));
            shareDevInfoBean.setParentID(catalogSingleBean.getParentIdc());
            shareDevInfoBean.setManufacture(catalogSingleBean.getManufacturer());
            shareDevInfoBean.setModel(catalogSingleBean.getModel());
            shareDevInfoBean.setAddress(catalogSingleBean.getAddress());
            shareDevInfoBean.setCamType(Integer.parseInt(catalogSingleBean.getCamType()));
            shareDevInfoBean.setLongitude(catalogSingleBean.getLongitude());
            shareDevInfoBean.setLatitude(catalogSingleBean.getLatitude());
            shareDevInfoBean.setIpcDeviceId(catalogSingleBean.getIpcDeviceId());
            
            // 非目录节点设置传输协议
            if (!"99".equals(catalogSingleBean.getDevType()))
            {
                if ("ADD".equals(catalogSingleBean.getEvent())
                    && CommonUtil.isTureTheBitInValue(externDomainInfo.getExtendConfig(),
                        23))
                {
                    shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_TCP_PASSIVE.getValue());
                }
                else
                {
                    shareDevInfoBean.setTransProtocol(TransProtocolEnum.TRANS_PROTOCOL_RTP_UDP.getValue());
                }
            }
            // The entry's event string decides which list of the event the bean joins.
            catalogEvent.addShareDevInfo(shareDevInfoBean, catalogSingleBean.getEvent());
        }
        
        return catalogEvent;
    }
    
    /**
     * 加锁
     * 
     * @param exdomainCode exdomainCode
     * @throws EIVSException EIVSException
     */
    private void checkLockStatus(String exdomainCode)
        throws EIVSException
    {
        // 加锁、校验锁
        synchronized (querySynLock)
        {
            // The check and the update run under querySynLock, so two requests for one domain
            // cannot both find it free. Example with a lock taken at t: a request at t+120000 is
            // rejected because 120000 < 300000, while one at t+300000 replaces the lock with its
            // own time.
            String lockTime = externDomainServerManager.getCatalogLockTimeFromMap(exdomainCode);
            if (null != lockTime)
            {
                long currTime = System.currentTimeMillis();
                if ((CATALOG_LOCK_TIMEOUT) > (currTime - Long.parseLong(lockTime)))
                {
                    // 锁未超时，抛出异常
                    
                    LOGGER.error("catalog checkLockStatus",
                        "279139007",
                        "get catalog from exdomainCode[" + exdomainCode + "] operation is not finished!");
                    throw new EIVSException("279139007",
                        "get catalog from exdomainCode[" + exdomainCode + "] operation is not finished!");
                }
                else
                {
                    // 锁超时，需要删除锁并添加新锁
                    
                    // 先移除后增加
                    externDomainServerManager.removeCatalogLockFromMap(exdomainCode);
                    LOGGER.info("add lock after remove:exdomainCode" + exdomainCode);
                    externDomainServerManager.addGetCatalogLockInMap(exdomainCode, currTime + "");
                }
            }
            else
            {
                // 锁不存在，直接加锁
                LOGGER.info("add lock when nobody operator:exdomainCode" + exdomainCode);
                externDomainServerManager.addGetCatalogLockInMap(exdomainCode, System.currentTimeMillis() + "");
            }
        }
    }
    
    /**
     * 去掉锁
     * 
     * @param exdomainCode exdomainCode
     */
    private void removeLockRelation(String exdomainCode)
    {
        synchronized (querySynLock)
        {
            LOGGER.info("remove lock:exdomainCode" + exdomainCode);
            // Removes whatever lock the domain currently has, whichever request created it.
            externDomainServerManager.removeCatalogLockFromMap(exdomainCode);
        }
    }
    
    /**
     * 
     * 判断是否已收到所有包，若无置总和、当前数，若有将其他包合并至第一包 若已经处理过后续所有包
     * 
     * @param catalogSessionBean catalogSessionBean
     * @param sipCatalogRespBean sipCatalogRespBean 
     * @return boolean
     */
    private synchronized boolean updateCatalogInfo(CatalogSessionBean catalogSessionBean,
            SipCatalogRespBean sipCatalogRespBean)
    {
        // 需加锁，否则同时到达的sip message会判断为全部收到
        SipCatalogRespBean sessionSipCatalogRespBean = catalogSessionBean.getSipCatalogRespBean();
        
        // The method is synchronized on this instance, so packets of a session that arrive on
        // different threads are merged one at a time. alreadyStored ensures that only one caller
        // ever gets true, and later packets are discarded.
        if (catalogSessionBean.isAlreadyStored())
        {
            LOGGER.info("updateCatalogInfo", "receive finished. discard catalogInfo:" + sipCatalogRespBean);
            return false;
        }
        
        if (null != sessionSipCatalogRespBean)
        {
            // A packet's entries are appended to the response the session already holds, if it
            // holds one.
            sessionSipCatalogRespBean.getCatalogList().addAll(sipCatalogRespBean.getCatalogList());
        }
        
        // SumNum is overwritten by each packet and compared with the running count kept through
        // addNum. The session completes on the first packet that brings the count up to the sum.
        catalogSessionBean.setSumNum(sipCatalogRespBean.getSumNum());
        catalogSessionBean.addNum(sipCatalogRespBean.getCurrNum());
        
        if (catalogSessionBean.getCurrNum() >= catalogSessionBean.getSumNum())
        {
            
            catalogSessionBean.setAlreadyStored(true);
            return true;
        }
        else
        {
            LOGGER.info("processExdomainCatalogResponse",
                "receive not finished. msgSeq:" + sipCatalogRespBean.getMsgSeq() + ", sum:"
                    + catalogSessionBean.getSumNum() + ", currNum:" + catalogSessionBean.getCurrNum());
            return false;
        }
    }
    
    /**
     * 查询外域catalog callback
     */
    class QueryCatalogCallBack implements SipMessageCallback
    {
        /**
         * Carries the original command and session keys, so the outcome of the SIP transaction can
         * be reported. When msg is null or needResponse is false, both outcomes are ignored, and
         * cleanup is left to the response path or the timer.
         */
        private NssCmd msg = null;
        
        private boolean needResponse = false;
        
        private int msgSeq;
        
        private String exdomainCode;
        
        public QueryCatalogCallBack(NssCmd msg, boolean needResponse, int msgSeq, String exdomainCode)
        {
            this.msg = msg;
            this.needResponse = needResponse;
            this.msgSeq = msgSeq;
            this.exdomainCode = exdomainCode;
        }
        
        @Override
        public void doErrorResponse(SipMessage sipMessage)
        {
            if (null != msg && needResponse)
            {
                // A failed SIP request maps to result 1, which also clears session, timer and
                // lock.
                catalogRspMessage(msg, 1, msgSeq, exdomainCode);
            }
        }
        
        @Override
        public void doSuccessResponse(SipMessage sipMessage)
        {
            if (null != msg && needResponse)
            {
                // Success only acknowledges the request; the catalog itself arrives later through
                // processExdomainCatalogResponse.
                catalogRspMessage(msg, 0, msgSeq, exdomainCode);
            }
        }
    }
    
    private void processGetMilestoneDeviceInfo(ExternDomainInfo exDomainInfo, NssCmd msg)
    {
        // Reads the device list synchronously through the adapter and replaces all of the domain's
        // share records. Device IDs stay stable because each device is matched by IpcDeviceId to
        // the ID it had before.
        String exdomainCode = exDomainInfo.getConnDomainCode();
        AuthInfo authInfo = MilestoneUtils.buildAuthInfo(exDomainInfo, "", -1);
        List<ShareDevInfoBean> deviceList = MilestoneAdapter.getMileStoneSysInfo(authInfo, exDomainInfo);
        
        // 获取之前的共享信息
        Map<String, String> deviceIdMapper = new HashMap<>();
        ShareResInfo shareResInfo = new ShareResInfo();
        shareResInfo.setExdomainCoded(exDomainInfo.getConnDomainCode());
        shareResInfo.setDirect(2);
        // Existing shares with direct 2 give a map from IpcDeviceId to DeviceID. They must be read
        // before the delete below, or the old IDs would be lost.
        List<ShareDevInfoBean> originShareList = shareResInfoDao.getShareInfo(shareResInfo);
        for (ShareDevInfoBean shareDevInfoBean : originShareList)
        {
            deviceIdMapper.put(shareDevInfoBean.getIpcDeviceId(), shareDevInfoBean.getDeviceID());
        }
        
        // The domain's records are deleted even when the new list is empty, so an empty answer
        // clears all of the domain's shares.
        shareResInfoDao.removeAllResByExDomainCode(exDomainInfo.getConnDomainCode());
        if (!CollectionUtils.isEmpty(deviceList))
        {
            CatalogEvent catalogEvent = new CatalogEvent();
            catalogEvent.setDevAddList(deviceList);
            catalogEvent.setDevDelList(new LinkedList<ShareDevInfoBean>());
            
            // license控制和平台资源控制
            storExternCatalogService.cameraLicenseControl(catalogEvent);
            storExternCatalogService.platformDeviceControl(catalogEvent);
            List<ShareDevInfoBean> receiveList = catalogEvent.getDevAddList();
            Set<String> deviceIdSet = new HashSet<>(deviceIdMapper.values());
            for (ShareDevInfoBean shareDevInfoBean : receiveList)
            {
                shareDevInfoBean.setParentID(exDomainInfo.getConnDomainCode());
                String deviceId = deviceIdMapper.get(shareDevInfoBean.getIpcDeviceId());
                if (null == deviceId)
                {
                    // 重新生成
                    deviceId = MilestoneUtils.generateMilestoneDeviceId();
                    // 防止出现重复
                    while (deviceIdSet.contains(deviceId))
                    {
                        deviceId = MilestoneUtils.generateMilestoneDeviceId();
                    }
                }
                shareDevInfoBean.setDeviceID(deviceId);
                // Uses the same id#domainId local code as the SIP path.
                shareDevInfoBean.setLocalDevCode(deviceId + "#" + exDomainInfo.getId());
            }
            shareResInfoDao.addShareResInfo(receiveList);
        }
        
        // Reports result 0 with sequence 0 whatever the needResponse argument was. No session or
        // lock exists on this path, and result 0 skips the cleanup branch.
        catalogRspMessage(msg, 0, 0, exdomainCode);
    }
}
