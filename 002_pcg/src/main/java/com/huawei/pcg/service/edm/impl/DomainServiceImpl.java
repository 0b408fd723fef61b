/*
 * Handles NSS requests that configure the local domain protocols, manage extern domains (add,
 * modify, delete, list, detail) and change the local IP. Each public handler decodes the NssCmd's
 * XML body into a bean or dom4j document, delegates to a process method and sends a result code
 * back over NSS. Extern domain records live in the database through the DAOs and are mirrored in
 * DomainInfoMemory. Registration, keep-alive and subscription state sits in RegManager,
 * ExternDomainServerManager and CatalogSubscribeExecutors, so add, modify and delete must keep all
 * of these in step. Deletion runs its database cleanup in one programmatic transaction and only
 * afterwards queues notification tasks and tears down media and registration state.
 */
package com.huawei.pcg.service.edm.impl;

import com.huawei.nss.bean.NssBaseMessage;
import com.huawei.nss.bean.NssCmd;
import com.huawei.nss.bean.NssHeader;
import com.huawei.nss.bean.NssXmlMessage;
import com.huawei.nss.cbb.CbbService;
import com.huawei.nss.link.NssLinkContainer;
import com.huawei.paas.encrypt.cbb.CipherException;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.NssMsgType;
import com.huawei.pcg.common.constants.StatusType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.license.DeviceLicenseManage;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.MsgUtil;
import com.huawei.pcg.common.util.PagerModel;
import com.huawei.pcg.common.util.RegexpUtil;
import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.common.util.XmlTools;
import com.huawei.pcg.dao.CatalogSubDao;
import com.huawei.pcg.dao.DomainExternDao;
import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.EventSubDao;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.PtzPresetInfoDao;
import com.huawei.pcg.dao.ShareResInfoDao;
import com.huawei.pcg.dao.ShareResRelationDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainExternInfoListBean;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.bean.ShareDevInfoBean;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.protocol.nss.element.NssSubSystem;
import com.huawei.pcg.service.catalog.CatalogShareService;
import com.huawei.pcg.service.catalog.StorExternCatalogService;
import com.huawei.pcg.service.catalog.task.DelCatalogShareMapperTask;
import com.huawei.pcg.service.catalog.task.DeviceDelNotifTask;
import com.huawei.pcg.service.device.DevStatusPushService;
import com.huawei.pcg.service.edm.DomainService;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.bean.LocalDomainInfo;
import com.huawei.pcg.service.edm.bean.LocalDomainInfoListBean;
import com.huawei.pcg.service.edm.bean.RegisterSessionBean;
import com.huawei.pcg.service.edm.manager.DomainExternValid;
import com.huawei.pcg.service.edm.manager.DomainUtil;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.edm.manager.MilestoneTokenExecutors;
import com.huawei.pcg.service.edm.manager.ServiceConfUtil;
import com.huawei.pcg.service.edm.thread.RegManager;
import com.huawei.pcg.service.edm.thread.RegToExternDomainThread;
import com.huawei.pcg.service.edm.thread.ThreadPoolManager;
import com.huawei.pcg.service.media.MediaClientService;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.media.bean.RtspSessionBean;
import com.huawei.pcg.service.media.manager.RtspSessionManager;
import com.huawei.pcg.service.register.PcgRegisterService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.bean.CatalogEvent;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.conf.Pcg;
import com.huawei.sip.sdp.IpConversionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;

/**
 * Holds no mutable state of its own; every field is an injected collaborator, and shared runtime
 * state sits in the singletons it calls.
 */
public class DomainServiceImpl implements DomainService {
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Maximum number of extern domains.
     */
    private static final int MAX_EXDOMAIN_NUM = 128;

    @Autowired
    private DomainProtocolInfoDao domainProtocolInfoDao;

    @Autowired
    private ExternDomainInfoDao externDomainInfoDao;

    @Autowired
    private DomainExternDao domainExternDao;

    @Autowired
    private ShareResInfoDao shareResInfoDao;

    @Autowired
    private ShareResRelationDao shareResRelationDao;

    @Autowired
    private CatalogSubDao catalogSubDao;

    @Autowired
    private EventSubDao eventSubDao;

    @Autowired
    private PtzPresetInfoDao ptzPresetInfoDao;

    @Autowired
    private RegisterClientService registerClientService;

    @Autowired
    private MediaClientService mediaClientService;

    @Autowired
    private MediaServerService mediaServerService;

    @Autowired
    private StorExternCatalogService storExternCatalogService;

    @Autowired
    private CatalogShareService catalogShareService;

    /**
     * Used only by deleteInfoByExDomainCode, which starts, commits or rolls back a transaction by
     * hand.
     */
    @Autowired
    private DataSourceTransactionManager transactionManager;

    @Autowired
    private CommonManager commonManager;

    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;
    @Autowired
    private PcgRegisterService pcgRegisterService;

    @Autowired
    private DevStatusPushService devStatusPushService;

    @Override
    public void configDomainProtocol(NssCmd cmd) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        // The raw NSS message must be decoded before getMessage returns the XML body; an empty
        // body ends the handler without any response.
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }
        LOGGER.info("configDomainProtocol", "receive config domain protocol request, xmlMsg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        int rspCode;
        // transXml2Bean can yield null, which checkConfigProtocalData turns into 279139001, so a
        // response is still sent for malformed XML.
        LocalDomainInfoListBean localDomainInfoBean = XmlTools.transXml2Bean(xmlMsg, LocalDomainInfoListBean.class);
        rspCode = checkConfigProtocalData(localDomainInfoBean, cmd.getMsgType());
        // processConfigProtocol runs only when validation returned 0; otherwise the validation
        // code is what goes back to the OMU.
        if (0 == rspCode && localDomainInfoBean != null) {
            rspCode = processConfigProtocol(localDomainInfoBean.getLocalDomainInfo());
        }

        CommonMethod.sendNssRspMsg(cmd, NssMsgType.NSS_CONFIG_EXDOMAIN_PROTOCOL_RSP, rspCode, null);
        LOGGER.info("configDomainProtocol", "send config domain protocol rsp to omu, rspCode is:" + rspCode);
    }

    @Override
    public void queryDomainProtocol(NssCmd cmd) {
        LOGGER.info("queryDomainProtocol", "receive query exdomain protocol request.");

        int rspCode = 0;
        // An empty result from queryDomainProtocolInfo is answered with code 279139000 and the
        // empty body; otherwise code 0 with the XML.
        String xmlMsg = queryDomainProtocolInfo();
        if (StringUtils.isEmpty(xmlMsg)) {
            rspCode = 279139000;
            LOGGER.info("queryDomainProtocol", "query config exdomain protocol rsp to omu, xmlMsg is Empty");
        } else {
            LOGGER.info("queryDomainProtocol", "query config exdomain protocol rsp to omu, xmlMsg:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        }
        CommonMethod.sendNssRspMsg(cmd, NssMsgType.NSS_GET_EXDOMAIN_PROTOCOL_RSP, rspCode, xmlMsg);

    }

    @Override
    public void changeLocalIp(NssCmd cmd) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(cmd.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            // This handler replies only on failure: an empty body gets 279139001, a missing or
            // unparsable LocalIP gets 279140000, and a successful rewrite sends no response.
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_LOCALCFG_IPCHANGE_RSP, "", 279139001);
            return;
        }
        LOGGER.info("receive change Local Ip request ,xmlMsg is:" + MsgUtil.filterPwdLogMessage(xmlMsg));
        String localIp = null;
        // 解析xml获取本地ip
        try {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            // LocalIP is read, trimmed, from a direct child of the root element; a parse failure
            // leaves localIp null, which the next check turns into the 279140000 reply.
            localIp = doc.getRootElement().elementTextTrim("LocalIP");
        } catch (DocumentException e) {
            LOGGER.error("changeLocalIp");
        }
        if (StringUtils.isEmpty(localIp)) {
            CommonMethod.nssSendMsg(cmd, NssMsgType.NSS_LOCALCFG_IPCHANGE_RSP, "", 279140000);
            return;
        }
        // 获取配置文件路径
        ClassLoader classLoader = getClass().getClassLoader();
        if (null == classLoader) {
            return;
        }
        // The class-path root resolved by the class loader is the directory handed to
        // modifyServerXml.
        String urlPath = classLoader.getResource(File.separator).getPath();
        ServiceConfUtil.modifyServerXml(localIp, urlPath);
    }

    /**
     * changeLocalIp.
     *
     * @param destIp localIp
     */
    @Override
    public void changeLocalIp(String destIp) {
        // 获取配置文件路径
        ClassLoader classLoader = getClass().getClassLoader();
        if (null == classLoader) {
            return;
        }
        String urlPath = classLoader.getResource(File.separator).getPath();
        // Unlike the NSS variant, this overload uses the boolean result: false triggers a restart
        // request to the OMU element, true does nothing more.
        boolean notModify = ServiceConfUtil.modifyServerXml(destIp, urlPath);
        if (!notModify) {
            //通知OMu重启pcg
            String linkId = NssSubSystem.getInstance().getOmuElement().getLinkID();
            // The OMU link ID is split on '#' and its second segment used as the node code; for
            // example "X#Y" gives "Y", producing ModuleCode "PCG#Y" and NodeCode "Y".
            String[] nodeCodes = linkId.split("#");
            Document doc = DocumentHelper.createDocument();
            Element contne = doc.addElement("Content");
            contne.addElement("ModuleList").addElement("ModuleInfo").addElement("ModuleCode").addText("PCG#" + nodeCodes[1]);
            contne.addElement("NodeCode").addText(nodeCodes[1]);
            contne.addElement("RestartMode").addText("Restart");

            NssHeader nssHeader = new NssHeader();
            // The same message type 4098 is set both in this header and in the NssCmd built below.
            nssHeader.setMsgType((short) 4098);
            NssXmlMessage nssXmlMessage = new NssXmlMessage();
            nssXmlMessage.setHeader(nssHeader);
            nssXmlMessage.setXmlMsg(doc.asXML());

            NssBaseMessage nssBaseMessage = nssXmlMessage.encode();

            NssCmd cmd = new NssCmd(NssSubSystem.getInstance().getOmuElement().getElementType(), (short) 4098,
                    NssSubSystem.getInstance().getOmuElement().getLinkID(), nssBaseMessage.getTransactionNo(), nssBaseMessage);
            LOGGER.error("notify OMU restart PCG ,xml" + doc.asXML());
            LOGGER.error("sleep 80s to wait pcg start up");
            try {
                // The 80-second sleep blocks the calling thread before the restart request is
                // sent; an interrupt only cuts the wait short and the message is still sent.
                TimeUnit.SECONDS.sleep(80);
            } catch (InterruptedException e) {
                LOGGER.info("changeLocalIp");
            }
            // A failed send is only logged; this void method gives the caller no other sign of it.
            if (!NssLinkContainer.getInstance().sendMsg(cmd)) {
                LOGGER.error("notify OMU restart PCG fail,Please restart PCG Handle!!!!!");
            }
        }

    }

    /**
     * addDomainExternInfo.
     *
     * @param msg msg
     */
    @Override
    public void addDomainExternInfo(NssCmd msg) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        // An empty body returns with no reply; a body that does not map to
        // DomainExternInfoListBean gets 279139001, otherwise domainExternAddProcess supplies the
        // code.
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }
        LOGGER.info("receive add domain Msg:" + MsgUtil.filterPwdLogMessage(xmlMsg));

        int respCode;
        DomainExternInfoListBean domainExternInfo = XmlTools.transXml2Bean(xmlMsg,
                DomainExternInfoListBean.class);
        if (null == domainExternInfo) {
            catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_ADD_EXDOMAIN_RSP, "", 279139001);
            return;
        }
        DomainExternInfo externDomainInfo = domainExternInfo.getDomainExternInfo();

        respCode = domainExternAddProcess(externDomainInfo);

        catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_ADD_EXDOMAIN_RSP, "", respCode);
    }


    /**
     * modDomainExternInfo.
     *
     * @param msg msg
     */
    @Override
    public void modDomainExternInfo(NssCmd msg) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // Both an empty body and an unmappable body are answered with 279139001; otherwise the
        // whole list bean goes to domainExternModProcess.
        if (StringUtils.isEmpty(xmlMsg)) {
            catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_MOD_EXDOMAIN_RSP, "", 279139001);
            return;
        }
        LOGGER.info("receive modify domain message", MsgUtil.filterPwdLogMessage(xmlMsg));
        int respCode;

        DomainExternInfoListBean domainExternInfo = XmlTools.transXml2Bean(xmlMsg,
                DomainExternInfoListBean.class);

        if (null == domainExternInfo) {
            LOGGER.info("decode xml fail.");
            catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_MOD_EXDOMAIN_RSP, "", 279139001);
            return;
        }
        respCode = domainExternModProcess(domainExternInfo);
        catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_MOD_EXDOMAIN_RSP, "", respCode);
    }

    /**
     * delDomainExternInfo.
     *
     * @param msg msg
     */
    @Override
    public void delDomainExternInfo(NssCmd msg) {

        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        // An empty body returns with no reply; an unmappable body gets 279139001, otherwise the
        // code from domainExterDelProcess is sent.
        if (StringUtils.isEmpty(xmlMsg)) {
            LOGGER.info("delDomainExternInfo", "The xml msg is blank.");
            return;
        }

        LOGGER.info("delDomainExternInfo",
                MsgUtil.filterPwdLogMessage(xmlMsg));
        int respCode;
        // xml转bean
        DomainExternInfoListBean infoListBean = XmlTools.transXml2Bean(xmlMsg,
                DomainExternInfoListBean.class);
        if (null == infoListBean) {
            LOGGER.info("delDomainExternInfo", "The extern domain info is empty.");
            catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_DEL_EXDOMAIN_RSP, "",
                    279139001);
            return;
        }

        DomainExternInfo externDomainInfo = infoListBean.getDomainExternInfo();

        respCode = domainExterDelProcess(externDomainInfo);

        catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_DEL_EXDOMAIN_RSP, "", respCode);

    }

    /**
     * domainExternAddProcess.
     *
     * @param externDomainInfo externDomainInfo
     * @return respCode
     */
    public int domainExternAddProcess(DomainExternInfo externDomainInfo) {
        // Steps run in order: milestone code rewrite, field validation, capacity check, password
        // encryption, name and code uniqueness checks, insert, memory load, optional milestone
        // token fetch, optional registration; a nonzero code skips the later checks and writes.
        int respCode;

        // Must run before validation and the uniqueness checks, because for the milestone type it
        // replaces the ExDomainCode that those checks use.
        transMilestoneFromPortal(externDomainInfo);

        // 密码强度判断
        boolean checkPassStrong = externDomainInfo.getProtocolType().intValue() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE
                && Boolean.parseBoolean(Pcg.getExDomainPwdIsStrong());
        // Password strength is checked only for non-milestone types and only when
        // Pcg.getExDomainPwdIsStrong() parses as true.
        respCode = DomainExternValid.dataValidate(externDomainInfo, NssMsgType.NSS_ADD_EXDOMAIN_REQ, checkPassStrong);

        if (0 == respCode) {
            // 判断是否超过最大外联域接入数目
            if (!isDomainCodeMax()) {
                // isDomainCodeMax returns false both at 128 or more rows and on a database error,
                // so both cases end here with 279139004.
                respCode = 279139004;
            } else {
                try {
                    // 密码加密
                    String encryptPwd = CbbService.encryptKeyV3(externDomainInfo.getConnUserPassword(), 1);
                    externDomainInfo.setConnUserPassword(encryptPwd);
                } catch (CipherException e) {
                    LOGGER.error("domainExternAddProcess.", "CipherException", e.getMessage());
                    return 279139000;
                } catch (Exception e) {
                    LOGGER.error("domainExternAddProcess error.", e);
                    respCode = 279139000;
                    return respCode;
                }

                try {
                    // 外联域名称是否存在
                    if (0 != externDomainInfoDao.getExtDomainCountByName(externDomainInfo.getDomainName())) {
                        // A name already used by any extern domain gives 279139021 before the code
                        // is looked at.
                        respCode = 279139021;
                    } else {
                        // 判断新添加的外联域编码是否已存在
                        DomainExternInfo existDomain = domainExternDao
                                .getDomainExtByCode(externDomainInfo.getExDomainCode());
                        int domainInfoCount = domainProtocolInfoDao
                                .getProtocolDomainByCode(externDomainInfo.getExDomainCode());
                        // The code must be free in both the extern domain table and the local
                        // protocol table; a clash in either gives 279139003.
                        if (null == existDomain && 0 == domainInfoCount) {
                            domainExternDao.addDomainExternInfo(externDomainInfo);

                            // 请求内存加载数据到内存,方便使用
                            existDomain = domainExternDao.getDomainExtByCode(externDomainInfo.getExDomainCode());

                            // The row is read back after the insert so the memory cache is keyed
                            // by the database-assigned id.
                            DomainInfoMemory.getInstance().putDomainExternInfo(existDomain.getId(), existDomain);
                            if (externDomainInfo.getProtocolType().intValue() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE) {
                                ExternDomainInfo externDomain = externDomainInfoDao.getDomainExternInfoByCode(externDomainInfo.getExDomainCode());
                                if (null != externDomain) {
                                    // For the milestone type a non-empty token marks the domain ON
                                    // in the database; an empty token leaves the status untouched
                                    // and the add still returns 0.
                                    String token = MilestoneTokenExecutors.getInstance().updateToken(externDomain);
                                    if (StringUtils.isNotEmpty(token)) {
                                        externDomain.setStatus(StatusType.ON.intVal());
                                        externDomainInfoDao.updateStatusByCode(externDomain);
                                    }
                                } else {
                                    //外域编码不存在
                                    LOGGER.info("domainExternAddProcess", "externDomain is null.");
                                    respCode = 279139011;
                                }
                            }

                        } else {
                            // 外联域编码已存在
                            respCode = 279139003;
                        }
                    }
                } catch (DataAccessException e) {
                    LOGGER.error("addDomainExternInfo", e);
                    // Only DataAccessException is caught here; it replaces any earlier code with
                    // 279139000.
                    respCode = 279139000;
                }
                // 操作成功，如果需要注册的话 则进行注册
                if (respCode == 0 && 1 == externDomainInfo.getNeedRegister()
                        && CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE != externDomainInfo.getProtocolType().intValue()) {
                    // Registration starts only after a fully successful insert with NeedRegister
                    // equal to 1, and never for the milestone type, which gets a token instead.
                    registerClientService.registerToExternDomain(externDomainInfo, 1);
                }
            }
        }

        return respCode;
    }

    /**
     * domainExternModProcess.
     *
     * @param domainExternInfo domainExternInfo
     * @return respCode
     */
    public int domainExternModProcess(DomainExternInfoListBean domainExternInfo) {
        // The validation code comes first, but the duplicate-name check below can overwrite it
        // with 279139021; the milestone rewrite happens after validation in this path.
        int respCode = this.modDomainValidate(NssMsgType.NSS_MOD_EXDOMAIN_REQ,
                domainExternInfo.getDomainExternInfo());

        if (null != domainExternInfo.getDomainExternInfo()) {

            DomainExternInfo domainExternInfoInner = domainExternInfo.getDomainExternInfo();
            transMilestoneFromPortal(domainExternInfoInner);

            String connCode = domainExternInfoInner.getExDomainCode();

            ExternDomainInfo oldInfo = externDomainInfoDao.getDomainExternInfoByCode(connCode);
            // An unknown code is treated as an old name of "", so any existing use of the new name
            // counts as a clash.
            String oldName = null == oldInfo ? "" : oldInfo.getDomainName();
            String newName = domainExternInfoInner.getDomainName();

            int nameCount = externDomainInfoDao.getExtDomainCountByName(newName);
            // 如果名称改变,查看是否有同名
            if (0 != nameCount && !oldName.equals(newName)) {
                // Keeping the same name passes even though the count includes this domain's own
                // row; renaming A to B while one B exists gives 279139021.
                respCode = 279139021;
            }
        }

        if (0 == respCode) {
            DomainExternInfo domainExtern = domainExternInfo.getDomainExternInfo();
            String exdomainCode = domainExtern.getExDomainCode();
            // 修改 数据库中数据
            DomainExternInfo externInfo = domainExternDao.getDomainExtByCode(exdomainCode);
            // The stored row was read just before the update so its protocol type can be compared
            // with the new one further down.
            domainExternDao.modDomainExternInfo(domainExtern);
            // 更新内存中数据
            DomainInfoMemory.getInstance().updateExdomainInfo(domainExtern);

            // With NeedRegister 1 and no session in RegManager, a new RegToExternDomainThread is
            // created, recorded in RegManager under the code and run on the shared pool; an
            // existing session is left untouched.
            if (1 == domainExtern.getNeedRegister()) {
                //判断外域是否注册
                if (null == RegManager.getInstance().getRegisterInfo(exdomainCode)) {
                    try {
                        // Any EIVSException from the lookups here is raised before addRegInfo, so
                        // nothing is recorded and the thread is not started.
                        DomainProtocolInfo domainProtocolInfo = commonManager.getLocalDomainInfo(domainExtern.getProtocolType());
                        ExternDomainInfo externDomainInfoMsg = new ExternDomainInfo();
                        externDomainInfoMsg.setStartRegData(domainExtern);
                        RegisterSessionBean registerSessionBean = new RegisterSessionBean();
                        RegToExternDomainThread thread = new RegToExternDomainThread(exdomainCode);
                        registerSessionBean.setRegisterData(domainExtern.getProtocolType(), commonManager.getSipUrlBean(externDomainInfoMsg, domainProtocolInfo), thread);
                        // The session is added before the thread is submitted, so the entry
                        // already exists when the thread starts running.
                        RegManager.getInstance().addRegInfo(exdomainCode, registerSessionBean);
                        ThreadPoolManager.getInstance().execute(thread);
                    } catch (EIVSException e) {
                        LOGGER.error("db error when register to extern domain.", e);
                    }
                }
            } else {
                // With NeedRegister other than 1, any existing registration entry is dropped.
                if (null != RegManager.getInstance().getRegisterInfo(exdomainCode)) {
                    RegManager.getInstance().removeRegInfo(exdomainCode);
                }
            }

            // 判断连接方式是否改变
            if (!externInfo.getProtocolType().equals(domainExtern.getProtocolType())) {
                // 清除注册信息 订阅信息
                ExternDomainServerManager.getInstance().removeExDomainAliveBean(exdomainCode);
                // A protocol change resets live state: the keep-alive bean and memory entry are
                // removed, the database status is set to 0, and the registration URL and success
                // flag are cleared.
                DomainInfoMemory.getInstance().removeExdomainInfo(exdomainCode);
                //数据库置0
                ExternDomainInfo externDomainInfoNew = new ExternDomainInfo();
                externDomainInfoNew.setStatus(0);
                externDomainInfoNew.setConnDomainCode(exdomainCode);
                externDomainInfoDao.updateStatusByCode(externDomainInfoNew);
                //去掉注册
                RegManager.getInstance().setSipUrlToNull(exdomainCode);
                RegManager.getInstance().setRegSuccess(exdomainCode, false);
                //协议类型为2时，除了清除该外域的注册，还要清除订阅信息
                if (domainExtern.getProtocolType().intValue() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_T669) {
                    // Catalog subscriptions are removed from both the database and the executor
                    // only when the new type is EXTERN_DOMAIN_PROTOCOL_TYPE_T669.
                    catalogSubDao.deleteCatSubByExDomainCode(exdomainCode);
                    CatalogSubscribeExecutors.getInstance().removeSubscribeByExdomainCode(exdomainCode);
                }
            }
        }
        return respCode;
    }

    /**
     * domainExterDelProcess.
     *
     * @param externDomainInfo externDomainInfo
     * @return respCode
     */
    public int domainExterDelProcess(DomainExternInfo externDomainInfo) {
        // Validation uses message type -25068 and the global password-strength flag; only a zero
        // code leads to deletion, and the method returns the validation code whatever the deletion
        // outcome.
        int respCode = DomainExternValid.dataValidate(externDomainInfo, (short) -25068, Boolean.parseBoolean(Pcg.getExDomainPwdIsStrong()));
        LOGGER.info("delDomainExternInfo", "respCode: " + respCode);
        if (0 == respCode) {
            Map<String, CatalogEvent> notifyMap = new HashMap<>();
            String exDomainCode = "";
            if (null != externDomainInfo) {
                exDomainCode = externDomainInfo.getExDomainCode();
            }
            // Media teardown runs only when deleteInfoByExDomainCode reports success, which
            // includes the case where no row exists for the code.
            if (this.deleteInfoByExDomainCode(exDomainCode, notifyMap)) {
                //清除该外域的媒体会话
                mediaClientService.clearAllStramInfoByExDomainCode(exDomainCode);
                mediaServerService.clearRtspSessionInfoByExDomainCode(exDomainCode);
                // Sessions that RtspSessionManager lists for this domain are also cleared one by
                // one by call ID.
                List<RtspSessionBean> rtspSessionList = RtspSessionManager.getRtspSessionBeanByExDomainCode(exDomainCode);
                for (RtspSessionBean rtspSessionBean : rtspSessionList) {
                    mediaServerService.clearRtspSessionInfo(rtspSessionBean.getCallId());
                }
                //未发送目录通知时直接注销
                if (!catalogNotifyClientService.processCatalogNotify(notifyMap)) {
                    // When processCatalogNotify returns false, keep-alive, subscriptions and
                    // registration are removed here directly; when it returns true these steps are
                    // not run here, and the event built during deletion has needLogout set.
                    LOGGER.info("begin execute logout,remove alive and subscribe..." + exDomainCode);
                    ExternDomainServerManager.getInstance().removeExDomainAliveBean(exDomainCode);
                    CatalogSubscribeExecutors.getInstance().removeSubscribeByExdomainCode(exDomainCode);
                    try {
                        // A logout failure is logged and does not change the response code.
                        registerClientService.executeLogOut(exDomainCode);
                    } catch (EIVSException e) {
                        LOGGER.error("executeLogOut failed...,exdomainCode = " + exDomainCode, e);
                    }
                }
            }
        }

        return respCode;
    }

    /**
     * getDomainExternList.
     *
     * @param msg msg
     */
    @Override
    public void getDomainExternList(NssCmd msg) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }
        LOGGER.info("getDomainExternList", MsgUtil.filterPwdLogMessage(xmlMsg));
        int realNum = 0;
        int respCode = 0;

        List<DomainExternInfo> domainExternList = null;
        // A paging request that decodeXML cannot read is answered with 279139000.
        PagerModel pagerModel = catalogShareService.decodeXML(xmlMsg);
        if (null == pagerModel) {
            LOGGER.info("decode xml fail.");
            catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_GET_EXDOMAIN_LIST_RSP, "",
                    279139000);
            return;
        }

        try {
            // On a database error the list stays null and the count 0, yet a response body is
            // still built and sent with 279139000.
            domainExternList = domainExternDao.getDomainExternList(pagerModel);
            realNum = domainExternDao.getDomainExternListCount(pagerModel);
        } catch (DataAccessException e) {
            LOGGER.error("getDomainExternList",
                    String.valueOf(279139000), "query db error",
                    e);
            respCode = 279139000;
        }
        // The count from getDomainExternListCount is stored on the pager before the response XML
        // is built from it.
        pagerModel.setRealNum(realNum);
        String sendXmlBody = DomainUtil.consDomainExternListRsp(domainExternList, pagerModel);
        catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_GET_EXDOMAIN_LIST_RSP, sendXmlBody,
                respCode);
    }

    /**
     * getExternDomainDetail.
     *
     * @param msg msg
     */
    @Override
    public void getExternDomainDetail(NssCmd msg) {
        NssXmlMessage nssXmlMessage = new NssXmlMessage();
        nssXmlMessage.decode(msg.getNssBaseMessage());
        String xmlMsg = nssXmlMessage.getMessage();
        if (StringUtils.isEmpty(xmlMsg)) {
            return;
        }
        LOGGER.info("getExternDomainDetail", MsgUtil.filterPwdLogMessage(xmlMsg));
        int respCode = 0;
        String exconnCode = "";
        try {
            Document doc = SecurityDocumentHelper.parseText(xmlMsg);
            Element content = doc.getRootElement();
            Element exDomainInfo = content.element("ExDomainInfo");
            // A missing ExDomainInfo element yields "", which the next check answers with
            // 279139001; a parse error also ends in 279139001.
            exconnCode = null == exDomainInfo ? "" : exDomainInfo.elementTextTrim("ExDomainCode");
        } catch (DocumentException e) {
            LOGGER.error("getExternDomainDetail", String.valueOf(279139001),
                    "xml parse error,xml =" + MsgUtil.filterPwdLogMessage(xmlMsg), e);
            respCode = 279139001;
        }
        String sendXmlMsg = "";
        if (StringUtils.isEmpty(exconnCode)) {
            respCode = 279139001;
        } else if (!RegexpUtil.checkResCodeNode(exconnCode, 32)) {
            respCode = 279140000;
        } else {
            DomainExternInfo domInfo = null;
            try {
                domInfo = domainExternDao.getDomainExtByCode(exconnCode);
            } catch (DataAccessException e) {
                LOGGER.error("getExternDomainDetail", String.valueOf(279139000),
                        "query db error", e);
                respCode = 279139000;
            }

            // An unknown code or a database error sends an empty body; the id is nulled so the
            // response does not include the row key, and milestone codes are mapped back to the
            // user name form.
            if (null != domInfo) {
                domInfo.setId(null);
                transMilestone2Portal(domInfo);
                sendXmlMsg = DomainUtil.consDomainExternRsp(domInfo);
            }

        }
        catalogShareService.nssSendMsg(msg, nssXmlMessage, NssMsgType.NSS_GET_EXDOMAIN_INFO_RSP, sendXmlMsg,
                respCode);
    }

    /**
     * Returns true when no row exists for the code or when the transaction commits, and false when
     * a RuntimeException rolls it back; notifyMap is filled only when the device list queried with
     * flag 1 is non-empty.
     */
    private boolean deleteInfoByExDomainCode(String exDomainCode, Map<String, CatalogEvent> notifyMap) {
        boolean result = false;
        DomainExternInfo domainExternInfo = domainExternDao.getDomainExtByCode(exDomainCode);
        if (null == domainExternInfo) {
            return true;
        }

        //释放license
        if (1 == domainExternInfo.getIsIvsPlat()) {
            // License release happens outside the transaction; for an IsIvsPlat domain using 5
            // licenses, addLicense(-5) lowers the count and the new used total is passed on as a
            // string.
            int usedLicenseCount = shareResInfoDao.getUsedLicenseCountByExtDomainCode(exDomainCode);
            if (usedLicenseCount != 0) {
                DeviceLicenseManage.getInstance().addLicense(0 - usedLicenseCount);
                int newUsedLicense = DeviceLicenseManage.getInstance().getUsedLicense();
                storExternCatalogService.getLicenseNum(newUsedLicense + "");
            }
        }

        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        TransactionStatus status = transactionManager.getTransaction(def);
        try {
            //发送通知给级联上级订阅的设备
            CatalogEvent catalogEvent = new CatalogEvent();
            // needLogout is set on the event the caller later hands to processCatalogNotify.
            catalogEvent.setNeedLogout(true);
            List<ShareDevInfoBean> devBeanList = shareResInfoDao.queryDevListByExdomainCode(exDomainCode, 1);
            LOGGER.warn(
                    "delDomainExternInfo, in exDomainCode[" + exDomainCode + "] devBeanList , size [" + devBeanList.size() + "].");
            if (!CollectionUtils.isEmpty(devBeanList)) {
                catalogEvent.addShareDevList(devBeanList, "DEL");
                for (ShareDevInfoBean shareDevInfoBean : devBeanList) {
                    // For each device, its parents within this domain are added to the event when
                    // any exist.
                    List<String> parentList = shareResInfoDao.getAllParentByDeviceDomainID(shareDevInfoBean.getDeviceID(), exDomainCode);
                    if (!CollectionUtils.isEmpty(parentList)) {
                        catalogEvent.addDelDevParentMapping(shareDevInfoBean.getDeviceID(), parentList);
                    }
                }

                // An empty device list leaves notifyMap without an entry for this domain.
                notifyMap.put(exDomainCode, catalogEvent);
            }

            //上级订阅的设备列表
            List<ShareDevInfoBean> orginShareList = shareResInfoDao.queryDevListByExdomainCode(exDomainCode, 2);

            //删除数据库中的外联域信息
            ptzPresetInfoDao.delPresetInfoByExdomainId(domainExternInfo.getId());
            // orginShareList was read above before removeAllResByExDomainCode deletes the share
            // rows, so the tasks queued after commit still get the device list; the memory entry
            // is removed inside this try block, before commit.
            domainExternDao.delDomainExtByCode(exDomainCode);
            DomainInfoMemory.getInstance().removeDomainExternInfo(domainExternInfo.getId());
            shareResInfoDao.removeAllResByExDomainCode(exDomainCode);
            devStatusPushService.clearDevStatusMap();
            catalogSubDao.deleteCatSubByExDomainCode(exDomainCode);
            eventSubDao.deleteEventSubByExDomainCode(exDomainCode);

            String currentTime = DateUtils.getCurrentDateTime("yyyyMMddHHmmss");
            // Share relations are stamped with the current time formatted as yyyyMMddHHmmss.
            shareResRelationDao.updateShareResRelationByExCodeAndTime(exDomainCode, currentTime);
            transactionManager.commit(status);

            //删除catalog_share_mapper中的数据并通知
            ScheduledManager.getInstance().getCachedExecInstance().execute(new DeviceDelNotifTask(orginShareList));
            // Both tasks are queued only after commit, so a rollback never reaches them.
            ScheduledManager.getInstance().getCachedExecInstance().execute(new DelCatalogShareMapperTask(orginShareList, exDomainCode));
            result = true;
        } catch (RuntimeException e) {
            // Only RuntimeException triggers rollback; Spring's DataAccessException is a
            // RuntimeException, so DAO failures land here.
            transactionManager.rollback(status);
            LOGGER.error("deleteInfoByExDomainCode", "5005", " IVS database access exception. ", e);

        }
        return result;
    }

    private int modDomainValidate(short msgType, DomainExternInfo externDomainInfo) {
        // The validation code is computed first, then a null bean returns 279139001; a configured
        // protocol row with an empty ConnDomainCode gives 279140000, while a missing row keeps the
        // validation code.
        int respCode = DomainExternValid.dataValidate(externDomainInfo, msgType, Boolean.parseBoolean(Pcg.getExDomainPwdIsStrong()));
        if (null == externDomainInfo) {
            return 279139001;
        }
        // 如果对应链路 本域协议未配置，返回失败。
        DomainProtocolInfo domainProtocol = domainProtocolInfoDao
                .getProtocolDomainInfo(externDomainInfo.getProtocolType());
        if (null != domainProtocol && StringUtils.isEmpty(domainProtocol.getConnDomainCode())) {
            respCode = 279140000;
        }
        return respCode;
    }


    /**
     * checkConfigProtocalData.
     *
     * @param localDomainInfoBean localDomainInfoBean
     * @param msgType             msgType
     * @return respCode
     */
    public int checkConfigProtocalData(LocalDomainInfoListBean localDomainInfoBean, short msgType) {
        // Checks run in order, the first failure winning: null bean, DomainUtil.validateXml (true
        // means reject, 279139001), field validation, then existExternDomain, which gives
        // 279139006.
        int respCode = 0;
        if (null == localDomainInfoBean) {
            return 279139001;
        }

        List<LocalDomainInfo> localDomainInfoList = localDomainInfoBean.getLocalDomainInfo();
        if (DomainUtil.validateXml(localDomainInfoList)) {
            return 279139001;
        }

        respCode = DomainExternValid.dataValidateEmd(localDomainInfoList, msgType);
        if (0 != respCode) {
            return respCode;
        }

        // 存在外联域，不能修改
        if (existExternDomain(localDomainInfoList)) {
            return 279139006;
        }
        return respCode;
    }


    /**
     * processConfigProtocol.
     *
     * @param localDomainInfoList localDomainInfoList
     * @return respCode
     */
    public int processConfigProtocol(List<LocalDomainInfo> localDomainInfoList) {

        // Each entry is written on its own; a database error on one sets 279139000 but the loop
        // continues, so other entries may still be saved.
        int respCode = 0;
        for (LocalDomainInfo localDomainInfo : localDomainInfoList) {
            DomainProtocolInfo domainProtocolInfo = new DomainProtocolInfo();
            domainProtocolInfo.setConnDomainCode(localDomainInfo.getLocalDomainCode());
            domainProtocolInfo.setPotocolType(localDomainInfo.getProtocolType());
            try {
                domainProtocolInfoDao.cofigureProtocolDomain(domainProtocolInfo);
            } catch (DataAccessException e) {
                LOGGER.error("processConfigProtocol", String.valueOf(279139000), "operator db error", e);
                respCode = 279139000;
            }
        }

        return respCode;
    }


    /**
     * queryDomainProtocolInfo.
     *
     * @return xmlMsg
     */
    public String queryDomainProtocolInfo() {
        // An empty result from DomainUtil.constructDomainProtocolInfo makes queryDomainProtocol
        // reply 279139000.
        List<DomainProtocolInfo> localDomainInfoList = domainProtocolInfoDao.getDomainProtocolInfoList();
        return DomainUtil.constructDomainProtocolInfo(localDomainInfoList);
    }

    /**
     * existExternDomain.
     *
     * @param localDomainInfos localDomainInfos
     * @return exist
     */
    private boolean existExternDomain(List<LocalDomainInfo> localDomainInfos) {
        // Returns true as soon as one protocol type would get a different local code while extern
        // domains of that type exist; for example stored code A, requested B and 3 extern domains
        // gives true, while keeping A or having none allows the change.
        boolean exist = false;
        for (LocalDomainInfo localDomainInfo : localDomainInfos) {
            DomainProtocolInfo domainProtocolInfo = domainProtocolInfoDao
                    .getProtocolDomainInfo(localDomainInfo.getProtocolType());
            // A missing protocol row is treated like a row with no domain code.
            String connCode = null == domainProtocolInfo ? null : domainProtocolInfo.getConnDomainCode();
            // 如果数据库中存在 ，且与传递进来的code不相等，则校验是否有外联域存在
            if (null == connCode || !connCode.equals(localDomainInfo.getLocalDomainCode())) {
                int exCount = externDomainInfoDao.getExtDomainCountByProType(localDomainInfo.getProtocolType());
                if (exCount > 0) {
                    exist = true;
                    break;
                }

            }
        }
        return exist;
    }

    /**
     * True means room is left: a count of 127 gives true and 128 gives false; a database error
     * also gives false, so the add path answers 279139004 either way.
     */
    private boolean isDomainCodeMax() {
        int countNum;
        try {
            countNum = domainExternDao.getDomainExternCount();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("modDomainExternInfo/domainExternDao.getDomainExternCount/"
                        + "ByDomainExternInfo", "0", "countNum is " + countNum);
            }
        } catch (DataAccessException e) {
            LOGGER.error("DOMAIN_EXTERN", "modDomainExternInfo/"
                    + "domainExternDao.getDomainExternCount"
                    + "/ByDomainExternInfo", "5005", e);
            return false;
        }

        return countNum < MAX_EXDOMAIN_NUM;
    }

    /**
     * getExdomainCodeById.
     *
     * @param id id
     * @return exdomainCode
     */
    @Override
    public String getExdomainCodeById(int id) {
        // Served from DomainInfoMemory without a database read.
        return DomainInfoMemory.getInstance().getExdomainCodeById(id);
    }

    /**
     * addExdomainInfoToMem.
     *
     * @param externDomainInfo externDomainInfo
     */
    @Override
    public void addExdomainInfoToMem(ExternDomainInfo externDomainInfo) {
        // Builds a partial DomainExternInfo with only id, code and protocol type, keyed by the id,
        // copying ExternDomainInfo's ConnDomainCode into ExDomainCode.
        DomainExternInfo domainExternInfo = new DomainExternInfo();
        domainExternInfo.setId(externDomainInfo.getId());
        domainExternInfo.setExDomainCode(externDomainInfo.getConnDomainCode());
        domainExternInfo.setProtocolType(externDomainInfo.getProtocolType());
        DomainInfoMemory.getInstance().putDomainExternInfo(externDomainInfo.getId(), domainExternInfo);
    }

    /**
     * For the milestone type the incoming ExDomainCode holds a user name, which moves to
     * ConnUserCodeExtern while the code becomes the user name plus the converted ConnIp, cut to 32
     * characters; a 20-character name and a 15-character conversion give 35, of which the first 32
     * are kept.
     */
    private void transMilestoneFromPortal(DomainExternInfo externDomainInfo) {
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == externDomainInfo.getProtocolType().intValue()) {
            String userName = externDomainInfo.getExDomainCode();
            String fakeDomainCode = userName + IpConversionUtil.convertString2Ipaddr(externDomainInfo.getConnIp());
            if (32 < fakeDomainCode.length()) {
                fakeDomainCode = fakeDomainCode.substring(0, 32);
            }
            externDomainInfo.setExDomainCode(fakeDomainCode);//域code
            externDomainInfo.setConnUserCodeExtern(userName);//UserName
        }
    }

    /**
     * Reverse mapping for responses: the stored user name goes back into ExDomainCode and
     * ConnUserCodeExtern is blanked; other protocol types are left unchanged.
     */
    private void transMilestone2Portal(DomainExternInfo domainExternInfo) {
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == domainExternInfo.getProtocolType().intValue()) {
            String userName = domainExternInfo.getConnUserCodeExtern();
            domainExternInfo.setExDomainCode(userName);//域code
            domainExternInfo.setConnUserCodeExtern("");//UserName
        }
    }
}
