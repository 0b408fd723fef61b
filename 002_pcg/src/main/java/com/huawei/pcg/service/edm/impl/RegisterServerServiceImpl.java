/*
 * Handles SIP REGISTER traffic from external domains acting as clients. It first checks whether
 * the source IP is locked, then runs a two-step digest exchange: the first request gets a 401 with
 * a fresh nonce, and the second is checked against the domain's decrypted stored password. A
 * verified request goes to handleRegKeepAliveMsg, which, depending on its identifier, marks the
 * domain online and records its keep-alive time, refreshes that time, or marks it offline and
 * removes it. Failed digest checks are counted per IP in the shared RegManager, and
 * validateRequest then reports that IP as locked until the lock time runs out. Domain status,
 * alive beans, nonces and lock beans live in singletons shared with other classes.
 */
package com.huawei.pcg.service.edm.impl;

import com.huawei.nss.cbb.CbbService;
import com.huawei.paas.encrypt.cbb.CipherException;
import com.huawei.pcg.adapter.event.AuthorizationBean;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.CatalogSubBean;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.msgtransfer.model.sipbean.SipRegisterReqBean;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.security.HttpDigest;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.RegisterServerService;
import com.huawei.pcg.service.edm.bean.ExternDomainAliveBean;
import com.huawei.pcg.service.edm.bean.RegisterLockBean;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.edm.manager.NonceManager;
import com.huawei.pcg.service.edm.thread.RegManager;
import com.huawei.pcg.service.subscribe.CatalogSubscribeClientService;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.alarm.PropertiesAlarmManager;
import com.huawei.pcg.sys.conf.Pcg;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

/**
 * <p>
 * Description: 注册模块
 * </p>
 */
public class RegisterServerServiceImpl implements RegisterServerService
{
    
    /**
     * 消息序号
     */
    private static int msgSeq = 1;
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    @Autowired
    private CommonManager commonManager;
    
    @Autowired
	private ExternDomainInfoDao externDomainInfoDao;
    
    /**
     * Used only for external domains of protocol type EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX, to
     * start a catalog subscription after they register.
     */
    @Autowired
    private CatalogSubscribeClientService catalogSubscribeClientService;
    
    /**
     * Used only on logout, to stop this gateway's own re-registration toward the domain that
     * logged out.
     */
    @Autowired
    private RegisterClientService registerClientService;
    
    /**
     * domain信息存储中心
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();
    
    /**
     * Holds the alive beans keyed by domain code. handleReg adds one, handleKeepAlive only
     * succeeds while one exists, and handleLogOut removes it.
     */
    private ExternDomainServerManager externDomainServerManager = ExternDomainServerManager.getInstance();
    
    /**
     * Holds the per-IP lock beans. processRegisterLock writes them, and validateRequest reads them
     * and clears expired ones.
     */
    private RegManager regManager = RegManager.getInstance();

    /**
     * 功能：外域Client端Register中转处理模块
     * 
     * @param sipHeaderBean SipHeaderBean
     * @param isFirstRegister Boolean
     * @param sessionId String
     */
    public void doRegisterRequest(SipHeaderBean sipHeaderBean,
            boolean isFirstRegister, String sessionId)
    {
        // The source IP is the key for the lock state. A locked IP gets a 403 before anything in
        // the request is examined.
        String ip = sipHeaderBean.getInternetIp();
        
        if (validateRequest(ip))
        {
            LOGGER.info("doRegisterRequest", "this ip[" + ip + "] is locked.");
            SipAdapter.doErrorResponse(sessionId, 403);
            return;
        }
        
        LOGGER.info("doRegisterRequest", "this ip[" + ip + "] is unlocked.");
        
        // The caller decides whether this is the first request. The first one only gets a
        // challenge, and every later one is verified.
        if (isFirstRegister)
        {
            doFirstRegister(sipHeaderBean, sessionId);
        }
        else
        {
            doSecondRegister(sipHeaderBean, sessionId);
        }
    }
    
    /**
     * 功能：处理外域Client端Register保活发送二次注册请求，直接DB查询处理返回登录信息
     * 
     * @param sipHeaderBean SipHeaderBean
     * @param identifier int 消息标示（注册，保活，注销）
     * @return boolean
     */
    public boolean handleRegKeepAliveMsg(SipHeaderBean sipHeaderBean,
            int identifier)
    {
    	
        // parseRegisterMessage takes a new sequence number on each call. Any identifier other than
        // 1 or 2 is treated as a logout, so doSecondRegister passes 3 when Expires is "0".
        SipRegisterReqBean registerReqBean = parseRegisterMessage(sipHeaderBean);
        
        //注册信息处理
        if (1 == identifier)
        {
            return handleReg(registerReqBean);
        }
        
        //保活信息处理
        else if (2 == identifier)
        {
            return handleKeepAlive(registerReqBean);
        }
        
        //注销信息处理
        return handleLogOut(registerReqBean);
    }
  
    /**
     * 功能：处理注册信息
     * 
     * @param registerReqBean SipRegisterReqBean
     * @return boolean
     */
    private boolean handleReg(SipRegisterReqBean registerReqBean)
    {
        // Returns false only when the code is unknown in the database. The row is read before the
        // status update so that its previous status can decide the alarm.
        String conncode = registerReqBean.getConnDomainCode();
        LOGGER.info("pcg receive a register msg,extern domain code is" + conncode);

		ExternDomainInfo domainInfo = externDomainInfoDao.getDomainExternInfoByCode(conncode);
		if (null == domainInfo) {
			LOGGER.error("receive a reg msg ,but register extern domain is not exist! code is" + conncode);
			return false;
		}
        
		// The update bean carries only the status and the code, and the code is the key the update
		// is made by.
		ExternDomainInfo externDomainInfo = new ExternDomainInfo();
		externDomainInfo.setStatus(1);
		externDomainInfo.setConnDomainCode(conncode);
		externDomainInfoDao.updateStatusByCode(externDomainInfo);
        
        //外域上线，修改告警
		if (0 == domainInfo.getStatus()) {
			// The online alarm is sent only when the stored status was 0, so a domain that is
			// already online and registers again does not raise it again.
			PropertiesAlarmManager.getInstance(Pcg.getMsgSender()).processExternDomainAlarm(
					"ALARM_PCG_EXDOMAIN_ONLINE", "0", conncode, true);
        }
        
        //CDM保活消息存入Map中
		ExternDomainAliveBean aliveBean = new ExternDomainAliveBean();
        aliveBean.setConnDomainCode(conncode);

        //刷新保活时间
        aliveBean.setKeepAliveTime(System.currentTimeMillis());
        
        // Stores a fresh alive bean stamped with the current time. Later keep-alive messages
        // refresh this same bean in place.
        externDomainServerManager.addExDomainAliveBeanExistInMap(conncode, aliveBean);
        
        return true;
    }
    
    /**
     * 功能：处理保活信息
     * 
     * @param registerReqBean SipRegisterReqBean
     * @return boolean
     */
    private boolean handleKeepAlive(SipRegisterReqBean registerReqBean)
    {
        String conncode = registerReqBean.getConnDomainCode();
        
        // A missing bean means the domain has not registered since it was last removed, so the
        // keep-alive is refused. The refresh touches only the in-memory bean and makes no database
        // write.
        ExternDomainAliveBean info = externDomainServerManager.getExDomainAliveBean(conncode);
        if (null == info)
        {
            return false;
        }
        
        //刷新保活时间
        info.setKeepAliveTime(System.currentTimeMillis());
        
        return true;
    }
    
    /**
     * 功能：处理注销信息
     * 
     * @param registerReqBean SipRegisterReqBean
     * @return boolean
     */
    private boolean handleLogOut(SipRegisterReqBean registerReqBean)
    {
        String conncode = registerReqBean.getConnDomainCode();
        LOGGER.info("pcg receive a logout msg,extern domain code is" + conncode);

		// Sets status 0, drops the alive bean, then stops re-registration. Only
		// DataAccessException is caught, and it returns false. If the status update itself fails,
		// the alive bean is left in place.
		try {
			ExternDomainInfo externDomainInfo = new ExternDomainInfo();
			externDomainInfo.setStatus(0);
			externDomainInfo.setConnDomainCode(conncode);
			externDomainInfoDao.updateStatusByCode(externDomainInfo);

			externDomainServerManager.removeExDomainAliveBean(conncode);

            //收到注销请求后取消重注册
            registerClientService.stopReReg(conncode);
                        
            return true;
        }
        catch (DataAccessException e)
        {
            LOGGER.error("operator db error when extern domain logout,extern domain code is" + conncode);
            return false;
        }
    }
    
    /**
     * 处理第一次注册
     * 
     * @param sipHeaderBean
     *            信息消息解析后的内存Bean
     * @param sessionId
     *            SipEventID
     */
    private void doFirstRegister(SipHeaderBean sipHeaderBean, String sessionId)
    {
        LOGGER.info("this is first register request:" + sipHeaderBean.toString());
        
        // The From header is used as the external domain code throughout the register flow.
        String exdomainCode = sipHeaderBean.getFrom();
        
        try
        {
            // The returned info is discarded. The call only checks that the domain exists, and an
            // EIVSException ends the exchange with 403 and no challenge.
            commonManager.getExternDomainInfo(exdomainCode);
        }
        catch (EIVSException e)
        {
            LOGGER.info("doFirstRegister", e.getErrorNo(), e.getErrorContent());
            
            SipAdapter.doErrorResponse(sessionId, 403);
            return;
        }
        
        processAuthenticate(sessionId);
    }
    
    /**
     * 处理第二次注册请求
     * 
     * @param sipHeaderBean
     *            信息消息解析后的内存Bean
     * @param sessionId
     *            SipEventID
     */
    private void doSecondRegister(SipHeaderBean sipHeaderBean, String sessionId)
    {
        LOGGER.info("this is second register request: "
                + sipHeaderBean.toString());
        
        String exdomainCode = sipHeaderBean.getFrom();
        ExternDomainInfo externDomainInfo = null;
        try {
            externDomainInfo = commonManager.getExternDomainInfo(exdomainCode);
        } catch (EIVSException e) {
            //PCG收到注册消息，在数据库中查找对应的外域失败，向pvg发送注册失败
            SipAdapter.doErrorResponse(sessionId, 403);
            LOGGER.error("doSecondRegister",
            "112045", " extern domain:" + exdomainCode + " is not exist! ", e);
            return;
        }
        
        String userpassword = externDomainInfo.getConnUserPassword();

        try {
            // The stored password is encrypted and must be decrypted before the digest can be
            // recomputed. A decryption failure answers 403.
            userpassword = CbbService.decryptKeyV3(userpassword, 1);
        } catch (CipherException e) {
            LOGGER.error("password decrypt failed.", e);
            SipAdapter.doErrorResponse(sessionId, 403);
            return;
        }
        
        String auth = sipHeaderBean.getAuth();
        String expires = sipHeaderBean.getExpires();

        //进行摘要计算
            
            String nonce = StringUtil.substringBetween(auth, "nonce=\"", "\"");
            // The nonce is the text between nonce=" and the next quote in the Authorization value.
            // If it is absent or empty, the answer is 400 and no new challenge is sent.
            if (StringUtils.isEmpty(nonce)) {
                SipAdapter.doErrorResponse(sessionId, 400);

                return;
            }
            // 验证nonce是否有效
        boolean isNonceNotValid = "true".equals(Pcg.getExDomainPwdIsStrong()) && !NonceManager.getInstance().isValidNonce(nonce);
            // Nonces are checked only when the strong-password setting is "true"; otherwise any
            // nonce is accepted. An invalid nonce gets a fresh 401 challenge rather than a 403,
            // and it is not counted toward the IP lock.
            if (isNonceNotValid) {
                // 401重新鉴权
                processAuthenticate(sessionId);
                return;
            }
            
        // Recomputes the digest from the Authorization fields and the plain password, and compares
        // it with the response the client sent.
        boolean ret = HttpDigest.checkDomainResponse(auth, userpassword);

        if (ret)
        {
            // 注册成功处理
            boolean isRegisterSuc = "0".equals(expires) ? handleRegKeepAliveMsg(sipHeaderBean, 3) : handleRegKeepAliveMsg(sipHeaderBean, 1);
            // An Expires value of "0" takes the logout path (3), and any other value registers
            // (1). For example, "3600" reaches handleReg.
            if (isRegisterSuc)    
            {
                // The success response echoes the request's Expires value and the domain's
                // protocol type.
                SipAdapter.doSecondSuccessResponse("REGISTER", sessionId, externDomainInfo.getProtocolType(), expires, externDomainInfo);
                LOGGER.debug("extern domain register success, exdomainCode = " + exdomainCode);
                //注销
                if ("0".equals(expires)){
                    //向内存中删除域信息
                    domainInfoMemory.removeExdomainInfo(exdomainCode);
                    
                    //向内存中删除被CDM订阅信息
                    CatalogSubscribeExecutors.getInstance().removeSubscribeByExdomainCode(exdomainCode);
                }
                else{
                    
                    //向内存中添加域信息
                    commonManager.putDomainInfoMemory(exdomainCode);
                    
                    // For this protocol type, any pending catalog subscribe request stored under
                    // the code joined to itself is dropped before autoSubscribeExdomain sends a
                    // new one. For code "A", the key is "AA".
                    if(externDomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX)
                    {
                    	//模拟订阅消息
                        CatalogSubBean catalogSubBean =  CatalogSubscribeExecutors.getInstance().getLocalSubscribe(exdomainCode+exdomainCode);
                        if(null != catalogSubBean)
                        {
                            if(catalogSubBean.getSessionId() != null)
                            {
                                RequestManager.getInstance().removeSipRequest(catalogSubBean.getSessionId());
                            }
                        }
                        catalogSubscribeClientService.autoSubscribeExdomain(exdomainCode);
                    }  
                }
                return;
            }
            // Reached when the handler returned false, that is, the domain code is unknown or the
            // logout failed to update the database. This answers 400.
            SipAdapter.doSecondErrorResponse("REGISTER", sessionId, 400);
            LOGGER.info("doSecondRegister", "extern domain register fail, exdomainCode = " + exdomainCode);
            
        }
        else
        {
            // A wrong digest answers 403 and counts one failure against the source IP.
            SipAdapter.doErrorResponse(sessionId, 403);
            processRegisterLock(sipHeaderBean);
        }
        
    }
    
    private synchronized void processRegisterLock(SipHeaderBean sipHeaderBean)
    {
        //记录注册出错次数与第一次注册出错的时间
        String ip = sipHeaderBean.getInternetIp();
        // Synchronized on this instance so that concurrent failures from one IP neither create two
        // beans nor lose an increment. The first failure records count 1 and its own time.
        RegisterLockBean registerLockBean = regManager.getRegisterLockBean(ip);
        if (registerLockBean == null)
        {
            registerLockBean = new RegisterLockBean();
            registerLockBean.setIp(ip);
            registerLockBean.setErrorCount(1);
            registerLockBean.setRequestTime(System.currentTimeMillis());
            regManager.addRegLockBean(ip, registerLockBean);
        }
        else
        {
            int errorCount = registerLockBean.getErrorCount() + 1;
            long requestTime = registerLockBean.getRequestTime();
            
            // requestTime stays the time of the first failure. For example, with a limit of 3 and
            // an interval of 5 minutes (300,000 ms), a third failure at 4 minutes gives count 3 ≥
            // 3 and 240,000 ≤ 300,000, so the IP is locked.
            if (errorCount >= Pcg.getRegisterErrorCount()
                    && System.currentTimeMillis() - requestTime <= getRegisterInterval())
            {
                registerLockBean.setLocked(true);
                registerLockBean.setErrorCount(errorCount);
                registerLockBean.setLockTime(System.currentTimeMillis());
            }
            else
            {
                registerLockBean.setErrorCount(errorCount);
            }
            LOGGER.info("doSecondRegister", "the register lock info is: "
                    + registerLockBean);
        }
    }

    /**
     * 第一次注册的鉴权回复
     * @param sessionId SipEventID
     */
    private void processAuthenticate(String sessionId)
    {
        // The nonce is saved so that the following request's nonce can pass isValidNonce. The
        // nonce and an opaque value go out in the WWW-Authenticate header of a 401.
        String nonce = SipHelper.getNonce();
        // 将nonce信息保存到内存中
        NonceManager.getInstance().saveNonceInfo(nonce);
        
        // 重新鉴权
        AuthorizationBean authInfo = new AuthorizationBean();
        authInfo.setNonce(nonce);
        authInfo.setOpaque(SipHelper.getOpaque());
        SipAdapter.doRegisterFirstResponse("REGISTER",
                sessionId, 401, SipHelper.getWWWAuthenticate(authInfo));
    }
    
    /**
     * 功能：处理Register消息填充到包类中
     * 
     * @param sipHeaderBean SipHeaderBean
     * @return SipRegisterReqBean
     */
    private SipRegisterReqBean parseRegisterMessage(SipHeaderBean sipHeaderBean)
    {
        // From becomes the connection domain code, Subject becomes the user code, and the request
        // also gets a sequence number and the source IP and port.
        SipRegisterReqBean registerReqBean = new SipRegisterReqBean();
        
        // 处理前半部分的数据
        parseRegisterDomainCodes(sipHeaderBean, registerReqBean);
        
        // 处理后半部分的数据
        parseRegisterSeqAndAddress(sipHeaderBean, registerReqBean);
        
        return registerReqBean;
    }
    
    /**
     * 功能：处理Register消息前半段部分数据
     * 
     * @param sipHeaderBean SipHeaderBean
     * @param registerReqBean SipRegisterReqBean
     */
    private void parseRegisterDomainCodes(SipHeaderBean sipHeaderBean,
            SipRegisterReqBean registerReqBean)
    {
        // CDM标识
        registerReqBean.setConnDomainCode(sipHeaderBean.getFrom());
        
        // 外域域标识
        registerReqBean.setConnUserCode(sipHeaderBean.getSubject());
    }
    
    /**
     * 功能：处理Register消息后半段部分数据
     * 
     * @param sipHeaderBean SipHeaderBean
     * @param registerReqBean SipRegisterReqBean
     */
    private void parseRegisterSeqAndAddress(SipHeaderBean sipHeaderBean,
            SipRegisterReqBean registerReqBean)
    {
        // 消息序号
        registerReqBean.setMsgSeq(getMsgSeq());
        
        // IP地址
        registerReqBean.setInternetIp(sipHeaderBean.getInternetIp());
        
        // 端口号
        registerReqBean.setInternetPort(sipHeaderBean.getInternetPort());
    }
    
    /**
     * 功能：消息的递增序号
     * 
     * @return int 消息序号
     */
    private int getMsgSeq()
    {
        // Locks on the class because the counter is static. It returns the value and then
        // increments it, so the first call gives 1. After 999 the counter is 1000, and the next
        // call resets it and returns 0, so values stay in 0..999.
        synchronized (RegisterServerServiceImpl.class)
        {
            if (1000 <= msgSeq)
            {
                msgSeq = 0;
            }
            
            return msgSeq++;
        }
    }
    
    private boolean validateRequest(String ip)
    {
        // Returns true only while the IP is locked and the lock has not expired. An expired lock
        // removes the bean, so the failure count starts over.
        RegisterLockBean bean = regManager.getRegisterLockBean(ip);
        
        if (bean == null)
        {
            return false;
        }
        
        if (!bean.isLocked())
        {
            return false;
        }
        
        long lockTime = bean.getLockTime();
        
        // For example, a lock time of 30 minutes gives 1,800,000 ms, and the lock lifts once that
        // much time has passed since lockTime.
        if (System.currentTimeMillis() - lockTime >= getRegisterLockTimeMills())
        {
            regManager.removeRegisterLockBean(ip);
            return false;
        }
        
        return true;
    }
    
    private long getRegisterLockTimeMills()
    {
        // The configured value is in minutes. Casting to long before multiplying keeps large
        // values from overflowing int.
        return (long) Pcg.getRegisterLockTime() * 60 * 1000;
    }
    
    private long getRegisterInterval()
    {
        // Converts the configured minutes to milliseconds. The result is measured from the first
        // recorded failure, not from the latest one.
        return (long) Pcg.getRegisterInterval() * 60 * 1000;
    }

}
