/*
 * Serves the catalog-sharing requests that arrive as NssCmd messages: it decodes each XML body,
 * changes or queries the shared-device records through the DAOs, and answers on the same link
 * through nssSendMsg. A share request passes through checkDataValidity and a per-domain lock, then
 * reaches catalogShareToDB. That method runs filtering, deletion, ID generation and insertion
 * inside one programmatic transaction, and only after the commit does it update the relation
 * mappers and notify subscribers. The list, detail, export and rights queries are read-only and
 * share decodeXML for turning comma strings into lists. Two instance maps outlive single requests:
 * the per-domain share lock and a cache of total row counts keyed by query map.
 */
package com.huawei.pcg.service.catalog.impl;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExDomainDevRightInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareCatalog;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.bean.ShareRelationList;
import com.huawei.pcg.dao.bean.ShareResInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.mu.MutoPcgReqTrans;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuRspTrans;
import com.huawei.pcg.service.catalog.CatalogShareService;
import com.huawei.pcg.service.catalog.RepeatShareWithSameIDService;
import com.huawei.pcg.service.catalog.bean.CatalogShareBean;
import com.huawei.pcg.service.catalog.task.CatalogShareTask;
import com.huawei.pcg.service.catalog.task.ClearRtspSessionTask;
import com.huawei.pcg.service.catalog.util.CatalogShareHelper;
import com.huawei.pcg.service.catalog.util.CatalogUtil;
import com.huawei.pcg.service.catalog.util.DevListRespXMLConstructor;
import com.huawei.pcg.service.catalog.util.ShareResIDGenerator;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.edm.DomainService;
import com.huawei.pcg.service.edm.manager.CatalogValid;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;

public class CatalogShareServiceImpl implements CatalogShareService
{

    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Start index, inclusive, of the three characters that buildShareDevForLocal overwrites with
     * "130" when it derives a main-device ID from a 20-character sub-device ID.
     */
    private static final int SUB_DEV_NUM_START = 10;

    /**
     * End index, exclusive, of that span, so characters 10, 11 and 12 are replaced.
     */
    private static final int SUB_DEV_NUM_END = 13;

    /**
     * 用于处理批量共享,同一域在同一时刻只能处理一个请求
     */
    private Map<String, byte[]> shareLockMap = new HashMap<String, byte[]>();

    /**
     * Caches the total row count of a paged share-list query, keyed by its query map, so that
     * later pages skip the count query. getShareResList drops an entry once the last page has been
     * served. Because the key is a mutable map, a query map must not be changed after it is put
     * here, or the entry can no longer be found.
     */
    private Map<Map<String, Object>, Integer> shareCountmap = new ConcurrentHashMap<Map<String, Object>, Integer>();

    @Autowired
    private DomainExternDao domainExternDao;

    @Autowired
    private DomainProtocolInfoDao domainProtocolInfoDao;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    /**
     * Drives the single programmatic transaction in catalogShareToDB, which covers deletion and
     * insertion together.
     */
    @Autowired
    private DataSourceTransactionManager transactionManager;

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private PcgRegisterService pcgRegisterService;

    @Autowired
    private DevStatusPushService devStatusPushService;

    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;

    @Autowired
    private DomainService domainService;

    /**
     * Supplies the snapshot of existing share relations for a domain and reconciles new adds
     * against it, so that a device requested under a different share ID is handled consistently.
     */
    @Autowired
    private RepeatShareWithSameIDService repeatShareWithSameIDService;

    /**
     * Applies one batch of add and delete share requests for one external domain and replies with
     * the rejected devices. The response code is the number of failed devices, so 0 means every
     * entry was accepted.
     */
    @Override
    /** {@inheritDoc} */
    public void shareDeviceCatalogToExdomain(NssCmd msg) throws EIVSException
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        // An empty body is rejected before any database work or locking.
        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.info("shareDeviceCatalogToExdomain", "xml message is empty.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_SHARE_CATALOG_RSP, null, 279139001);
            return;
        }

        LOGGER.info("shareDeviceCatalogToExdomain", "receive smu share device catalog request:");
        // A null result means the XML did not map onto ShareCatalog, and it is answered with the
        // same error code as an empty body.
        ShareCatalog shareCatalog = XmlTools.transXml2Bean(xmlMsg, ShareCatalog.class);
        if (null == shareCatalog)
        {
            LOGGER.error("shareDeviceCatalogToExdomain error, decode xml fail");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_SHARE_CATALOG_RSP, null, 279139001);
            return;
        }

        String exdomainCode = shareCatalog.getExDomainCode().getExDomainCode();

        LOGGER.info("shareDeviceCatalogToExdomain", "decode xml success. exDomainCode:" + exdomainCode);
        // Collects every rejected device from every later step, together with its error code. Its
        // two lists alone make up the response body and the failure count.
        ShareCatalog errorCatalog = new ShareCatalog();
        // Besides looking up the domain, this call moves protocol-invalid devices from
        // shareCatalog into errorCatalog, so only the remaining devices go on.
        DomainExternInfo domainInfo = checkDataValidity(shareCatalog, errorCatalog, exdomainCode);
        // The domain check comes first and the && short-circuits, so a missing domain never takes
        // the lock. Once checkShareLockStatus returns true, catalogShareToDB must run, because its
        // finally block is the only place that releases the lock for this domain.
        if (null != domainInfo && checkShareLockStatus(exdomainCode))
        {
            catalogShareToDB(shareCatalog, errorCatalog, domainInfo);
            // Example: two rejected adds and one rejected delete give a response code of 3, with
            // three DevInfo entries in the body.
            nssSendMsg(msg,
                nssXmlMessage,
                NssMsgType.NSS_SHARE_CATALOG_RSP,
                generateErrorList(errorCatalog),
                errorCatalog.getAddShareDevList().size() + errorCatalog.getDelShareDevList().size());
        }
        else
        {
            LOGGER.info("shareDeviceCatalogToExdomain", "get domainExternInfo is null or get share lock failed.");
            // 112042 is used when the domain exists but another batch for it holds the lock.
            // 112045 replaces it when the domain lookup returned null.
            String resultCode = "112042";
            if (null == domainInfo)
            {
                resultCode = "112045";
            }

            // Every device still left in the request is rejected with that code. Devices already
            // moved to errorCatalog by validation keep their own codes and are not added twice,
            // because validation removed them from these lists.
            for (ShareDevInfoBean shareDevInfoBean : shareCatalog.getAddShareDevList())
            {
                shareDevInfoBean.setErrorCocde(resultCode);
            }

            for (ShareDevInfoBean shareDevInfoBean : shareCatalog.getDelShareDevList())
            {
                shareDevInfoBean.setErrorCocde(resultCode);
            }

            errorCatalog.getAddShareDevList().addAll(shareCatalog.getAddShareDevList());
            errorCatalog.getDelShareDevList().addAll(shareCatalog.getDelShareDevList());
            nssSendMsg(msg,
                nssXmlMessage,
                NssMsgType.NSS_SHARE_CATALOG_RSP,
                generateErrorList(errorCatalog),
                errorCatalog.getAddShareDevList().size() + errorCatalog.getDelShareDevList().size());
        }
    }

    /**
     * Answers with the cameras that share alongside a channel and the groups that contain it. An
     * empty ChannelCode gives an empty body with code 0, and only XML parse failure yields an
     * error code.
     */
    @Override
    /** {@inheritDoc} */
    public void getShareDevBrotherAndGroup(NssCmd cmd)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_GROUP_LIST_BY_DEV_RSP,
                "",
                279139001);
            return;
        }
        LOGGER.info("get share dev brother camera and group", MsgUtil.filterPwdLogMessage(xmlMsg));
        String channelNode;
        int resultCode = 0;
        try
        {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element elementRoot = doc.getRootElement();

            channelNode = elementRoot.element("ChannelCode").getTextTrim();
        }
        catch (DocumentException e)
        {
            // resultCode is assigned only here. Every other reply from this method carries 0.
            resultCode = 279139001;
            LOGGER.error("get Share Dev Brother And Group fail");
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_GROUP_LIST_BY_DEV_RSP,
                "",
                resultCode);
            return;
        }

        if (!StringUtils.isEmpty(channelNode))
        {
            List<String> cameraList = shareResInfoDao.getShareBrotherCameraList(channelNode);
            List<String> groupList = getShareDevGroups(channelNode);
            Document doc = DocumentHelper.createDocument();
            Element content = doc.addElement("Content");
            // Each list element is added only when its query returned rows, so the Content element
            // can be empty.
            if (ListUtils.isListNotEmpty(cameraList))
            {
                Element cameraListElement = content.addElement("CameraList");
                for (String camercode : cameraList)
                {
                    cameraListElement.addElement("CameraCode").addText(camercode);
                }
            }
            if (ListUtils.isListNotEmpty(groupList))
            {
                Element cameraListElement = content.addElement("GroupList");
                for (String groupID : groupList)
                {
                    // Null group IDs are skipped, so the GroupID count can be smaller than the
                    // query result.
                    if (groupID != null)
                    {
                        cameraListElement.addElement("GroupID").addText(groupID);
                    }
                }
            }
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_GROUP_LIST_BY_DEV_RSP,
                doc.asXML(),
                resultCode);
        }
        else
        {
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_GROUP_LIST_BY_DEV_RSP,
                "",
                resultCode);
        }
    }

    /**
     * Returns one page of shared resources. It uses either a paged database query with a cached
     * total count or, when LAYER is "0", an in-memory flattened listing built by
     * getShareResListWithoutLayer.
     */
    @Override
    /** {@inheritDoc} */
    public void getShareResList(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.warn("shareResList, xmlMsg is blank.");
            this.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_GET_SHARE_CATALOG_LIST_RSP,
                null,
                279139001);
            return;
        }

        LOGGER.info("shareResList", MsgUtil.filterPwdLogMessage(xmlMsg));
        // decodeXML also converts LOCALDEVCODE, DEVICETYPE and OWNCAMERACODE from comma strings
        // into lists, which the DAO queries and getShareResListWithoutLayer expect.
        PagerModel pagerModel = decodeXML(xmlMsg);
        if (null == pagerModel)
        {
            LOGGER.warn("shareResList, QueryMap is invalid.");
            this.nssSendMsg(msg,
                nssXmlMessage,
                NssMsgType.NSS_GET_SHARE_CATALOG_LIST_RSP,
                "",
                279139000);
            return;
        }

        Map<String, Object> pagerMap = pagerModel.getQueryMap();
        LOGGER.info("shareResList", "QueryMap is " + pagerMap.toString());

        // Only DIRECT is checked. It may be absent, and when present it must parse to 1 or 2.
        boolean isValid = validateCatalogQueryPara(pagerMap);
        if (!isValid)
        {
            LOGGER.info("shareResList", "direct or exdomainCode is invalid.");
            this.nssSendMsg(msg,
                nssXmlMessage,
                NssMsgType.NSS_GET_SHARE_CATALOG_LIST_RSP,
                null,
                279140000);
            return;
        }

        int realNum = 0;
        int respCode = 0;
        List<ShareDevInfoBean> shareResList = null;
        String isLayerStr = (String)pagerMap.get("LAYER");
        // Only the exact string "0" selects the flat listing. A missing LAYER or any other value
        // takes the paged database path.
        boolean isNotLayer = StringUtils.isNotEmpty(isLayerStr) && "0".equals(isLayerStr);
        if (isNotLayer)
        {
            shareResList = getShareResListWithoutLayer(pagerModel);
        }
        else
        {

            try
            {
                long beginTime = System.currentTimeMillis();
                shareResList = domainExternDao.shareResList(pagerModel);
                LOGGER.info("query shareResList finish", "cost time:" + (System.currentTimeMillis() - beginTime));
                // The count query runs for the first page (fromIndex 1) or on a cache miss.
                // Example: page 1..100 counts 250 rows and caches 250, then page 101..200 reads
                // 250 from the cache without querying.
                if (1 != pagerModel.getFromIndex() && shareCountmap.containsKey(pagerModel.getQueryMap()))
                {
                    realNum = shareCountmap.get(pagerModel.getQueryMap());
                }
                else
                {
                    realNum = domainExternDao.getshareResListCount(pagerModel);
                    shareCountmap.put(pagerModel.getQueryMap(), realNum);
                }
            }
            catch (DataAccessException e)
            {
                LOGGER.error("getShareResList",
                    String.valueOf(279139000),
                    "query db error",
                    e);
                respCode = 279139000;
            }
            finally
            {
                // Runs even after a database error. When toIndex reaches the total, the page is
                // the last one and the cache entry is dropped. Example: total 250 with toIndex 300
                // removes it. On an error realNum stays 0, so the entry is dropped as well.
                if (pagerModel.getToIndex() >= realNum)
                {
                    shareCountmap.remove(pagerModel.getQueryMap());
                    LOGGER.info("query shareResList last page and remove cache count info, cache map size = "
                            + shareCountmap.size());
                }
            }

            // The flat path sets realNum inside getShareResListWithoutLayer, which is why it is
            // set here only for the paged path.
            pagerModel.setRealNum(realNum);
        }

        String sendXmlBody = DevListRespXMLConstructor.constructorRespXML(shareResList, pagerModel);

        nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_GET_SHARE_CATALOG_LIST_RSP, sendXmlBody, respCode);
    }

    /**
     * Looks up one shared device by its local device code. Result 1 with an empty body means no
     * record was found. Result 0 carries the detail XML built from the device and its
     * external-domain record.
     */
    @Override
    /** {@inheritDoc} */
    public void getDeviceDetailInfo(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.info("getDeviceDetailInfo", "The xml msg is blank.");
            CommonMethod.nssSendMsg(msg,
                NssMsgType.NSS_GET_SHARE_DEV_RSP,
                null,
                279139001);
            return;
        }

        LOGGER.info("getDeviceDetailInfo", "receive msg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));

        ShareDevInfoBean shareDevInfoBean = MutoPcgReqTrans.parseDeviceDetailInfoMsg(xmlMsg);
        if (null == shareDevInfoBean)
        {
            LOGGER.warn("getDeviceDetailInfo, fail to parse device info.");
            CommonMethod.nssSendMsg(msg,
                NssMsgType.NSS_GET_SHARE_DEV_RSP,
                null,
                279139001);
            return;
        }

        int result = 1;
        String xmlRsp = "";
        ShareDevInfoBean resultBean = shareResInfoDao.getShareResInfoByLocalDevCode(shareDevInfoBean.getLocalDevCode());
        if (null != resultBean)
        {
            DomainExternInfo externInfo = domainExternDao.getDomainExtByCode(resultBean.getExDomainCode());
            result = 0;
            xmlRsp = MutoPcgReqTrans.constructDeviceDetailRsp(resultBean, externInfo);
        }

        CommonMethod.nssSendMsg(msg, NssMsgType.NSS_GET_SHARE_DEV_RSP, xmlRsp, result);
    }

    /**
     * Exports every shared resource that matches the query, each tagged with its parent group
     * path. The count is read first so that realNum is set on the pager before the list is built
     * into the response.
     */
    @Override
    /** {@inheritDoc} */
    public void exportDeviceList(NssCmd nssCmd)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(nssCmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            CommonMethod.nssSendMsg(nssCmd,
                NssMsgType.NSS_EXPORT_DEV_LIST_RSP,
                null,
                279139001);
            return;
        }

        LOGGER.info("exportDeviceList", MsgUtil.filterPwdLogMessage(xmlMsg));
        PagerModel pagerModel = decodeXML(xmlMsg);
        if (null == pagerModel)
        {
            this.nssSendMsg(nssCmd,
                nssXmlMessage,
                NssMsgType.NSS_EXPORT_DEV_LIST_RSP,
                "",
                279139001);
            return;
        }

        try
        {
            LOGGER.info("exportDeviceList", "QueryMap is " + pagerModel.getQueryMap().toString());

            int realNum = domainExternDao.getshareResListCount(pagerModel);
            pagerModel.setRealNum(realNum);

            LOGGER.info("exportDeviceList", "all Camera number:" + realNum);
            // 在得到结果集后封装返回报文
            List<ShareDevInfoBean> shareResList = domainExternDao.shareResList(pagerModel);

            // Fills parentDevGroup on each exported row with a comma-joined path from the domain
            // name down to the direct parent group.
            createParentDevGroup(shareResList);
            String respXml = PcgToSmuRspTrans.constructExportDevListRsp(shareResList, pagerModel);
            this.nssSendMsg(nssCmd,
                nssXmlMessage,
                NssMsgType.NSS_EXPORT_DEV_LIST_RSP,
                respXml,
                0);
        }
        catch (DataAccessException e)
        {
            LOGGER.error("exportDeviceList", String.valueOf(279139000), "query db error", e);
            this.nssSendMsg(nssCmd,
                nssXmlMessage,
                NssMsgType.NSS_EXPORT_DEV_LIST_RSP,
                "",
                279139000);
        }
    }

    /**
     * Answers whether a device falls under any of the given groups in its external domain. The
     * Result element is "1" when one of the device's ancestors appears in the comma list and "0"
     * otherwise, and the response code is 0 once parsing succeeded.
     */
    @Override
    /** {@inheritDoc} */
    public void queryExdomainDevRight(NssCmd msg)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();

        if (StringUtils.isEmpty(xmlMsg))
        {
            LOGGER.info("queryExdomainDevRight", "xml message is empty.");
            CommonMethod.nssSendMsg(msg, NssMsgType.NSS_QUERY_EXDOMAIN_DEV_RIGHT_BY_GRP_RSP,
                "",
                279139001);
            return;
        }

        LOGGER.info("queryExdomainDevRight", "receive smu query exdomain device right request.");
        ExDomainDevRightInfo exDomainDevRightInfo = XmlTools.transXml2Bean(xmlMsg, ExDomainDevRightInfo.class);
        if (null == exDomainDevRightInfo)
        {
            LOGGER.error("queryExdomainDevRight", "", "decode xml fail.");
            CommonMethod.nssSendMsg(msg,
                NssMsgType.NSS_QUERY_EXDOMAIN_DEV_RIGHT_BY_GRP_RSP,
                "",
                279139001);
            return;
        }

        String result = "0";
        String exDevCode = exDomainDevRightInfo.getExDevCode();
        String exDevGrpList = exDomainDevRightInfo.getExDevGrpList();
        // Example: ExDevGrpList "g1,g2" and ancestors [g0, g2] give Result "1". Ancestors [g0]
        // give "0".
        List<String> grpList = Arrays.asList(exDevGrpList.split(","));
        // exDevCode has the form code#id. The part before '#' is the device code, and the numeric
        // part after it is turned into an external domain code by domainService.
        String devConnCode = exDevCode.split("#")[0];
        String exdomainCode = domainService.getExdomainCodeById(Integer.parseInt(exDevCode.split("#")[1]));
        List<String> parentList = shareResInfoDao.getAllParentByDeviceDomainID(devConnCode, exdomainCode);
        if (ListUtils.isListNotEmpty(parentList))
        {
            for (String parentId : parentList)
            {
                if (grpList.contains(parentId))
                {
                    result = "1";
                    break;
                }
            }
        }

        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("Content");
        root.addElement("Result").setText(result);
        CommonMethod.nssSendMsg(msg,
            NssMsgType.NSS_QUERY_EXDOMAIN_DEV_RIGHT_BY_GRP_RSP,
            document.asXML(),
            0);
    }

    /** {@inheritDoc} */
    @Override
    public void nssSendMsg(NssCmd msg,
        NssXmlMessage nssXmlMessage,
        short msgtype,
        String xmlrsp,
        int respCode)
    {
        // The reply reuses the request's header, with only the message type and response code
        // overwritten. The new NssCmd copies the element type, link ID and transaction ID from the
        // request, so the reply goes back to the requester.
        NssHeader nssHeader = msg.getNssBaseMessage().getNssHeader();
        nssHeader.setMsgType(msgtype);
        nssHeader.setRspCode(respCode);
        nssXmlMessage.setXmlMsg(xmlrsp);
        nssXmlMessage.setHeader(nssHeader);

        NssBaseMessage nssBaseMessage = nssXmlMessage.encode();
        NssCmd cmdSend = new NssCmd(msg.getElementType(),
            msgtype,
            msg.getLinkID(),
            msg.getTransID(),
            nssBaseMessage);
        NssLinkContainer.getInstance().sendMsg(cmdSend);
        // For message type -25064 only the code and type are logged. Every other type also logs
        // the body, with passwords filtered.
        if (msgtype != -25064)
        {
            LOGGER.info("send  resp to client respcode = " + respCode + ",MsgType=" + msgtype + ",xmlrsp="
                    + MsgUtil.filterPwdLogMessage(xmlrsp));
        }
        else
        {
            LOGGER.info("send  resp to client respcode = " + respCode + ",MsgType=" + msgtype);
        }
    }

    /** {@inheritDoc} */
    @Override
    public PagerModel decodeXML(String xmlMsg)
    {
        // Wraps CommonMethod.decodeXML. When a query map is present, the comma-separated filters
        // are turned into lists for the DAO. Example: LOCALDEVCODE "a, b,c" loses its spaces and
        // becomes the list [a, b, c].
        PagerModel pagerModel = CommonMethod.decodeXML(xmlMsg);

        if (null != pagerModel)
        {
            Map<String, Object> queryMap = pagerModel.getQueryMap();
            if (null == queryMap)
            {
                // Without a query map the pager is returned as decoded. Callers that read the map,
                // such as getShareResList, then see null.
                return pagerModel;
            }
            if (null != queryMap.get("LOCALDEVCODE"))
            {
                String[] localDevCodes = ((String)queryMap.get("LOCALDEVCODE")).replaceAll(" ", "").split(",");
                // Arrays.asList gives a fixed-size list backed by the array. Consumers can read it
                // but cannot add to or remove from it.
                List<String> localDevCodeList = Arrays.asList(localDevCodes);
                queryMap.put("LOCALDEVCODE", localDevCodeList);
            }
            CatalogUtil.processParentID(queryMap);

            if (null != queryMap.get("DEVICETYPE"))
            {
                String[] devTypes = ((String)queryMap.get("DEVICETYPE")).replaceAll(" ", "").split(",");
                List<String> devTypeList = Arrays.asList(devTypes);
                queryMap.put("DEVICETYPE", devTypeList);
            }

            if (null != queryMap.get("OWNCAMERACODE"))
            {
                String[] devTypes = ((String)queryMap.get("OWNCAMERACODE")).replaceAll(" ", "").split(",");
                List<String> ownCameraList = Arrays.asList(devTypes);
                queryMap.put("OWNCAMERACODE", ownCameraList);
            }
        }

        return pagerModel;
    }

    /**
     * A non-blocking try-lock per external domain, guarded by this object's monitor. It returns
     * true only when no entry existed, and then it inserts one. A second batch for the same domain
     * gets false at once and is rejected with 112042, rather than waiting.
     */
    private synchronized boolean checkShareLockStatus(String exdomainCode)
    {
        boolean isValid = false;
        byte[] dbLock = shareLockMap.get(exdomainCode);
        if (null == dbLock)
        {
            // The empty array is only a presence marker. The map entry itself is the lock, and
            // removing the entry releases it.
            dbLock = new byte[0];
            shareLockMap.put(exdomainCode, dbLock);
            isValid = true;
        }

        return isValid;
    }

    /**
     * Synchronized on the same monitor as checkShareLockStatus, so taking and releasing the lock
     * cannot interleave.
     */
    private synchronized void releaseShareLock(String exdomainCode)
    {
        shareLockMap.remove(exdomainCode);
    }

    /**
     * Returns null only when the domain record is missing or its lookup threw. A failed protocol
     * lookup still returns the domain, but then skips validation, so shareCatalog stays
     * unfiltered.
     */
    private DomainExternInfo checkDataValidity(ShareCatalog shareCatalog,
        ShareCatalog errorCatalog,
        String exdomainCode)
    {
        DomainExternInfo domainExternInfo = null;
        try
        {
            domainExternInfo = domainExternDao.getDomainExtByCode(exdomainCode);
        }
        catch (DataAccessException e)
        {
            LOGGER.error("checkDataValidity", "get domainExternInfo failed, query db error. ", e);
        }

        DomainProtocolInfo protocolDomainInfo = null;
        if (domainExternInfo != null)
        {
            try
            {
                protocolDomainInfo = domainProtocolInfoDao.getProtocolDomainInfo(domainExternInfo.getProtocolType());
            }
            catch (DataAccessException e)
            {
                LOGGER.error("checkDataValidity", "get protocolDomainInfo failed, query db error. ", e);
            }

            if (protocolDomainInfo != null)
            {
                int checkResult = CatalogValid.validateShareRes(shareCatalog, errorCatalog, protocolDomainInfo);
                // Devices are removed from the request only when validation returns 279140000.
                // removeAll uses ShareDevInfoBean.equals to match the rejected entries.
                if (checkResult == 279140000)
                {
                    shareCatalog.getAddShareDevList().removeAll(errorCatalog.getAddShareDevList());
                    shareCatalog.getDelShareDevList().removeAll(errorCatalog.getDelShareDevList());
                }
            }
        }
        else
        {
            return null;
        }

        return domainExternInfo;
    }

    /**
     * Prepares the add list in place. Each device is stamped with the target domain and direct
     * value 1, and rejected devices are moved into errorCatalog with codes 112037, 112038 or
     * 112039. When a device already has a share record for the same origin, that record is
     * appended to delDevInfoList so it gets replaced. For this reason the method must run before
     * processDeleteDevice.
     */
    private void filterAddDeviceInfo(List<ShareDevInfoBean> addShareDevInfoList,
        List<ShareDevInfoBean> delDevInfoList,
        ShareCatalog errorCatalog,
        DomainExternInfo domainInfo)
    {
        if (CollectionUtils.isEmpty(addShareDevInfoList))
        {
            return;
        }
        List<ShareDevInfoBean> subDevList = new ArrayList<ShareDevInfoBean>();
        String smuDomainCode = pcgRegisterService.getLongConnectSmuDomainCode();
        for (Iterator<ShareDevInfoBean> iterator = addShareDevInfoList.iterator(); iterator.hasNext();)
        {
            ShareDevInfoBean addDevInfoBean = iterator.next();
            String originDevCode = addDevInfoBean.getOriginDevCode();
            addDevInfoBean.setExDomainCode(domainInfo.getExDomainCode());
            addDevInfoBean.setDirect(1);
            if (StringUtils.isEmpty(originDevCode))
            {
                addDevInfoBean.setErrorCocde("112037");
                LOGGER.info("buildAddShareDBList shareDev getOriginDevCode is null and deviceID:"
                        + addDevInfoBean.getDeviceID());
                errorCatalog.getAddShareDevList().add(addDevInfoBean);
                // Removal goes through the iterator, so skipping a device inside the loop does not
                // cause ConcurrentModificationException.
                iterator.remove();
                continue;
            }

            ShareDevInfoBean originDevInfoBean = shareResInfoDao.getShareInfoByOrginInfo(addDevInfoBean.getOriginDevCode(),
                addDevInfoBean.getOriginDomainCode(),
                domainInfo.getExDomainCode());

            if (shareResInfoDao.isContanisShareDev(addDevInfoBean, originDevInfoBean))
            {
                addDevInfoBean.setErrorCocde("112038");
                LOGGER.info("vaildDevInfoWithDB",
                    "add device is already exist in db,deviceId:" + addDevInfoBean.getDeviceID());
                errorCatalog.getAddShareDevList().add(addDevInfoBean);
                iterator.remove();
                continue;
            }

            // Example: with origin code "X#5", a target domain whose id is 5, and an origin domain
            // code equal to the long-connect SMU domain code, the device is rejected with 112039.
            if (originDevCode.contains("#"))
            {
                String domainExternId = originDevCode.split("#")[1];
                if (String.valueOf(domainInfo.getId()).equals(domainExternId)
                        && smuDomainCode.equals(addDevInfoBean.getOriginDomainCode()))
                {
                    addDevInfoBean.setErrorCocde("112039");
                    errorCatalog.getAddShareDevList().add(addDevInfoBean);
                    iterator.remove();
                    continue;
                }
            }

            // Every type other than "00" and "99" counts against the sub-device quota that is
            // checked at the end.
            if (!"00".equals(addDevInfoBean.getDeviceType()) && !"99".equals(addDevInfoBean.getDeviceType()))
            {
                subDevList.add(addDevInfoBean);
            }

            // An existing share of the same origin in this domain is queued for deletion, so the
            // new add replaces it instead of duplicating it.
            if (null != originDevInfoBean)
            {
                delDevInfoList.add(originDevInfoBean);
            }
        }

        // Runs after the loop, so the quota only counts devices that passed the earlier checks.
        checkSubShareDevNumber(addShareDevInfoList, subDevList, errorCatalog);
    }

    /**
     * Writes the surviving adds. Origin codes containing '#' are filled from the stored local
     * record or from buildShareDevForExdomain. Other devices get their main device from
     * buildShareDevForLocal, which may create new main devices in mainDevMap. Main devices are
     * inserted before sub-devices, and both are recorded as "ADD" in the event.
     */
    private void processInsertDevice(List<ShareDevInfoBean> addShareDevInfoList,
        ShareCatalog errorCatalog,
        CatalogEvent catalogEvent)
    {
        if (CollectionUtils.isEmpty(addShareDevInfoList))
        {
            return;
        }

        List<ShareDevInfoBean> ipcDevList = new ArrayList<ShareDevInfoBean>();
        Map<String, ShareDevInfoBean> mainDevMap = new HashMap<String, ShareDevInfoBean>();
        ShareDevInfoBean shareDevInfoBeanOrigin;

        for (ShareDevInfoBean shareDevInfoBean : addShareDevInfoList)
        {
            if (shareDevInfoBean.getOriginDevCode().contains("#"))
            {
                shareDevInfoBeanOrigin = shareResInfoDao.getShareResInfoByLocalDevCode(shareDevInfoBean.getOriginDevCode());
                if (null != shareDevInfoBeanOrigin && null != shareDevInfoBeanOrigin.getIpcDeviceId())
                {
                    // When the origin record has an IPC device ID, a "01" device takes the
                    // origin's basic properties and device ID. Any other type is set aside in
                    // ipcDevList and is not inserted.
                    if ("01".equals(shareDevInfoBean.getDeviceType()))
                    {
                        shareDevInfoBean.copyDevBasicProperties(shareDevInfoBeanOrigin);
                        shareDevInfoBean.setMainDevId(null);
                        shareDevInfoBean.setDeviceID(shareDevInfoBeanOrigin.getDeviceID());
                    }
                    else
                    {
                        ipcDevList.add(shareDevInfoBean);
                    }
                }
                else
                {
                    buildShareDevForExdomain(shareDevInfoBean, shareDevInfoBeanOrigin, errorCatalog);
                }
            }
            else
            {
                CatalogUtil.convertShareDevTempValue(shareDevInfoBean);
                buildShareDevForLocal(mainDevMap, shareDevInfoBean);
            }
        }

        List<ShareDevInfoBean> shareMainDBList = new ArrayList<ShareDevInfoBean>();
        shareMainDBList.addAll(mainDevMap.values());

        if (!CollectionUtils.isEmpty(shareMainDBList))
        {
            domainExternDao.shareResMainDev(shareMainDBList);
            catalogEvent.addShareDevList(shareMainDBList, "ADD");
            // The device status map is cleared only when new main devices were written.
            devStatusPushService.clearDevStatusMap();
        }

        if (!CollectionUtils.isEmpty(addShareDevInfoList))
        {
            // Removes the set-aside IPC entries and anything buildShareDevForExdomain rejected, so
            // the sub-device insert and the event hold only writable rows.
            addShareDevInfoList.removeAll(ipcDevList);
            addShareDevInfoList.removeAll(errorCatalog.getAddShareDevList());
            domainExternDao.shareResSubDev(addShareDevInfoList);
            catalogEvent.addShareDevList(addShareDevInfoList, "ADD");
        }
    }

    /**
     * Resolves each delete against the database and drops unknown ones. It records parent groups
     * where notifications need them, adds the devices to the "DEL" event, and hands the list to
     * CatalogShareTask for removal.
     */
    private void processDeleteDevice(List<ShareDevInfoBean> delDevInfoList,
        ShareCatalog errorCatalog,
        CatalogEvent catalogEvent,
        String exdomainCode)
    {

        if (CollectionUtils.isEmpty(delDevInfoList))
        {
            LOGGER.info("processDeleteDevice", "delDevInfoList is empty ");
            return;
        }

        LOGGER.info("processDeleteDevice", "delDevInfoList size is " + delDevInfoList.size());

        // After this call every remaining entry carries the stored device ID, type, domain and
        // main device ID.
        filterDelDevInfo(delDevInfoList, errorCatalog);

        if (!CollectionUtils.isEmpty(delDevInfoList))
        {
            CatalogUtil.sortShareDevInfoBeanList(delDevInfoList);
            // 外域已订阅但未订阅整个域时，记录被删设备的父节点以便通知
            long bt = System.currentTimeMillis();
            List<String> parentList = null;
            boolean exdomainIsSubscribe = CatalogSubscribeExecutors.getInstance()
                    .checkExdomainIsSubscribe(exdomainCode);
            boolean isSubDomain = CatalogSubscribeExecutors.getInstance().isSubWholeDomain(exdomainCode);
            LOGGER.info("processDeleteDevice",
                "exdomain is subscribe: " + exdomainIsSubscribe + ", is subscribe the whole domain:" + isSubDomain);
            // Parents are collected only when the domain is subscribed but not as a whole domain.
            // They are read here, before the deletion is handed over, while the parent links still
            // exist.
            if (exdomainIsSubscribe && !isSubDomain)
            {
                for (ShareDevInfoBean delShareDevInfoBean : delDevInfoList)
                {
                    parentList = shareResInfoDao.getAllParentByDeviceDomainID(delShareDevInfoBean.getDeviceID(),
                        exdomainCode);
                    if (!CollectionUtils.isEmpty(parentList))
                    {
                        catalogEvent.addDelDevParentMapping(delShareDevInfoBean.getDeviceID(), parentList);
                    }
                }
            }
            catalogEvent.addShareDevList(delDevInfoList, "DEL");

            /**
             * 此处动态创建批量任务对象
             */
            CatalogShareBean shareBean = new CatalogShareBean();
            shareBean.setExDomainCode(exdomainCode);
            shareBean.setShareType("DEL");
            shareBean.setShareDevList(delDevInfoList);
            CatalogShareTask.getInstance().saveShareCatalogToDB(shareBean);
            LOGGER.info("processDeleteDevice", "delete subscribe info cost time:" + (System.currentTimeMillis() - bt));
        }
    }

    /**
     * For each delete, the stored share is fetched by origin device, origin domain and external
     * domain. A match copies the stored type, ID, domain and main device onto the request. A miss
     * is rejected with 112041, given the origin code as its ID and type "00", and removed from the
     * list.
     */
    private void filterDelDevInfo(List<ShareDevInfoBean> delDevInfoList, ShareCatalog errorCatalog)
    {
        ShareDevInfoBean delDevInfoBean = null;
        ShareDevInfoBean tempDevInfoBean = null;
        for (Iterator<ShareDevInfoBean> iterator = delDevInfoList.iterator(); iterator.hasNext();)
        {
            delDevInfoBean = iterator.next();
            tempDevInfoBean = shareResInfoDao.getShareInfoByOrginInfo(delDevInfoBean.getOriginDevCode(),
                delDevInfoBean.getOriginDomainCode(),
                delDevInfoBean.getExDomainCode());
            if (null != tempDevInfoBean)
            {
                delDevInfoBean.setDeviceType(tempDevInfoBean.getDeviceType());
                delDevInfoBean.setDeviceID(tempDevInfoBean.getDeviceID());
                delDevInfoBean.setExDomainCode(tempDevInfoBean.getExDomainCode());
                delDevInfoBean.setMainDevId(tempDevInfoBean.getMainDevId());
            }
            else
            {
                LOGGER.info("vaildDevInfoWithDB",
                    "delete device is not exist in db,originDevCode:" + delDevInfoBean.getOriginDevCode());
                delDevInfoBean.setDeviceID(delDevInfoBean.getOriginDevCode());
                delDevInfoBean.setDeviceType("00");
                delDevInfoBean.setErrorCocde("112041");
                // errorCatalog may be null, in which case misses are just dropped from the list.
                if (null != errorCatalog)
                {
                    errorCatalog.getDelShareDevList().add(delDevInfoBean);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Enforces the configured limit on shared sub-devices. Free slots are the configured count
     * minus the rows already stored. Example: limit 100, 95 stored, 8 new gives 5 free, so entries
     * 6 to 8 of subDevList are moved from the add list to errorCatalog. With no free slots all of
     * them are moved.
     */
    private void checkSubShareDevNumber(List<ShareDevInfoBean> addShareDevInfoList,
        List<ShareDevInfoBean> subDevList,
        ShareCatalog errorCatalog)
    {
        int allCount = Pcg.getShareDevCount();
        int dbNumber = shareResInfoDao.countAllSubShareDev();
        int subSum = subDevList.size();
        LOGGER.info("checkSubShareDevNumber",
            "allow store:" + allCount + ",already use:" + dbNumber + ",this time store:" + subSum);
        if ((allCount - dbNumber) <= 0)
        {
            addShareDevInfoList.removeAll(subDevList);
            errorCatalog.getAddShareDevList().addAll(subDevList);
        }
        else if (subSum > (allCount - dbNumber))
        {
            // subList is a view of subDevList. It is only read here, to remove and copy the
            // overflow entries.
            List<ShareDevInfoBean> removeList = subDevList.subList(allCount - dbNumber, subDevList.size());
            addShareDevInfoList.removeAll(removeList);
            errorCatalog.getAddShareDevList().addAll(removeList);
        }
    }

    /**
     * Completes an add whose origin code contains '#'. Groups ("99") are left as they are. When
     * the origin domain is not the long-connect SMU domain, only the temporary values are
     * converted. Otherwise the device needs its origin record, and copies its basic properties
     * from it or is rejected with 112040.
     */
    private void buildShareDevForExdomain(ShareDevInfoBean shareDevInfoBean,
        ShareDevInfoBean shareDevInfoBeanOrigin,
        ShareCatalog errorCatalog)
    {
        if ("99".equals(shareDevInfoBean.getDeviceType()))
        {
            return;
        }
        shareDevInfoBean.setMainDevId(null);
        String originDevCode = shareDevInfoBean.getOriginDevCode();
        String originDomainCode = shareDevInfoBean.getOriginDomainCode();
        String smuDomainCode = pcgRegisterService.getLongConnectSmuDomainCode();
        if (!smuDomainCode.equals(originDomainCode))
        {
            CatalogUtil.convertShareDevTempValue(shareDevInfoBean);
            LOGGER.info("buildShareDevForExdomain",
                "originDomainCode is:" + originDomainCode + " smuDomainCode is:" + smuDomainCode);
            return;
        }
        if (shareDevInfoBeanOrigin == null)
        {
            shareDevInfoBean.setErrorCocde("112040");
            LOGGER.info("shareDevInfoBeanOrigin is null from db by originDevCode:" + originDevCode);
            // The rejected bean stays in the caller's add list here. processInsertDevice removes
            // errorCatalog entries before the sub-device insert.
            errorCatalog.getAddShareDevList().add(shareDevInfoBean);
            return;
        }

        shareDevInfoBean.copyDevBasicProperties(shareDevInfoBeanOrigin);
    }

    /**
     * Links a locally originated device to a main device. It prefers an existing share of the main
     * device, whose parent is updated when it differs. Next it reuses a main device already
     * created in this batch. Failing both, it derives a new main device from the sub-device's ID
     * and records it in mainDevMap for insertion.
     */
    private void buildShareDevForLocal(Map<String, ShareDevInfoBean> mainDevMap, ShareDevInfoBean shareDevInfoBean)
    {
        if ("99".equals(shareDevInfoBean.getDeviceType()))
        {
            return;
        }
        ShareDevInfoBean mainDevice = shareResInfoDao.getShareInfoByOrginInfo(shareDevInfoBean.getMainDevCode(),
            shareDevInfoBean.getOriginDomainCode(),
            shareDevInfoBean.getExDomainCode());
        if (mainDevice != null)
        {

            String mainDevId = mainDevice.getDeviceID();
            shareDevInfoBean.setMainDevId(mainDevId);
            if (!StringUtils.equals(mainDevice.getParentID(), shareDevInfoBean.getParentID()))
            {
                mainDevice.setParentID(shareDevInfoBean.getParentID());
                shareResInfoDao.updateParentId(mainDevice);
            }
        }
        else
        {
            ShareDevInfoBean shareDevInfoMain = mainDevMap.get(shareDevInfoBean.getMainDevCode());
            if (shareDevInfoMain != null)
            {
                shareDevInfoBean.setMainDevId(shareDevInfoMain.getDeviceID());
            }
            else
            {
                // Example: the 20-character ID "34020000001310000001" has characters 10 to 12
                // replaced, giving "34020000001300000001". IDs of any other length have characters
                // 16 and 17 set to "00" instead.
                StringBuffer newMainDevId = new StringBuffer(shareDevInfoBean.getDeviceID());
                if (20 == shareDevInfoBean.getDeviceID().length())
                {
                    newMainDevId.replace(SUB_DEV_NUM_START, SUB_DEV_NUM_END, "130");
                }
                else
                {
                    newMainDevId.replace(16, 18, "00");
                }
                shareDevInfoBean.setMainDevId(newMainDevId.toString());

                shareDevInfoMain = new ShareDevInfoBean();
                // The main device starts as a copy of the sub-device. It then takes the derived
                // ID, type "00", no main device ID, and the main device code as its origin code.
                BeanUtils.copyProperties(shareDevInfoBean, shareDevInfoMain);
                shareDevInfoMain.setMainDevName(shareDevInfoBean.getMainDevName());
                shareDevInfoMain.setDeviceID(shareDevInfoBean.getMainDevId());
                shareDevInfoMain.setDeviceType("00");
                shareDevInfoMain.setMainDevId(null);
                shareDevInfoMain.setOriginDevCode(shareDevInfoBean.getMainDevCode());
                // Keyed by main device code, so later sub-devices of the same main device in this
                // batch reuse this entry instead of creating another.
                mainDevMap.put(shareDevInfoBean.getMainDevCode(), shareDevInfoMain);
            }
        }
    }

    private List<String> getShareDevGroups(String channalCode)
    {
        return shareResInfoDao.getShareDevGroupList(channalCode);
    }

    /**
     * Builds the response body. A Content root is always present, and DevList is added only when
     * there are errors, listing rejected adds before rejected deletes. A null origin code or
     * domain code is written as empty text.
     */
    private String generateErrorList(ShareCatalog errorCatalog)
    {
        List<ShareDevInfoBean> addErrotDevInfoList = errorCatalog.getAddShareDevList();
        List<ShareDevInfoBean> delErrorDevInfoList = errorCatalog.getDelShareDevList();
        Document doc = DocumentHelper.createDocument();
        Element content = doc.addElement("Content");
        if ((addErrotDevInfoList.size() + delErrorDevInfoList.size()) > 0)
        {
            Element devList = content.addElement("DevList");
            List<ShareDevInfoBean> errList = new LinkedList<ShareDevInfoBean>();
            errList.addAll(addErrotDevInfoList);
            errList.addAll(delErrorDevInfoList);
            for (ShareDevInfoBean shareDevInfoBean : errList)
            {
                Element devInfo = devList.addElement("DevInfo");
                devInfo.addElement("DevCode").addText(StringUtils.defaultString(shareDevInfoBean.getOriginDevCode()));
                devInfo.addElement("DevDomainCode").addText(StringUtils.defaultString(shareDevInfoBean.getOriginDomainCode()));
                devInfo.addElement("DevErrorCode").addText(shareDevInfoBean.getErrorCocde());
            }
        }
        return doc.asXML();
    }

    /**
     * Loads up to 65535 shared-out group records (DIRECT "2", type "99") once, then walks each
     * exported row up through them to build its group path.
     */
    private void createParentDevGroup(List<ShareDevInfoBean> shareResList)
    {
        Map<String, Object> queryMap = new HashMap<String, Object>();
        queryMap.put("DIRECT", "2");
        queryMap.put("QUERY_DIRECT", "EXACT");
        queryMap.put("DEVICETYPE", Collections.singletonList("99"));
        queryMap.put("QUERY_DEVICETYPE", "EXACT");
        PagerModel pagerModel = new PagerModel();
        pagerModel.setFromIndex(1);
        pagerModel.setToIndex(65535);
        pagerModel.setQueryMap(queryMap);
        StringBuilder parentDevGroup = null;
        List<ShareDevInfoBean> orgDevList = domainExternDao.shareResList(pagerModel);
        for (ShareDevInfoBean shareDevInfoBean : shareResList)
        {
            parentDevGroup = new StringBuilder();
            crateTreePath(orgDevList, shareDevInfoBean, parentDevGroup);
            shareDevInfoBean.setParentDevGroup(parentDevGroup.toString());
        }
    }

    /**
     * Builds the path root-first by recursing to the parent before appending its name. Example:
     * device under G2, under G1, under domain D gives "D,G1,G2". When a parent is not in
     * orgDevList the walk stops, leaving a shorter path. When the domain lookup throws, the path
     * starts with a comma.
     */
    private void crateTreePath(List<ShareDevInfoBean> orgDevList,
        ShareDevInfoBean shareDevInfoBean,
        StringBuilder parentDevGroup)
    {
        String parentId = shareDevInfoBean.getParentID();
        String exdomainCode = shareDevInfoBean.getExDomainCode();
        if (StringUtils.equals(parentId, exdomainCode))
        {
            try
            {
                ExternDomainInfo exDomainInfo = commonManager.getExternDomainInfo(exdomainCode);
                // This also writes the domain name onto the bean being visited, which may be a
                // group from orgDevList. For the exported row itself, createParentDevGroup then
                // overwrites the value with the full path.
                shareDevInfoBean.setParentDevGroup(exDomainInfo.getDomainName());
                parentDevGroup.append(exDomainInfo.getDomainName());
            }
            catch (EIVSException e)
            {
                LOGGER.error("crateTreePath", "get exDomainInfo error", e);
                parentDevGroup.append("");
            }
        }
        else
        {
            ShareDevInfoBean parentDevice = getParentDevice(orgDevList, shareDevInfoBean);
            if (parentDevice == null)
            {
                LOGGER.info("crateTreePath", "parentDevice is null");
                LOGGER.info("crateTreePath", "orgDevList is:" + orgDevList);
                LOGGER.info("crateTreePath", "shareDevInfoBean is:" + shareDevInfoBean);
                return;
            }
            crateTreePath(orgDevList, parentDevice, parentDevGroup);
            parentDevGroup.append("," + parentDevice.getName());
        }
    }

    /**
     * Linear scan that returns the first group whose device ID equals the bean's parent ID, or
     * null when none matches.
     */
    private ShareDevInfoBean getParentDevice(List<ShareDevInfoBean> orgDevList, ShareDevInfoBean shareDevInfoBean)
    {
        for (ShareDevInfoBean temp : orgDevList)
        {
            if (StringUtils.equals(temp.getDeviceID(), shareDevInfoBean.getParentID()))
            {
                return temp;
            }
        }
        return null;
    }

    /**
     * Precondition: the caller holds the share lock for this domain, and every path out of this
     * method releases it. The first try releases the lock and rethrows when the pre-transaction
     * reads fail. After that, the finally block releases it.
     */
    private void catalogShareToDB(ShareCatalog shareCatalog,
        ShareCatalog errorCatalog,
        DomainExternInfo domainInfo)
    {
        List<ShareDevInfoBean> addDevInfoList = shareCatalog.getAddShareDevList();
        List<ShareDevInfoBean> delDevInfoList = shareCatalog.getDelShareDevList();
        LOGGER.info("catalogShareToDB", "shareCatalog devType list is " + shareCatalog.getDevType());

        ShareRelationList shareRelationList;
        try
        {
            // Runs before the transaction starts. It may replace the delete list with every share
            // in the domain, or expand deleted groups into their contents, so the result must be
            // reassigned.
            delDevInfoList = rebuildDelDevInfoList(delDevInfoList,
                domainInfo.getExDomainCode(),
                shareCatalog.getDevType());

            // Snapshot of the current relations, taken before any change, which
            // processAddOrUpdateRelation later compares against.
            shareRelationList = repeatShareWithSameIDService.getLocalShareRelationList(domainInfo.getExDomainCode());
        }
        catch (RuntimeException e)
        {
            releaseShareLock(domainInfo.getExDomainCode());
            throw e;
        }

        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def);
        try
        {
            CatalogEvent delCatalogEvent = new CatalogEvent();
            CatalogEvent addCatalogEvent = new CatalogEvent();
            long bt = System.currentTimeMillis();
            // Must come before processDeleteDevice, because it appends the existing shares that
            // each add replaces to delDevInfoList.
            filterAddDeviceInfo(addDevInfoList, delDevInfoList, errorCatalog, domainInfo);
            LOGGER.info("shareDeviceCatalogToExdomain",
                "filterAddDeviceInfo cost time:" + (System.currentTimeMillis() - bt));
            processDeleteDevice(delDevInfoList, errorCatalog, delCatalogEvent, domainInfo.getExDomainCode());
            LOGGER.info("shareDeviceCatalogToExdomain",
                "processDeleteDevice cost time:" + (System.currentTimeMillis() - bt));
            // ID generation can reject devices into errorCatalog and returns the list to use from
            // here on.
            addDevInfoList = ShareResIDGenerator.getInstance().generateShareDeviceID(addDevInfoList,
                errorCatalog,
                domainInfo,
                shareCatalog.getDevType());
            LOGGER.info("shareDeviceCatalogToExdomain",
                "construct deviceid cost time:" + (System.currentTimeMillis() - bt));
            // 处理多前端下同一设备请求不同共享ID
            repeatShareWithSameIDService.processAddOrUpdateRelation(addDevInfoList, shareRelationList);
            LOGGER.info("shareDeviceCatalogToExdomain",
                "processAddOrUpdateRelation cost time:" + (System.currentTimeMillis() - bt));
            processInsertDevice(addDevInfoList, errorCatalog, addCatalogEvent);
            LOGGER.info("shareDeviceCatalogToExdomain",
                "processInsertDevice cost time:" + (System.currentTimeMillis() - bt));

            // The commit comes before the mapper updates, notifications and session clearing, so
            // none of them run for a batch that was rolled back.
            transactionManager.commit(status);

            CatalogShareHelper.getInstance().delShareListFromRelationMapper(domainInfo.getExDomainCode(),
                delDevInfoList);
            CatalogShareHelper.getInstance().putShareListToRelationMapper(domainInfo.getExDomainCode(), addDevInfoList);
            notifyCatalogToExDomain(domainInfo.getExDomainCode(), delCatalogEvent);
            notifyCatalogToExDomain(domainInfo.getExDomainCode(), addCatalogEvent);
            // Session cleanup for the deleted devices runs on the cached executor and does not
            // delay the reply.
            ScheduledManager.getInstance().getCachedExecInstance().execute(new ClearRtspSessionTask(delDevInfoList));
        }
        catch (RuntimeException e)
        {
            LOGGER.error("shareDeviceCatalogToExdomain", "query db error", e);
            // After a rollback, every remaining add and delete is marked "1" and moved to
            // errorCatalog, so the response count reports the whole batch as failed.
            transactionManager.rollback(status);
            for (ShareDevInfoBean shareDevInfoBean : addDevInfoList)
            {
                shareDevInfoBean.setErrorCocde("1");
            }
            for (ShareDevInfoBean shareDevInfoBean : delDevInfoList)
            {
                shareDevInfoBean.setErrorCocde("1");
            }
            errorCatalog.getAddShareDevList().addAll(addDevInfoList);
            errorCatalog.getDelShareDevList().addAll(delDevInfoList);
        }
        finally
        {
            releaseShareLock(domainInfo.getExDomainCode());
        }
    }

    /**
     * Wraps a single domain and its event in a map, which is the shape processCatalogNotify
     * accepts.
     */
    private void notifyCatalogToExDomain(String exDomainCode, CatalogEvent catalogEvent)
    {

        Map<String, CatalogEvent> notifyMap = new HashMap<String, CatalogEvent>();
        notifyMap.put(exDomainCode, catalogEvent);
        catalogNotifyClientService.processCatalogNotify(notifyMap);
    }

    /**
     * An absent or empty DIRECT passes. Otherwise the value is parsed as an integer and must equal
     * 1 or 2, so "02" passes as 2.
     */
    private boolean validateCatalogQueryPara(Map<String, Object> queryMap)
    {
        boolean result = true;

        String directStr = (String)queryMap.get("DIRECT");

        if (StringUtils.isNotEmpty(directStr))
        {
            int direct = Integer.parseInt(directStr);
            result = StringUtil.validate(String.valueOf(direct), "1|2");
        }

        return result;
    }

    /**
     * Expands a delete request into the share rows to remove. When isCancleShareByExdomainCode
     * matches, the list is replaced by every direct-1 share of the given types in that domain.
     * Otherwise each group ("99") in the list adds all shares beneath it, and the result is
     * deduplicated.
     */
    private List<ShareDevInfoBean> rebuildDelDevInfoList(List<ShareDevInfoBean> delDevInfoList,
        String exdomainCode,
        String devTypeList)
    {
        if (CatalogValid.isCancleShareByExdomainCode(delDevInfoList, exdomainCode))
        {
            // 如果是取消对某一域的共享
            delDevInfoList.clear();
            PagerModel pagerModel = consGetShareResPageModel(exdomainCode, 1, devTypeList);
            LOGGER.info("rebuildDelDevInfoList", pagerModel.getQueryMap().toString());
            delDevInfoList = domainExternDao.shareResList(pagerModel);

            return delDevInfoList;
        }
        else
        {
            // 如果取消的是对某一设备组或其子设备的共享
            List<ShareDevInfoBean> groupList = new ArrayList<ShareDevInfoBean>();
            for (ShareDevInfoBean shareDevInfoBean : delDevInfoList)
            {
                if ("99".equals(shareDevInfoBean.getDeviceType()))
                {
                    groupList.add(shareDevInfoBean);
                }
            }
            if (CollectionUtils.isEmpty(groupList))
            {
                // Without groups the list is returned unchanged, and no deduplication is needed.
                return delDevInfoList;
            }

            LOGGER.info("rebuildDelDevInfoList", "groupList size is " + groupList.size());
            for (ShareDevInfoBean shareDevInfoBean : groupList)
            {
                List<ShareDevInfoBean> shareResList = getAllShareResByParentID(shareDevInfoBean,
                    1,
                    exdomainCode,
                    devTypeList);
                if (!CollectionUtils.isEmpty(shareResList))
                {
                    LOGGER.info("rebuildDelDevInfoList", "shareResList size is " + shareResList.size());
                    delDevInfoList.addAll(shareResList);
                }
            }
            delDevInfoList = delRepeatShareBean(delDevInfoList);
            return delDevInfoList;
        }
    }

    /**
     * Returns the shares of the requested types found under a group and all of its subgroups. With
     * direct 1 the group is first re-read from the database by its origin, and an unknown group
     * yields an empty list. When devTypeList contains "99", the groups themselves are included as
     * well.
     */
    private List<ShareDevInfoBean> getAllShareResByParentID(ShareDevInfoBean shareDevInfoBean,
        int direct,
        String exdomainCode,
        String devTypeList)
    {
        List<ShareDevInfoBean> shareResList = new ArrayList<ShareDevInfoBean>();
        if (1 == direct)
        {
            shareDevInfoBean = shareResInfoDao.getShareInfoByOrginInfo(shareDevInfoBean.getOriginDevCode(),
                shareDevInfoBean.getOriginDomainCode(),
                exdomainCode);
            if (null == shareDevInfoBean)
            {
                return shareResList;
            }
            LOGGER.info("getAllShareResByParentID",
                "shareDevInfoBean.getOriginDevCode() is " + shareDevInfoBean.getOriginDevCode()
                        + ", shareDevInfoBean.getOriginDomainCode() is" + shareDevInfoBean.getOriginDomainCode());
        }

        List<ShareDevInfoBean> allGroupResList = new ArrayList<ShareDevInfoBean>();
        List<ShareDevInfoBean> oneLayerGroupList = new ArrayList<ShareDevInfoBean>();
        oneLayerGroupList.add(shareDevInfoBean);
        recurFindSubGroup(allGroupResList, oneLayerGroupList, direct, exdomainCode);
        LOGGER.info("getAllShareResByParentID", "allGroupResList size is   " + allGroupResList.size());

        // contains works on the comma string, so any listed type containing "99" as a substring
        // also matches.
        if (devTypeList.contains("99"))
        {
            shareResList.addAll(allGroupResList);
        }
        for (ShareDevInfoBean groupTemp : allGroupResList)
        {
            ShareResInfo shareResInfo = new ShareResInfo();
            shareResInfo.setResCode(groupTemp.getDeviceID());
            shareResInfo.setDirect(direct);
            shareResInfo.setExdomainCoded(exdomainCode);
            shareResInfo.setDevTypeList(Arrays.asList(devTypeList.split(",")));

            // One query per group collects its direct children of the requested types. Because
            // every subgroup is visited, descendants at any depth are covered.
            List<ShareDevInfoBean> oneLayerSubResList = shareResInfoDao.getAllShareResByParentID(shareResInfo);
            if (!CollectionUtils.isEmpty(oneLayerSubResList))
            {
                shareResList.addAll(oneLayerSubResList);
                LOGGER.info("getAllShareResByParentID", "groupTemp " + groupTemp.toString());
                LOGGER.info("getAllShareResByParentID", "shareResList " + shareResList.size());
            }
        }
        return shareResList;
    }

    /**
     * Depth-first walk that adds each level to allGroupResList, then queries each group's "99"
     * children and recurses on them. An empty level ends a branch. Reassigning the parameter
     * inside the loop does not affect the loop, which keeps iterating the original level.
     */
    private void recurFindSubGroup(List<ShareDevInfoBean> allGroupResList,
        List<ShareDevInfoBean> oneLayerGroupList,
        int direct,
        String exdomainCode)
    {

        if (!CollectionUtils.isEmpty(oneLayerGroupList))
        {
            allGroupResList.addAll(oneLayerGroupList);
            for (ShareDevInfoBean groupTemp : oneLayerGroupList)
            {
                ShareResInfo shareResInfo = new ShareResInfo();
                shareResInfo.setResCode(groupTemp.getDeviceID());
                shareResInfo.setDirect(direct);
                shareResInfo.setExdomainCoded(exdomainCode);
                String deviceTypeList = "99";
                shareResInfo.setDevTypeList(Arrays.asList(deviceTypeList.split(",")));

                LOGGER.info("recurFindSubGroup", "groupTemp is  " + groupTemp);
                oneLayerGroupList = shareResInfoDao.getAllShareResByParentID(shareResInfo);

                recurFindSubGroup(allGroupResList, oneLayerGroupList, direct, exdomainCode);
            }
        }
    }

    /**
     * Deduplicates through a HashSet, so ShareDevInfoBean.equals and hashCode decide what counts
     * as a repeat, and the original order is lost. The same list instance is cleared, refilled and
     * returned.
     */
    private List<ShareDevInfoBean> delRepeatShareBean(List<ShareDevInfoBean> shareList)
    {
        LOGGER.info("delRepeatShareBean", "before delete repeat, shareList size is " + shareList.size());
        if (!CollectionUtils.isEmpty(shareList))
        {
            Set<ShareDevInfoBean> shareDevSet = new HashSet<ShareDevInfoBean>(shareList);
            List<ShareDevInfoBean> shareDevList = new ArrayList<ShareDevInfoBean>(shareDevSet);
            shareList.clear();
            shareList.addAll(shareDevList);
        }
        LOGGER.info("delRepeatShareBean", "after delete repeat, shareList size is " + shareList.size());
        return shareList;

    }

    /** {@inheritDoc} */
    @Override
    public void proShareAgainResByGroup(List<ShareDevInfoBean> addDevInfoList,
        DomainExternInfo domainInfo,
        String devTypeList,
        ShareDevInfoBean shareDevInfoBean)
    {

        // Re-shares everything collected under a received group to the target domain. The group
        // bean is dropped from addDevInfoList unless it is a directly connected external domain.
        // The collected resources are rewritten for the target and get new IDs when the group's ID
        // does not fit the target protocol. They are then added to the list and recorded in the
        // relation mapper.
        List<ShareDevInfoBean> shareAgainList = getAllShareResByGroup(devTypeList, shareDevInfoBean);
        if (!CollectionUtils.isEmpty(shareAgainList))
        {
            // 如果是通过域对域接入的远域称，则单独处理
            if (!isShareAgainByExdomainCode(shareDevInfoBean.getDeviceID(), shareDevInfoBean.getName()))
            {
                addDevInfoList.remove(shareDevInfoBean);
            }
            if (CollectionUtils.isEmpty(shareAgainList))
            {
                return;
            }

            shareAgainList = proShareAgainList(shareAgainList, domainInfo.getExDomainCode(), shareDevInfoBean);
            if (!ShareResIDGenerator.getInstance()
                    .isDeviceIdMatchProtocol(shareDevInfoBean.getDeviceID(), domainInfo.getProtocolType()))
            {
                // Old IDs are mapped to new ones first, so parent links can be rewritten
                // afterwards. Example: group G1 becomes N1, so a child with parent G1 gets parent
                // N1. A parent outside this batch keeps its old ID.
                Map<String, String> deviceIdChangeMap = new HashMap<String, String>();
                String oldDeviceId;
                for (ShareDevInfoBean tmp : shareAgainList)
                {
                    oldDeviceId = tmp.getDeviceID();
                    ShareResIDGenerator.getInstance().genSingleDeviceID(tmp, domainInfo);
                    deviceIdChangeMap.put(oldDeviceId, tmp.getDeviceID());
                }

                String newPId;
                for (ShareDevInfoBean tmp : shareAgainList)
                {
                    if (StringUtils.isNotEmpty(tmp.getParentID()))
                    {
                        newPId = deviceIdChangeMap.get(tmp.getParentID());
                        if (StringUtils.isNotEmpty(newPId))
                        {
                            tmp.setParentID(newPId);
                        }
                    }
                }
            }
            addDevInfoList.addAll(shareAgainList);

            CatalogShareHelper.getInstance().putShareListToRelationMapper(domainInfo.getExDomainCode(), shareAgainList);
        }
        // Domain-level re-sharing also lets CatalogShareHelper adjust parent IDs for the domain,
        // whether or not anything was collected.
        if (isShareAgainByExdomainCode(shareDevInfoBean.getDeviceID(), shareDevInfoBean.getName()))
        {
            CatalogShareHelper.getInstance().proParentIDForExDomain(shareDevInfoBean, domainInfo);
        }
    }

    /**
     * True only when the ID is the code of a known external domain and the name equals that
     * domain's name, so a group whose ID merely equals a domain code does not qualify.
     */
    private boolean isShareAgainByExdomainCode(String deviceID, String deviceName)
    {
        LOGGER.info("isShareAgainAllExdomain", "deviceID is " + deviceID + ", deviceName is " + deviceName);

        boolean result = false;
        DomainExternInfo domainExternInfo = domainExternDao.getDomainExtByCode(deviceID);
        if (null != domainExternInfo && domainExternInfo.getDomainName().equals(deviceName))
        {
            result = true;
        }
        return result;
    }

    private List<ShareDevInfoBean> getShareAgainListByExdomainCode(String exdomainCode, String devTypeList)
    {
        // Direction 2 selects the shares recorded as shared out for that domain.
        PagerModel pagerModel = consGetShareResPageModel(exdomainCode, 2, devTypeList);
        return domainExternDao.shareResList(pagerModel);
    }

    /**
     * Builds an exact-match query on domain, direction and types. Rows 1 to 1000000 are requested,
     * which in practice reads the whole result in one page.
     */
    private PagerModel consGetShareResPageModel(String exdomainCode, int direct, String devTypeList)
    {
        Map<String, Object> queryMap = new HashMap<String, Object>();
        queryMap.put("EXDOMAINCODE", exdomainCode);
        queryMap.put("DIRECT", String.valueOf(direct));
        queryMap.put("QUERY_DIRECT", "EXACT");
        queryMap.put("DEVICETYPE", Arrays.asList(devTypeList.split(",")));
        queryMap.put("QUERY_DEVICETYPE", "EXACT");
        PagerModel pagerModel = new PagerModel();
        pagerModel.setFromIndex(1);
        pagerModel.setToIndex(1000000);
        pagerModel.setQueryMap(queryMap);

        return pagerModel;
    }

    /**
     * Rewrites collected resources for the target domain. Beans with no origin code are given a
     * group ID, an origin code and an origin domain derived from the received group. Their local
     * code is moved into the origin code and then cleared.
     */
    private List<ShareDevInfoBean> proShareAgainList(List<ShareDevInfoBean> shareAgainList,
        String exdomainCode,
        ShareDevInfoBean shareDevInfoBean)
    {
        for (ShareDevInfoBean tempBean : shareAgainList)
        {
            tempBean.setExDomainCode(exdomainCode); // 设置为共享目标外域编码
            tempBean.setDirect(1); // 设置为直连关系
            tempBean.setMainDevId(null); // 设置对应主设备编码为空
            tempBean.setDeviceID(tempBean.getDeviceID()); // 设置为原来source端的设备ID

            if (StringUtils.isEmpty(tempBean.getOriginDevCode()))
            {
                // 处理当接入域对域的级联设备的共享，本地设备编码有值，其他参数为空
                String deviceID = shareDevInfoBean.getOriginDevCode().split("#")[0];
                String originExdomainID = shareDevInfoBean.getOriginDevCode().split("#")[1];
                String originExdomainCode = "";
                // Domain ID "0" means the part before '#' is itself the domain code. Any other ID
                // is looked up in DomainInfoMemory.
                if ("0".equals(originExdomainID))
                {
                    originExdomainCode = deviceID;
                }
                else
                {
                    originExdomainCode = DomainInfoMemory.getInstance()
                            .getExdomainCodeById(Integer.parseInt(originExdomainID));
                }
                String groupID = "";
                // Example: group origin "D1#0" with origin domain S1 and a bean whose parent is D1
                // gives "D1#0#S1". A bean with local code "C5#3" and parent G7 gives "G7#3#S1".
                if (originExdomainCode.equals(tempBean.getParentID()))
                {
                    groupID = originExdomainCode + "#0#" + shareDevInfoBean.getOriginDomainCode();
                }
                else
                {
                    originExdomainID = tempBean.getLocalDevCode().split("#")[1];
                    groupID = tempBean.getParentID() + '#' + originExdomainID + '#'
                            + shareDevInfoBean.getOriginDomainCode();
                }
                tempBean.setGroupID(groupID);
                tempBean.setOriginDevCode(tempBean.getLocalDevCode());
                tempBean.setOriginDomainCode(shareDevInfoBean.getOriginDomainCode());
                tempBean.setLocalDevCode("");
            }
        }
        return shareAgainList;
    }

    /**
     * Collects the resources to re-share under a received group. This overwrites the group's
     * device ID with the part of its origin code before '#'. A directly connected domain returns
     * all of its shared-out resources, and any other group returns its subtree from the origin
     * domain. The result is deduplicated.
     */
    private List<ShareDevInfoBean> getAllShareResByGroup(String devTypeList, ShareDevInfoBean shareDevInfoBean)
    {
        String deviceID = shareDevInfoBean.getOriginDevCode().split("#")[0];
        String originExdomainID = shareDevInfoBean.getOriginDevCode().split("#")[1];
        String originExdomainCode = DomainInfoMemory.getInstance()
                .getExdomainCodeById(Integer.parseInt(originExdomainID));

        shareDevInfoBean.setDeviceID(deviceID);

        List<ShareDevInfoBean> shareAgainList;
        if (isShareAgainByExdomainCode(deviceID, shareDevInfoBean.getName()))
        {
            // 获取直联关系为共享的远域称下所有与重共享的设备
            shareAgainList = getShareAgainListByExdomainCode(deviceID, devTypeList);
        }
        else
        {
            // 获取该设备组及其子设备组下的共享资源
            shareAgainList = getAllShareResByParentID(shareDevInfoBean, 2, originExdomainCode, devTypeList);
        }

        if (!CollectionUtils.isEmpty(shareAgainList))
        {
            shareAgainList = delRepeatShareBean(shareAgainList);
        }
        return shareAgainList;
    }

    /**
     * Builds the flat listing in memory. PARENTID selects a group subtree, EXDOMAINCODE alone
     * selects everything shared out to that domain, and neither falls back to the plain database
     * query. The rows are deduplicated, sorted, given group IDs and then paged by the 1-based
     * inclusive fromIndex and toIndex.
     */
    private List<ShareDevInfoBean> getShareResListWithoutLayer(PagerModel pagerModel)
    {
        Map<String, Object> pagerMap = pagerModel.getQueryMap();

        int realNum = 0;
        List<ShareDevInfoBean> shareDevInfoList;
        List<ShareDevInfoBean> shareResList = new ArrayList<ShareDevInfoBean>();

        List<String> devTypeList = (List<String>)pagerMap.get("DEVICETYPE");
        // 设备类型默认值为摄像机和设备组
        String devTypeStr = "99,01";
        if (!CollectionUtils.isEmpty(devTypeList))
        {
            StringBuilder strBuider = new StringBuilder();
            for (String str : devTypeList)
            {
                strBuider.append(str).append(',');
            }
            // Drops the trailing comma. Example: [01, 99] becomes "01,99". Without DEVICETYPE the
            // default "99,01" is used.
            int length = strBuider.length();
            devTypeStr = strBuider.substring(0, length - 1);
        }
        LOGGER.info("getShareResList", "devTypeStr is " + devTypeStr);

        String parentID = (String)pagerMap.get("PARENTID");
        String exdomainCode = (String)pagerMap.get("EXDOMAINCODE");

        ShareDevInfoBean shareDevInfoBean = new ShareDevInfoBean();
        shareDevInfoBean.setDirect(2);
        shareDevInfoBean.setDeviceType("99"); // 查询共享方向为共享出去,类型为设备组
        if (StringUtils.isNotEmpty(parentID))
        {
            shareDevInfoBean.setDeviceID(parentID);
            shareDevInfoBean.setExDomainCode(exdomainCode);
            // 获取某设备组或其子设备组下的共享资源
            shareDevInfoList = getAllShareResByParentID(shareDevInfoBean, 2, exdomainCode, devTypeStr);
            if (!CollectionUtils.isEmpty(shareDevInfoList))
            {
                // Removes the probe bean, matched through equals, so the queried group does not
                // list itself.
                shareDevInfoList.remove(shareDevInfoBean);
            }
        }
        else if (StringUtils.isNotEmpty(exdomainCode))
        {
            shareDevInfoBean.setDeviceID(exdomainCode);
            // 获取直联关系为共享的远域称下所有与重共享的设备
            shareDevInfoList = getShareAgainListByExdomainCode(exdomainCode, devTypeStr);
        }
        else
        {
            // 查询所有没有层级关系的数据
            shareDevInfoList = domainExternDao.shareResList(pagerModel);
        }

        if (!CollectionUtils.isEmpty(shareDevInfoList))
        {
            shareDevInfoList = delRepeatShareBean(shareDevInfoList);
            CatalogUtil.sortShareDevInfoBeanList(shareDevInfoList);
            String groupID;
            String exdomainID;
            String smuDomainCode;
            String parentLocalDevCode;
            for (ShareDevInfoBean tempBean : shareDevInfoList)
            {
                groupID = "";
                smuDomainCode = pcgRegisterService.getLongConnectSmuDomainCode();
                // A row whose parent is the domain root gets "exdomain#0#smu". Otherwise it gets
                // "parent#id#smu", where id comes after '#' in the row's local device code.
                if (tempBean.getExDomainCode().equals(tempBean.getParentID()))
                {
                    groupID = tempBean.getExDomainCode() + "#0#" + smuDomainCode;
                }
                else
                {
                    exdomainID = tempBean.getLocalDevCode().split("#")[1];
                    parentLocalDevCode = tempBean.getParentID() + '#' + exdomainID;
                    groupID = parentLocalDevCode + '#' + smuDomainCode;
                }
                tempBean.setGroupID(groupID);
            }
            realNum = shareDevInfoList.size();
            int fromIndex = pagerModel.getFromIndex();
            int toIndex = pagerModel.getToIndex();
            // Example: 25 rows with page 11..20 take subList(10, 20). Page 11..30 is capped at 25.
            // Page 26..30 returns nothing, but realNum still reports 25.
            if (realNum >= fromIndex)
            {
                int end = (toIndex > realNum) ? realNum : toIndex;
                shareResList.addAll(shareDevInfoList.subList(fromIndex - 1, end));
            }

            LOGGER.info("getShareResList",
                "realNum is " + realNum + ", fromIndex is " + fromIndex + ", toIndex is " + toIndex);
        }
        else
        {
            realNum = 0;
        }

        pagerModel.setRealNum(realNum);

        return shareResList;
    }
}
