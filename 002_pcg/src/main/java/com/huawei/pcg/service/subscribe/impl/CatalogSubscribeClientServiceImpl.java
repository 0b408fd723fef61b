/*
 * Handles catalog subscriptions to external domains on behalf of the SMU. sendCatalogSubToEx and
 * autoSubscribeExdomain build CatalogSubBean lists and pass them to processSubscribeReq.
 * processSubscribeReq resolves each bean's device and domain, sends a SIP SUBSCRIBE through
 * sendCatalogSubscribeToEx, and waits briefly for subscribe answers. saveSubscribeToDb then writes
 * the accepted beans to the database in one transaction and mirrors them in the
 * CatalogSubscribeExecutors cache. queryCatalogSub separately answers paged list queries from the
 * database.
 */
package com.huawei.pcg.service.subscribe.impl;

import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.ListUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.MsgTransHandler;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;
import com.huawei.pcg.msgtransfer.smu.PcgToSmuReqTrans;
import com.huawei.pcg.msgtransfer.smu.SmuToPcgReqTrans;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipCatalogSubscribeCallback;
import com.huawei.pcg.service.subscribe.CatalogSubscribeClientService;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.conf.Pcg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;

public class CatalogSubscribeClientServiceImpl implements CatalogSubscribeClientService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    @Autowired
    private CommonManager commonManager;

    /**
     * Shared singleton view of external domain and protocol data, used to map domain codes or ids
     * to ExternDomainInfo and to protocol versions.
     */
    private DomainInfoMemory catalogSubscribeDomainInfo = DomainInfoMemory.getInstance();

    @Autowired
    private CatalogSubDao catalogSubDao;

    @Autowired
    private DataSourceTransactionManager transactionManager;

    @Override
    // 处理SMU下发的目录订阅/取消订阅请求
    public void sendCatalogSubToEx(NssCmd cmd)
    {
        LOGGER.info("receive a catalog sub request");
        // Reply code when nothing is processed: stays 1 if the parsed list is empty, or becomes
        // the parse-failure code below when parsing throws, since the list then stays null.
        int resultCode = 1;
        // 1、解析smu请求参数
        List<CatalogSubBean> catalogSubscribeList = null;
        try
        {
            catalogSubscribeList = SmuToPcgReqTrans.parseCatalogSubscribeParam(cmd);
        }
        catch (EIVSException e)
        {
            resultCode = 279139001;
        }
        if (CollectionUtils.isEmpty(catalogSubscribeList))
        {
            LOGGER.info("sendCatalogSubToEx", "smu req data is empty");
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_CATALOG_SUBSCRIBE_RSP, "", resultCode);
            return;
        }
        LOGGER.info("sendCatalogSubToEx", "catalogSubscribeList:" + catalogSubscribeList);

        // 过滤订阅列表
        List<CatalogSubBean> subscribeList = new ArrayList<CatalogSubBean>();
        List<CatalogSubBean> cancelSubscribeList = new ArrayList<CatalogSubBean>();
        // Any bean whose isCancel is not exactly "true", including null, is treated as a
        // subscribe.
        filterSubscribeList(catalogSubscribeList, subscribeList, cancelSubscribeList);

        if (!CollectionUtils.isEmpty(subscribeList))
        {
            // Subscribes run before cancels, and a cancel result overwrites the subscribe result.
            // For example, a subscribe batch returning 0 followed by a cancel batch with no
            // success (1) makes the SMU reply 1.
            resultCode = processSubscribeReq(subscribeList, "false");
        }
        if (!CollectionUtils.isEmpty(cancelSubscribeList))
        {
            resultCode = processSubscribeReq(cancelSubscribeList, "true");
        }

        // 发送结果消息SMU
        CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_CATALOG_SUBSCRIBE_RSP, "", resultCode);
    }

    /**
     * 发送目录订阅请求
     * @param catalogSubscribeReqBean
     */
    @Override
    public SipCatalogSubscribeCallback sendCatalogSubscribeToEx(CatalogSubBean catalogSubscribeReqBean)
        throws EIVSException
    {
        // 设置消息序列
        catalogSubscribeReqBean.setMsgSeq(MsgSeqManager.getEventSubSeq());
        // 设置消息类型
        catalogSubscribeReqBean.setMsgType(String.valueOf(NssMsgType.NSS_CATALOG_SUBSCRIBE_REQ));
        // 获取目的域参数
        ExternDomainInfo externDomainInfo =
            catalogSubscribeDomainInfo.getExdomainInfo(catalogSubscribeReqBean.getExDomainCode());
        // 获取跨域协议版本信息
        DomainProtocolInfo domainProtocolInfo =
            catalogSubscribeDomainInfo.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        // 获取sipUrlBean
        SipUrlBean sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);

        // 将设备ID转换为IPC编码规则编码
        String deviceId = catalogSubscribeReqBean.getDeviceID();
        // The bean briefly carries the IPC-rule device id so that the message conversion below
        // encodes it for the external domain. It is restored right after the conversion.
        String exDeviceId = commonManager.convertToIpcDeviceId(externDomainInfo.getConnDomainCode(), deviceId);
        // Only the outgoing request uses the converted id. The cache key, database rows and later
        // cancels go on using the restored EIVS id.
        catalogSubscribeReqBean.setDeviceID(exDeviceId);
        // 根据跨域版本信息将EIVS请求转换为互联互通请求
        String reqData = MsgTransHandler.executeHttpToSipReq(catalogSubscribeReqBean,
            String.valueOf(externDomainInfo.getProtocolType()),
            catalogSubscribeReqBean.getMsgType());

        // 修改订阅bean中的设备ID，将重新给requestBean置上EIVS编码
        catalogSubscribeReqBean.setDeviceID(deviceId);

        // 获取sipMsgBean
        SipMsgBean sipMsgBean = commonManager.getSipMsgBean(reqData, "application/MANSCDP+xml", false);
        // The empty byte array is the monitor processSubscribeReq waits on for the subscribe
        // answer, so each call gets its own lock object.
        SipCatalogSubscribeCallback callBack =
            new SipCatalogSubscribeCallback(new byte[0], catalogSubscribeReqBean.getIsCancel());

        // 设置Expires,取消订阅则为0
        int expires = "true".equals(catalogSubscribeReqBean.getIsCancel()) ? 0
            : Pcg.getSubscribeExpires();
        // An Expires of 0 is what makes this SUBSCRIBE a cancel. A subscribe uses the configured
        // lifetime.
        sipMsgBean.setExpires(expires);

        // 取消订阅的时候从缓存取sessionID
        if ("true".equals(catalogSubscribeReqBean.getIsCancel()))
        {
            // The cache key is device id followed directly by the external domain code, e.g.
            // "cam01" + "D100" -> "cam01D100". Reusing the stored sessionId as Call-ID ties the
            // cancel to the existing dialog. If nothing is cached, the bean's own sessionId is
            // used.
            CatalogSubBean oldSubscribeBean = CatalogSubscribeExecutors.getInstance()
                .getLocalSubscribe(catalogSubscribeReqBean.getDeviceID() + catalogSubscribeReqBean.getExDomainCode());
            if (null != oldSubscribeBean)
            {
                catalogSubscribeReqBean.setSessionId(oldSubscribeBean.getSessionId());
            }
        }

        sipMsgBean.setCallId(catalogSubscribeReqBean.getSessionId());
        sipMsgBean.setServiceType("Catalog");

        // 发送SIP订阅消息
        String callId = SipAdapter.sendSubscribeMessage(sipUrlBean, sipMsgBean, callBack, expires);

        // 更新SessionId和超时时间
        catalogSubscribeReqBean.setSessionId(callId);
        // The Call-ID returned by the adapter replaces the sessionId, so a later cancel of this
        // subscription finds it in the cache. The timestamp records when the subscription was
        // sent.
        catalogSubscribeReqBean.setLastUpdateTime(System.currentTimeMillis());

        LOGGER.info("sendCatalogSubscribeToEx",
            "send sip message to exdomain. exdomainCode[" + catalogSubscribeReqBean.getExDomainCode()
                + "] request data[" + reqData + "] isCancel[" + catalogSubscribeReqBean.getIsCancel() + "]");
        return callBack;
    }

    @Override
    public void queryCatalogSub(NssCmd cmd)
    {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // An empty message ends the method without any reply to the SMU.
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg))
        {
            return;
        }
        LOGGER.info("pcg receive a catalog sub query req,xml is" + MsgUtil.filterPwdLogMessage(xmlMsg));
        int resultCode = 0;
        // 获取查询条件
        PagerModel pagerModel = CommonMethod.decodeXML(xmlMsg);
        List<CatalogSubBean> catalogSubList = null;
        String sendRespXml = "";
        if (null == pagerModel)
        {
            // An undecodable query still gets a reply, with an empty body and this code.
            resultCode = 279139001;
        }
        else
        {
            String domainCode = (String) pagerModel.getQueryMap().get("EXDOMAINCODE");
            try
            {
                catalogSubList = catalogSubDao.getCatalogSubList(pagerModel);
                // The total count is filtered only by EXDOMAINCODE, which may be null. The pager's
                // other conditions apply to the page itself.
                int realNum = catalogSubDao.getCatalogSubListCount(domainCode);
                pagerModel.setRealNum(realNum);
                // Each bean's ExternDomainId is filled from its domain code only when a domain
                // filter was given and the page is not empty. getExternDomainInfo may throw the
                // EIVSException caught below.
                if (!StringUtils.isEmpty(domainCode) && ListUtils.isListNotEmpty(catalogSubList))
                {
                    for (CatalogSubBean catalogSubBean : catalogSubList)
                    {
                        catalogSubBean.setExternDomainId(
                            commonManager.getExternDomainInfo(catalogSubBean.getExDomainCode()).getId());
                    }
                }
                sendRespXml = PcgToSmuReqTrans.constructQueryCatalogSub(pagerModel, catalogSubList);
            }
            catch (DataAccessException e)
            {
                LOGGER.error("queryCatalogSub", "getCatalogSubList fail ,operate db fail", e);
                // Both database and domain lookup failures reply with the same code and an empty
                // body.
                resultCode = 279139000;
            }
            catch (EIVSException e)
            {
                LOGGER.error("queryCatalogSub", "query exdomain info fail, operate db fail", e);
                resultCode = 279139000;
            }
        }
        CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_GET_CATALOG_SUBSCRIBE_LIST_RSP, sendRespXml, resultCode);
    }

    @Override
    public void autoSubscribeExdomain(String exdomainCode)
    {
        try
        {
            // 发送订阅前先等待3秒
            TimeUnit.SECONDS.sleep(3L);
        }
        catch (InterruptedException e)
        {
            LOGGER.error("autoSubscribeExdomain", e);
        }
        List<CatalogSubBean> subscribeList = new ArrayList<CatalogSubBean>();
        CatalogSubBean catalogSubBean = new CatalogSubBean();
        // A code without '#' makes processSubscribeReq use it as both the device id and the
        // external domain code, so this subscribes to the domain's own catalog.
        catalogSubBean.setLocDevCode(exdomainCode);
        catalogSubBean.setIsCancel("false");
        catalogSubBean.setDirect(1);
        subscribeList.add(catalogSubBean);
        int result = processSubscribeReq(subscribeList, "false");
        LOGGER.info("autoSubscribeExdomain",
            "subscribe exdomain catalog, exdomainCode:" + exdomainCode + ", result:" + result);
    }

    /**
     * 将订阅请求列表分为两部分
     * 
     * @param subscribeTotalList 订阅请求列表
     * @param subscribeList 订阅列表
     * @param cancelSubscribeList 取消订阅列表
     */
    private void filterSubscribeList(List<CatalogSubBean> subscribeTotalList, List<CatalogSubBean> subscribeList,
        List<CatalogSubBean> cancelSubscribeList)
    {
        for (CatalogSubBean catalogSubBean : subscribeTotalList)
        {
            // iscancle为true,则需取消订阅
            if ("true".equals(catalogSubBean.getIsCancel()))
            {
                cancelSubscribeList.add(catalogSubBean);
            }
            else
            {
                subscribeList.add(catalogSubBean);
            }
        }
    }

    /**
     * 处理订阅请求
     * 
     * @param subscribeList 订阅请求列表
     * @param type 订阅标识，true为取消订阅
     * @return 结果码
     */
    private int processSubscribeReq(List<CatalogSubBean> subscribeList, String type)
    {
        // Returned as is when no bean succeeds. Otherwise saveSubscribeToDb's result is returned.
        int resultCode = 1;
        List<CatalogSubBean> subSuccessList = new ArrayList<CatalogSubBean>();
        LOGGER.info("processSubscribeReq", "subscribeList:" + subscribeList + ", type:" + type);
        for (CatalogSubBean subscribeBean : subscribeList)
        {
            SipCatalogSubscribeCallback callback;
            try
            {
                LOGGER.info("processSubscribeReq", "subscribeBean:" + subscribeBean + ", type:" + type);
                // "deviceId#externDomainId", e.g. "cam01#5", gives device cam01 on the domain with
                // id 5, whose connection domain code becomes the target. Without '#', the whole
                // code is both device id and domain code.
                if (subscribeBean.getLocDevCode().contains("#"))
                {
                    processLocalDevCode(subscribeBean);
                    ExternDomainInfo externDomainInfo =
                        catalogSubscribeDomainInfo.getExdomainInfoById(subscribeBean.getExternDomainId());
                    subscribeBean.setExDomainCode(externDomainInfo.getConnDomainCode());
                }
                else
                {
                    subscribeBean.setDeviceID(subscribeBean.getLocDevCode());
                    subscribeBean.setExDomainCode(subscribeBean.getLocDevCode());
                }
                LOGGER.info("sendCatalogSubscribeToEx", "subscribeBean:" + subscribeBean + ", type:" + type);
                callback = sendCatalogSubscribeToEx(subscribeBean);
            }
            catch (EIVSException e)
            {
                // 发送sip消息到ex域异常
                LOGGER.error("send msg to extern domain fail", e);
                // A bean whose lookup or send fails is skipped. Leaving it out of the success list
                // makes the batch report a partial result later.
                continue;
            }
            if (!"true".equals(subscribeBean.getIsCancel()))
            {
                // 订阅请求等待响应，最多等待5秒
                LOGGER.info("processSubscribeReq", "subscribeBean:" + subscribeBean + ", type:" + type);
                // The flag is checked while the callback's monitor is held, so an answer that set
                // the flag before this point skips the wait. A flag of 2 means still pending. wait
                // releases the monitor until it is notified or 5000 ms pass.
                byte[] synObject = callback.getSynObject();
                synchronized (synObject)
                {
                    if (2 == callback.getSendFlag())
                    {
                        try
                        {
                            // This is a single wait, not a loop. If the timeout elapses with the
                            // flag still 2, the bean is not counted as successful.
                            synObject.wait(5000L);
                        }
                        catch (InterruptedException e)
                        {
                            LOGGER.error("wait interrupt", e);
                        }
                    }
                }
            }
            else
            {
                // 取消订阅不等待响应，直接将标识置为0
                callback.setSendFlag(0);
            }
            // Only a flag of 0 counts as success. Any other value after the wait, such as a
            // failure answer or a timeout, excludes the bean.
            if (0 == callback.getSendFlag())
            {
                subSuccessList.add(subscribeBean);
            }
        }
        LOGGER.info("processSubscribeReq", "type:" + type + ", subSuccessList:" + subSuccessList);
        if (ListUtils.isListNotEmpty(subSuccessList))
        {
            // For example, 3 beans with 2 successes store those 2 and return the partial-success
            // code.
            resultCode = saveSubscribeToDb(subSuccessList, subscribeList, type);
        }
        return resultCode;
    }

    /**
     * 将成功的列表存入数据库
     * 
     * @param subSuccessList 成功的列表
     * @param subscribeList 订阅请求列表
     * @param type 订阅标识
     * @return 结果码
     */
    private int saveSubscribeToDb(List<CatalogSubBean> subSuccessList, List<CatalogSubBean> subscribeList,
        String type)
    {
        int result = 0;
        // 更新数据库
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def);
        try
        {
            // Existing rows for the successful beans are removed first, so a repeated subscribe
            // replaces its row instead of adding a duplicate. A cancel only deletes.
            catalogSubDao.deleteCatalogSub(subSuccessList);
            if ("false".equals(type))
            {
                // 订阅时写入订阅记录
                catalogSubDao.catalogSub(subSuccessList);
            }
            // Committing before touching the cache means the in-memory map changes only after the
            // database change succeeded.
            transactionManager.commit(status);
            if (subSuccessList.size() != subscribeList.size())
            {
                // Partial success still commits the successful beans and reports this code instead
                // of 0.
                result = 279143001;
            }
            // 更新内存缓存
            for (CatalogSubBean catalogSubBean : subSuccessList)
            {
                if ("false".equals(type))
                {
                    CatalogSubscribeExecutors.getInstance()
                        .putLocalSubscribeToMap(catalogSubBean.getExDomainCode(), catalogSubBean);
                }
                else
                {
                    CatalogSubscribeExecutors.getInstance()
                        .removeLocalSubscribeFromMap(catalogSubBean.getExDomainCode(), catalogSubBean);
                    // For a cancel, the pending SIP request held under the Call-ID from the cancel
                    // send is dropped together with the cached subscription.
                    RequestManager.getInstance().removeSipRequest(catalogSubBean.getSessionId());
                }
            }
        }
        catch (RuntimeException e)
        {
            // A runtime failure anywhere in the try block rolls back and returns this code, so no
            // beans are reported as saved.
            transactionManager.rollback(status);
            LOGGER.error("sendCatalogSubToEx", "catalog sub add to db error", e);
            result = 279139000;
        }
        return result;
    }

    /**
     * 解析localDevCode并将其转换为deviceId和domainId
     * 
     * @param catalogSubBean 目录相关参数
     * @throws EIVSException 解析失败
     */
    private void processLocalDevCode(CatalogSubBean catalogSubBean)
        throws EIVSException
    {
        // 解析localDevCode
        String localDevCode = catalogSubBean.getLocDevCode();
        try
        {
            // Only the first two fields are used: "cam01#5#x" gives device cam01 and id 5.
            String[] deviceInfo = localDevCode.split("#");
            String deviceId = deviceInfo[0];
            // A missing second field or a non-numeric id throws a RuntimeException. It is rethrown
            // as EIVSException, which processSubscribeReq catches to skip the bean.
            int id = Integer.parseInt(deviceInfo[1]);
            catalogSubBean.setDeviceID(deviceId);
            catalogSubBean.setExternDomainId(id);
        }
        catch (RuntimeException e)
        {
            LOGGER.error("processLocalDevCode", "parse localDevCode fail", e);
            throw new EIVSException("279139001", "parse localDevCode fail",
                e);
        }
    }
}
