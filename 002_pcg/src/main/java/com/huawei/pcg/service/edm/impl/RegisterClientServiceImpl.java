/*
 * Runs the SIP REGISTER exchanges with external domains: registration, re-registration and logout,
 * where request type 3 is logout. Each outgoing REGISTER gets a fresh UUID session id, and the
 * static sessionMap maps it to the request type and domain code. The asynchronous success and
 * error handlers look that entry up, while per-domain registration state lives in RegManager. A
 * digest challenge in an error response is answered with a second, authenticated REGISTER; when
 * the challenge names SHA-256, the Authorization header is built by hand. After a type 1 success
 * the response is kept in registerMap, so refreshRegister can resend REGISTER on the same SIP
 * session and stopReReg can invalidate it.
 */
package com.huawei.pcg.service.edm.impl;

import com.huawei.nss.cbb.CbbService;
import com.huawei.paas.encrypt.cbb.CipherException;
import com.huawei.pcg.adapter.SipDispatcher;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.manager.CommonManager;
import com.huawei.pcg.common.schedule.ScheduledManager;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.DomainProtocolInfoDao;
import com.huawei.pcg.dao.ExternDomainInfoDao;
import com.huawei.pcg.dao.bean.DomainExternInfo;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.callback.SipReflashRegisterCallback;
import com.huawei.pcg.protocol.sip.callback.SipRegisterCallback;
import com.huawei.pcg.security.HttpDigest;
import com.huawei.pcg.service.edm.DomainService;
import com.huawei.pcg.service.edm.RegisterClientService;
import com.huawei.pcg.service.edm.bean.RegisterSessionBean;
import com.huawei.pcg.service.edm.bean.ReregisterBean;
import com.huawei.pcg.service.edm.manager.ExternDomainServerManager;
import com.huawei.pcg.service.edm.thread.RegManager;
import com.huawei.pcg.service.edm.thread.RegToExternDomainThread;
import com.huawei.pcg.service.edm.thread.ThreadPoolManager;
import com.huawei.pcg.service.media.MediaServerService;
import com.huawei.pcg.service.subscribe.CatalogNotifyClientService;
import com.huawei.pcg.service.subscribe.executor.CatalogSubscribeExecutors;
import com.huawei.pcg.sys.conf.Pcg;

import gov.nist.javax.sip.header.Authorization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.servlet.sip.AuthInfo;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipSession;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;
import org.mobicents.servlet.sip.message.SipServletRequestImpl;
import org.mobicents.servlet.sip.message.SipServletResponseImpl;
import org.mobicents.servlet.sip.security.AuthInfoEntry;
import org.mobicents.servlet.sip.security.AuthInfoImpl;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SIP注册客户端业务处理类.
 */
public class RegisterClientServiceImpl implements RegisterClientService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * 维护注册session.
     */
    private static Map<String, RegisterSessionBean> sessionMap = new ConcurrentHashMap<>();

    /**
     * 维护自动重复注册相关信息.
     */
    private static Map<String, ReregisterBean> registerMap = new ConcurrentHashMap<>();

    /**
     * 注册信息.
     */
    private static RegManager regManager = RegManager.getInstance();

    /**
     * 公共管理器.
     */
    @Autowired
    private CommonManager commonManager;

    /**
     * 内存信息.
     */
    private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

    /**
     * 外域域接口DAO层对象.
     */
    @Autowired
    private ExternDomainInfoDao externDomainInfoDao;

    /**
     * 本域信息DAO层对象.
     */
    @Autowired
    private DomainProtocolInfoDao domainProtocolInfoDao;

    /**
     * 媒体交换服务.
     */
    @Autowired
    private MediaServerService mediaServerService;

    /**
     * 外域服务.
     */
    @Autowired
    private DomainService domainService;

    /**
     * DB33目录订阅通知服务.
     */
    @Autowired
    private CatalogNotifyClientService catalogNotifyClientService;

    /**
     * 外域连接管理器.
     */
    private ExternDomainServerManager externDomainServerManager = ExternDomainServerManager.getInstance();

    /**
     * 注册/注销接口方法.
     * 
     * @param externDomainInfo 外域信息
     * @param requstType 注册请求类型
     */
    @Override
    public void registerToExternDomain(DomainExternInfo externDomainInfo, int requstType)
    {
        // Stays null if the database lookup below throws. In that case no REGISTER is sent, but
        // for types other than 3 a RegisterSessionBean holding a null SipUrlBean is still stored
        // and its thread started.
        SipUrlBean sipUrlBean = null;
        try
        {
            // Fetches the local domain entry that matches the external domain's protocol type;
            // getSipUrlBean pairs the two entries.
            DomainProtocolInfo domainProtocolInfo = commonManager
                    .getLocalDomainInfo(externDomainInfo.getProtocolType());

            // Copies the caller's DomainExternInfo into an ExternDomainInfo. The external domain
            // code is stored as the connection domain code, which is the form getSipUrlBean
            // receives.
            ExternDomainInfo externDomainInfoMsg = new ExternDomainInfo();
            externDomainInfoMsg.setConnDomainCode(externDomainInfo.getExDomainCode());
            externDomainInfoMsg.setConnUserPassword(externDomainInfo.getConnUserPassword());
            externDomainInfoMsg.setConnIp(externDomainInfo.getConnIp());
            externDomainInfoMsg.setConnPort(externDomainInfo.getConnPort());
            externDomainInfoMsg.setDomainLevel(externDomainInfo.getDomainLevel());
            externDomainInfoMsg.setDomainName(externDomainInfo.getDomainName());
            externDomainInfoMsg.setProtocolType(externDomainInfo.getProtocolType());
            externDomainInfoMsg.setEncodeType(externDomainInfo.getEncodeType());
            sipUrlBean = commonManager.getSipUrlBean(externDomainInfoMsg, domainProtocolInfo);

        }
        catch (EIVSException e)
        {
            LOGGER.error("connect db error when register To Extern Domain !!", e);
        }

        // A failed lookup skips only the send; the bookkeeping below still runs.
        if (null != sipUrlBean)
        {
            try
            {
                sendRegisterMsg(sipUrlBean, requstType, externDomainInfo.getExDomainCode());
            }
            catch (EIVSException e)
            {
                LOGGER.error("send register msg To Extern Domain error!!", e);
            }
        }
        // For logout (type 3), the in-memory domain entry and the RegManager entry are removed
        // right after sending, without waiting for the response.
        if (3 == requstType)
        {
            domainInfoMemory.removeExdomainInfo(externDomainInfo.getExDomainCode());
            regManager.removeRegInfo(externDomainInfo.getExDomainCode());
        }
        else
        {
            // Any other type records the registration in RegManager under the domain code and then
            // hands a new RegToExternDomainThread, given only that code, to the shared thread
            // pool.
            RegisterSessionBean registerSessionBean = new RegisterSessionBean();
            registerSessionBean.setIdentifier(requstType);
            registerSessionBean.setProtocolType(externDomainInfo.getProtocolType());
            registerSessionBean.setSipUrlBean(sipUrlBean);
            RegToExternDomainThread thread = new RegToExternDomainThread(externDomainInfo.getExDomainCode());
            registerSessionBean.setRegToExternDomainThread(thread);

            regManager.addRegInfo(externDomainInfo.getExDomainCode(), registerSessionBean);
            ThreadPoolManager.getInstance().execute(thread);
        }
    }

    /**
     * 外域注销.
     * 
     * @param externDomainCode 外域编号
     * @throws EIVSException EIVSException
     */
    @Override
    public void executeLogOut(String externDomainCode) throws EIVSException
    {
        // Logs the logout and sends REGISTER type 3 with no SipUrlBean, so the URL is rebuilt from
        // in-memory domain data.
        LOGGER.info("extern domian logout ! extern domain code:" + externDomainCode);
        // 发送注销请求，发送失败时直接清理注册信息
        try
        {
            // A null bean with type 3 makes constructDomainInfo read from domainInfoMemory rather
            // than through commonManager.
            sendRegisterMsg(null, 3, externDomainCode);
        }
        catch (EIVSException e)
        {
            // This fallback clears only the RegManager entry and the alive bean. The in-memory
            // domain entry and any re-register session in registerMap are left as they are.
            regManager.removeRegInfo(externDomainCode);
            externDomainServerManager.removeExDomainAliveBean(externDomainCode);
        }
    }

    /**
     * 发送注册消息.
     *
     * @param sipUrlBean sip url bean
     * @param identifier 请求类型，3为注销请求
     * @param connCode 外域编号
     * @throws EIVSException EIVSException
     */
    @Override
    public void sendRegisterMsg(SipUrlBean sipUrlBean, int identifier, String connCode) throws EIVSException
    {
        // 未传入SipUrlBean时重新构造
        if (null == sipUrlBean)
        {
            // Builds the URL bean only when the caller did not pass one; executeLogOut always
            // takes this path.
            sipUrlBean = constructDomainInfo(connCode, identifier);
        }
        // The new session id is carried with the request, and the response handlers use it to find
        // this request's type and domain code in sessionMap.
        String sessionId = StringUtil.createUUID();
        // 将REGISTER会话的外域信息等通过session id 维护在内存中
        RegisterSessionBean registerSessionBean = new RegisterSessionBean(identifier, connCode);
        // The entry is removed by sipRegisterDoSuccessResponse, by handleMsg, or by the
        // missing-session branch of sipRegisterDoErrorResponse. A challenge answered successfully
        // keeps it until the final response arrives.
        sessionMap.put(sessionId, registerSessionBean);
        // 向外域发送注册会话请求
        SipAdapter.sendRegister(sipUrlBean, sessionId, identifier, new SipRegisterCallback());
    }

    /**
     * 构造域信息.
     * 
     * @param externDomainCode 外域编号
     * @param requestType 请求类型，3为注销请求
     * @return SIP连接对象
     * @throws EIVSException EIVSException
     */
    @Override
    public SipUrlBean constructDomainInfo(String externDomainCode, int requestType) throws EIVSException
    {
        // Pairs the external domain entry with the local domain entry for the same protocol type,
        // so a REGISTER can be addressed.
        ExternDomainInfo externDomainInfo;
        DomainProtocolInfo domainProtocolInfo;
        // 注销请求从内存中查询，其他请求通过公共管理器查询
        if (3 == requestType)
        {
            // Logout reads only from domainInfoMemory, so it works from whatever was loaded into
            // memory when the domain was registered.
            externDomainInfo = domainInfoMemory.getExdomainInfo(externDomainCode);
            domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
        }
        else
        {
            externDomainInfo = commonManager.getExternDomainInfo(externDomainCode);
            domainProtocolInfo = commonManager.getLocalDomainInfo(externDomainInfo.getProtocolType());
        }
        // The returned bean carries only the two domain entries.
        SipUrlBean sipUrlBean = new SipUrlBean();
        sipUrlBean.setExternDomainInfo(externDomainInfo);
        sipUrlBean.setDomainProtocolInfo(domainProtocolInfo);
        return sipUrlBean;
    }

    /**
     * sip注册失败应答.
     * 
     * @param sipmessage SIP消息
     */
    @Override
    public void sipRegisterDoErrorResponse(SipMessage sipmessage)
    {
        // 根据鉴权质询构建二次认证请求信息
        String wwwAuth = sipmessage.getWwwAuth();
        // The challenged response is kept because its SipSession is reused for the authenticated
        // REGISTER, and its status code is needed for AuthInfo.
        SipServletResponse response = sipmessage.getResponse();
        String exdomainCode = sipmessage.getPuId();
        String sessionId = sipmessage.getSessionId();
        // Two lookups are made: the per-request bean by session id and the per-domain bean by
        // domain code. If either is missing, the domain is torn down and the request's session
        // entry is dropped.
        RegisterSessionBean registerSessionBean = sessionMap.get(sessionId);
        RegisterSessionBean registerValueBean = regManager.getRegisterInfo(exdomainCode);
        if (null == registerSessionBean || null == registerValueBean)
        {
            sessionMap.remove(sessionId);
            LOGGER.error("sipRegisterDoErrorResponse", "1",
                    "there is not  regester info in memory about session id ");
            externDomainServerManager.removeExDomainAliveBean(exdomainCode);
            domainInfoMemory.removeExdomainInfo(exdomainCode);
            stopReReg(exdomainCode);
            return;
        }
        // With no WWW-Authenticate value, the response is treated as a plain failure. Note that
        // here handleMsg receives the RegManager bean, whose identifier then decides whether to
        // mark failure or tear down.
        if (StringUtils.isEmpty(wwwAuth))
        {
            handleMsg(sipmessage, registerValueBean);
            return;
        }
        String qote = "\"";
        // Takes the text between realm=" and the next quote; for Digest realm="r1", nonce="x" this
        // gives r1.
        String realm = StringUtil.substringBetween(wwwAuth, "realm=\"", qote);

        ExternDomainInfo externDomainInfo;
        DomainProtocolInfo domainProtocolInfo;
        try
        {
            if (1 == registerSessionBean.getIdentifier())
            {
                externDomainInfo = externDomainInfoDao.getDomainExternInfoByCode(exdomainCode);
            }
            else
            {
                externDomainInfo = domainInfoMemory.getExdomainInfo(exdomainCode);
            }

            // A missing external domain or local domain ends the attempt through handleMsg, so the
            // session entry is removed and, for type 3, the domain is torn down.
            if (null == externDomainInfo)
            {
                handleMsg(sipmessage, registerSessionBean);
                LOGGER.error("sipRegisterDoErrorResponse", "112045",
                        " extern domain:" + exdomainCode + " is not exist! ");
                return;
            }
            if (1 == registerSessionBean.getIdentifier())
            {
                domainProtocolInfo = domainProtocolInfoDao
                        .getProtocolDomainInfo(externDomainInfo.getProtocolType());
            }
            else
            {
                domainProtocolInfo = domainInfoMemory.getDomainProtocolInfo(externDomainInfo.getProtocolType());
            }
            if (null == domainProtocolInfo)
            {
                handleMsg(sipmessage, registerSessionBean);
                LOGGER.error("sipRegisterDoErrorResponse", "112003",
                        "local domain is not exist!");
                return;
            }
        }
        catch (EIVSException e)
        {
            handleMsg(sipmessage, registerSessionBean);
            LOGGER.error("sipRegisterDoErrorResponse", "5005",
                    " IVS database access exception. ", e);
            return;
        }

        // The digest username is the local domain's connection code; the password is the external
        // domain's stored value, decrypted just below.
        String username = domainProtocolInfo.getConnDomainCode();
        String password = externDomainInfo.getConnUserPassword();
        try
        {
            // A decryption failure ends the attempt the same way as a lookup failure, and no
            // request is sent.
            password = CbbService.decryptKeyV3(password, 1);
        }
        catch (CipherException ex)
        {
            handleMsg(sipmessage, registerSessionBean);
            LOGGER.error("sipRegisterDoErrorResponse", "password decrypt failed.", ex);
            return;
        }
        String algorithm = StringUtils.substringBefore(
                StringUtils.substringBefore(StringUtils.substringAfter(wwwAuth, "algorithm="), ","), " ");
        // 发起二次认证请求并发送
        AuthInfo authInfo = SipDispatcher.getSipFactory().createAuthInfo();

        // Credentials are keyed by the challenge status (401 or 407) and realm; the SHA-256 branch
        // looks them up again by realm.
        authInfo.addAuthInfo(response.getStatus(), realm, username, password);

        // The new REGISTER is created on the SipSession of the challenged response, so it belongs
        // to the same session as the first attempt.
        SipServletRequest request = response.getSession().createRequest(Request.REGISTER);

        // Only an algorithm containing SHA-256 takes the hand-built path; every other value relies
        // on the container's addAuthHeader.
        if (StringUtils.isNotEmpty(algorithm) && algorithm.contains("SHA-256"))
        {
            AuthInfoImpl authInfoImpl = (AuthInfoImpl) authInfo;
            SipServletResponseImpl challengeResponseImpl = (SipServletResponseImpl) response;
            Response respMessage = (Response) challengeResponseImpl.getMessage();
            // One Authorization header is added for each WWW-Authenticate header in the response,
            // each using that header's own realm, nonce, scheme and opaque.
            ListIterator authHeaderIterator = respMessage.getHeaders(WWWAuthenticateHeader.NAME);
            while (authHeaderIterator.hasNext())
            {
                WWWAuthenticateHeader wwwAuthenticateHeader = (WWWAuthenticateHeader) authHeaderIterator.next();
                // Okay, now we have to build a payload for that authentication header from the credenitials we have
                AuthInfoEntry authInfoEntry = authInfoImpl.getAuthInfo(wwwAuthenticateHeader.getRealm());
                // The SecurityException is unchecked and is not caught in this method, so it
                // reaches the caller; the session entry is not removed on this path.
                if (authInfoEntry == null)
                {
                    throw new SecurityException(
                            "Cannot add authorization header. No credentials for the following realm: "
                                    + wwwAuthenticateHeader.getRealm());

                }
                // nc-value: keep the value between 1 and 2^31-1 (7FFFFFFF), some hex decoders are buggy.
                Request reqMessage = (Request) ((SipServletRequestImpl) request).getMessage();
                int nc = 1;
                CSeqHeader cseq = (CSeqHeader) reqMessage.getHeader(CSeqHeader.NAME);
                if (cseq != null)
                {
                    nc = (int) (cseq.getSeqNumber() % Integer.MAX_VALUE);
                }
                String method = reqMessage.getMethod();
                String uri = reqMessage.getRequestURI().toString();
                String qopList = wwwAuthenticateHeader.getQop();
                realm = wwwAuthenticateHeader.getRealm();
                String nonce = wwwAuthenticateHeader.getNonce();
                String scheme = wwwAuthenticateHeader.getScheme();
                String opaque = wwwAuthenticateHeader.getOpaque();
                // Whatever qop list the server offers, the response always uses auth, and uses no
                // qop when the server offered none.
                String qop = (qopList != null) ? "auth" : null;
                String ncValue = String.format("%08x", nc);

                long currentTime = System.currentTimeMillis();
                // The client nonce is the SHA-256 hex of the current time in milliseconds joined
                // with the response's string form, so it differs between attempts.
                String cNonceSeed = currentTime + ":" + response;
                String cNonce = DigestUtils.sha256Hex(cNonceSeed);
                // The digest response is computed from the decrypted password, the challenge
                // nonce, the request method and URI, and the ncValue, cNonce and qop chosen above.
                String responseStr = HttpDigest.calculateSha256Response(username, realm, password, nonce, ncValue,
                        cNonce, method, uri, qop);

                AuthorizationHeader authorization;
                try
                {
                    authorization = new Authorization();

                    authorization.setScheme(scheme);
                    authorization.setUsername(username);
                    authorization.setRealm(realm);
                    authorization.setNonce(nonce);
                    authorization.setParameter("uri", uri);
                    authorization.setResponse(responseStr);
                    authorization.setAlgorithm(algorithm);
                    if (opaque != null && opaque.length() > 0)
                    {
                        authorization.setOpaque(opaque);
                    }
                    if (qop != null)
                    {
                        authorization.setQop(qop);
                        authorization.setCNonce(cNonce);
                        // The nonce count is parsed back from the hex ncValue, so it equals nc;
                        // cnonce and nc are set only together with qop.
                        authorization.setNonceCount(Integer.parseInt(ncValue, 16));
                    }

                    authorization.setResponse(responseStr);
                }
                catch (ParseException ex)
                {
                    throw new SecurityException("Failed to create an authorization header!", ex);
                }
                // The header is added to the underlying JAIN SIP request directly rather than
                // through the servlet API.
                reqMessage.addHeader(authorization);
            }

        }
        else
        {
            request.addAuthHeader(response, authInfo);
        }

        // 向外域发送请求

        try
        {
            // A send failure is handled like any other failure. On success, sessionMap keeps the
            // entry so the next response can be matched.
            request.send();
        }
        catch (IOException e)
        {
            handleMsg(sipmessage, registerSessionBean);
            LOGGER.error("sipRegisterDoErrorResponse",
                    "send Authorization register request error, extern domain code: " + exdomainCode
                            + "SipServletRequest: " + request.toString(),
                    e);
        }
    }

    /**
     * sip注册成功应答.
     * 
     * @param sipmessage SIP消息
     */
    @Override
    public void sipRegisterDoSuccessResponse(SipMessage sipmessage)
    {
        // Matches the response to its request through the session id that was set when the
        // REGISTER was sent.
        RegisterSessionBean registerSessionBean = sessionMap.get(sipmessage.getSessionId());
        String exdomainCode = sipmessage.getPuId();
        // An unknown session id means the domain's registration state is not kept: the domain is
        // removed and any re-register session is released.
        if (null == registerSessionBean)
        {
            LOGGER.error("sipRegisterDoSuccessResponse", "1",
                    "there is not  regester info in memory about session id");
            externDomainServerManager.removeExDomainAliveBean(exdomainCode);
            domainInfoMemory.removeExdomainInfo(exdomainCode);
            stopReReg(exdomainCode);
            return;
        }
        int identifier = registerSessionBean.getIdentifier();
        // Type 1 success may sync the clock, then marks the domain registered and reloads its
        // in-memory entry before the follow-up steps read it.
        if (1 == identifier)
        {
            // Clock sync runs only when the configuration value is exactly the string 1.
            if ("1".equals(Pcg.getSipUpdateTimeControl()))
            {
                ntpPlatDate(sipmessage);
            }
            regManager.setRegSuccess(exdomainCode, true);
            commonManager.putDomainInfoMemory(exdomainCode);
            // 非IVS平台需清理该外域的RTSP会话信息，DB33协议需在注册后发送目录
            try
            {
                // Reads the entry that putDomainInfoMemory just refreshed. A lookup failure is
                // logged and skips only the RTSP cleanup and the DB33 catalog send.
                ExternDomainInfo exdomainInfo = domainInfoMemory.getExdomainInfo(exdomainCode);
                // Domains whose getIsIvsPlat() value is 0 have their RTSP sessions cleared;
                // DB33-protocol domains are then sent their catalog.
                if (0 == exdomainInfo.getIsIvsPlat())
                {
                    mediaServerService.clearRtspSessionInfoByExDomainCode(exdomainCode);
                }

                if (exdomainInfo.getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
                    catalogNotifyClientService.sendDB33CatalogAfterRegister(exdomainCode);
                }
            }
            catch (EIVSException e)
            {
                LOGGER.error(
                        "clear rtsp session failed because exdomain is not exist. exdomian code = " + exdomainCode,
                        e);
            }
            // 注册成功，需要删除已有的注册会话并且设置新的注册会话
            ReregisterBean reregisterBean = registerMap.remove(exdomainCode);
            // The previous re-register session for this domain is invalidated before it is
            // replaced, so the map holds at most one per domain.
            if (null != reregisterBean)
            {
                releaseRegisterSession(reregisterBean.getSipResponse());
            }
            // 设置私有的超时时间为0
            sipmessage.getResponse().getApplicationSession(false).setExpires(0);
            // The new bean keeps this response so refreshRegister can reuse its SipSession. The
            // application session's expiry was just set to 0, which for the servlet API means it
            // is not expired by timeout.
            reregisterBean = new ReregisterBean();
            reregisterBean.setSipResponse(sipmessage.getResponse());
            LOGGER.info("put doamin and session to memorey = " + exdomainCode + " session = "
                    + sipmessage.getResponse().getSession());
            registerMap.put(exdomainCode, reregisterBean);

        }
        else if (2 == identifier)
        {
            // Type 2 success only marks the domain registered; registerMap and the stored session
            // stay unchanged.
            regManager.setRegSuccess(exdomainCode, true);
        }
        else if (3 == identifier)
        {
            // Logout success removes every trace of the domain: RegManager entry, alive bean,
            // in-memory entry, re-register session and catalog subscriptions.
            LOGGER.info("sipRegisterDoSuccessResponse", "logout success,extern domain code = " + exdomainCode);
            regManager.removeRegInfo(sipmessage.getPuId());
            externDomainServerManager.removeExDomainAliveBean(exdomainCode);
            domainInfoMemory.removeExdomainInfo(exdomainCode);
            stopReReg(exdomainCode);
            CatalogSubscribeExecutors.getInstance().removeSubscribeByExdomainCode(exdomainCode);
        }
        // Reached by all three types and by any other identifier, so a matched session entry is
        // always removed here.
        sessionMap.remove(sipmessage.getSessionId());
    }

    /**
     * 信息处理.
     * 
     * @param sipmessage SIP消息
     * @param registerSessionBean 注册会话信息
     */
    private void handleMsg(SipMessage sipmessage, RegisterSessionBean registerSessionBean)
    {
        // Handles failure by request type. Type 1 keeps the registration but marks it
        // unsuccessful; type 3 tears the domain down as a completed logout would; any other type
        // only drops the session entry.
        int identifier = registerSessionBean.getIdentifier();
        if (1 == identifier)
        {
            // 这里失败有两种情况，验证失败的通过程序无法处理，只能靠给平台发送重新注册信息；另外一种是不应该资源，
            // 则可以通过配置在两个周期之后资源回收。这种情况暂时未处理
            regManager.setRegSuccess(sipmessage.getPuId(), false);

        }
        else if (3 == identifier)
        {
            LOGGER.info("logout error,extern code = " + sipmessage.getPuId());
            regManager.removeRegInfo(sipmessage.getPuId());
            externDomainServerManager.removeExDomainAliveBean(sipmessage.getPuId());
            domainInfoMemory.removeExdomainInfo(sipmessage.getPuId());
            stopReReg(sipmessage.getPuId());
        }
        // Runs for every identifier, so a failed request never leaves its session entry behind.
        sessionMap.remove(sipmessage.getSessionId());
    }

    /**
     * 启动服务线程.
     */
    @Override
    public void executeExdomainRegisterThread()
    {
        // Runs the startup registration on the shared cached executor, so the caller returns at
        // once while database retries may go on for a long time.
        ScheduledManager.getInstance().getCachedExecInstance().execute(new ExdomainRegister());
    }

    /**
     * 工具线程，用于读数据库，生成连接，发送注册请求.
     */
    class ExdomainRegister implements Runnable
    {
        @Override
        public void run()
        {
            // Loads the external domains and the local domain entries, then starts one
            // registration thread for each domain that needs one.
            LOGGER.info("Thread: Extern domain register start thread......");
            List<ExternDomainInfo> exdomainList = null;
            Map<Integer, DomainProtocolInfo> protocolMap = new HashMap<>();
            // The database block repeats every 20 seconds until all five queries pass without a
            // RuntimeException. An interrupt during the wait is only logged, and the loop keeps
            // trying.
            boolean isDbNotConnect = true;
            while (isDbNotConnect)
            {
                try
                {
                    // 将此时注册状态设置为未注册
                    externDomainInfoDao.updateStatus(0);
                    exdomainList = externDomainInfoDao.getExternDomain();
                    // The local domain entry is loaded once per protocol type (T669, 28181,
                    // 28181_EX, DB33) and looked up by protocol type for each domain below.
                    DomainProtocolInfo tDomainProtocolInfo = domainProtocolInfoDao.getProtocolDomainInfo(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_T669);
                    DomainProtocolInfo gDomainProtocolInfo = domainProtocolInfoDao.getProtocolDomainInfo(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181);
                    DomainProtocolInfo exDomainProtocolInfo = domainProtocolInfoDao.getProtocolDomainInfo(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX);
                    DomainProtocolInfo db33DomainProtocolInfo = domainProtocolInfoDao.getProtocolDomainInfo(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33);
                    protocolMap.put(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_T669, tDomainProtocolInfo);
                    protocolMap.put(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181, gDomainProtocolInfo);
                    protocolMap.put(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX, exDomainProtocolInfo);
                    protocolMap.put(CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33, db33DomainProtocolInfo);
                    isDbNotConnect = false;
                }
                catch (RuntimeException e)
                {
                    LOGGER.error("ExdomainRegister", "5005", "query  domain fail",
                            e);
                    try
                    {
                        TimeUnit.MILLISECONDS.sleep(20000);
                    }
                    catch (InterruptedException interruptedException)
                    {
                        LOGGER.error("Exdomain Register", "Exdomain Register is interupted in waiting",
                                interruptedException);
                    }

                }
            }

            DomainProtocolInfo domainProtocolInfo = null;
            SipUrlBean sipUrlBean = null;
            String exdomainCode = null;
            // A null or empty list is only logged; nothing is registered.
            if (null != exdomainList && !exdomainList.isEmpty())
            {
                for (ExternDomainInfo externDomainInfo : exdomainList)
                {
                    // 把外域信息存到内存中
                    domainService.addExdomainInfoToMem(externDomainInfo);
                    // Every domain is put into memory first. Those with protocol type MILESTONE,
                    // or whose getNeedRegister() is not 1, are then skipped without registration.
                    if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_MILESTONE == externDomainInfo.getProtocolType()
                            || 1 != externDomainInfo.getNeedRegister())
                    {
                        continue;
                    }
                    // Here the key is getConnDomainCode(), which registerToExternDomain fills from
                    // the external domain code.
                    exdomainCode = externDomainInfo.getConnDomainCode();
                    domainProtocolInfo = protocolMap.get(externDomainInfo.getProtocolType());
                    // A domain whose protocol type has no local domain entry (any type outside the
                    // four loaded, or one returned as null) is logged and skipped.
                    if (null == domainProtocolInfo)
                    {
                        LOGGER.error("ExdomainRegister", "112003",
                                "query local domain fail");
                        continue;
                    }
                    // Builds the same bookkeeping as registerToExternDomain for type 1: a
                    // RegisterSessionBean with its thread is stored in RegManager, then the thread
                    // goes to the pool.
                    sipUrlBean = commonManager.getSipUrlBean(externDomainInfo, domainProtocolInfo);
                    RegisterSessionBean registerSessionBean = new RegisterSessionBean();
                    registerSessionBean.setIdentifier(1);
                    registerSessionBean.setProtocolType(externDomainInfo.getProtocolType());
                    registerSessionBean.setSipUrlBean(sipUrlBean);
                    RegToExternDomainThread thread = new RegToExternDomainThread(exdomainCode);
                    registerSessionBean.setRegToExternDomainThread(thread);
                    regManager.addRegInfo(exdomainCode, registerSessionBean);
                    ThreadPoolManager.getInstance().execute(thread);
                }
            }
            else
            {
                LOGGER.error("ExdomainRegister", "1",
                        "exdomainList is null or exdomainList is empty.");
            }
        }
    }

    /**
     * 刷新注册过期时间.
     */
    @Override
    public void refreshRegister()
    {
        // Works in two passes: it first collects the registerMap entries whose in-memory domain
        // has getReregisterControl() equal to 1, then resends REGISTER for those past the
        // configured interval.
        Map<String, ReregisterBean> needReregisterMap = new ConcurrentHashMap<>();
        Iterator<Map.Entry<String, ReregisterBean>> interator = registerMap.entrySet().iterator();
        while (interator.hasNext())
        {
            ExternDomainInfo externDomainInfo = null;
            Map.Entry<String, ReregisterBean> value = interator.next();
            String exDoamainCode = value.getKey();
            ReregisterBean reregisterBean = value.getValue();
            try
            {
                // If the lookup fails, externDomainInfo stays null and the domain is skipped for
                // this round.
                externDomainInfo = domainInfoMemory.getExdomainInfo(exDoamainCode);
            }
            catch (EIVSException e)
            {
                LOGGER.error("refreshRegister", "get domain failed from memmery.", e);
            }
            // 只有控制的时候才自动重复注册
            if (null != externDomainInfo && 1 == externDomainInfo.getReregisterControl())
            {
                needReregisterMap.put(exDoamainCode, reregisterBean);
            }
        }
        Collection<ReregisterBean> value = needReregisterMap.values();
        Iterator<ReregisterBean> iterator = value.iterator();
        while (iterator.hasNext())
        {
            ReregisterBean reregisterBean = iterator.next();
            // The interval is the configured value in minutes converted to milliseconds; a value
            // of 5 gives 300000 ms. A bean with no stored response is never refreshed.
            if (System.currentTimeMillis() - reregisterBean.getRegisterTime() > (Long
                    .parseLong(Pcg.getReregiseterTime()) * 60 * 1000) && null != reregisterBean.getSipResponse())
            {
                try
                {
                    // The refresh REGISTER is created on the stored response's SipSession. The
                    // callback attribute on that session is replaced by SipReflashRegisterCallback
                    // before sending.
                    SipSession session = reregisterBean.getSipResponse().getSession();
                    // 设置回调函数
                    session.setAttribute("callback", new SipReflashRegisterCallback());
                    SipServletRequest request = session.createRequest(Request.REGISTER);

                    request.send();
                    // The register time is reset only after a successful send, so a failed send is
                    // tried again on the next call.
                    LOGGER.info("refreshRegister", "reflesh register expiries time.", "request:" + request.toString());
                    // 当自动重发注册信息时，需要重新设置注册时间
                    reregisterBean.setRegisterTime(System.currentTimeMillis());
                }
                catch (IOException e)
                {
                    LOGGER.error("refreshRegister", "create subsquence register request error.", e);
                }

            }
        }

    }

    /**
     * 释放注册session.
     * 
     * @param resp SIP应答消息
     */
    private void releaseRegisterSession(SipServletResponse resp)
    {
        // Tolerates a null response. getApplicationSession(false) does not create a session, and
        // the validity check stops invalidate() being called on a session that is already invalid,
        // which the servlet API rejects.
        if (null != resp)
        {
            SipApplicationSession sipApplicationSession = resp.getApplicationSession(false);
            if (null != sipApplicationSession && sipApplicationSession.isValid())
            {
                sipApplicationSession.invalidate();
            }

        }
    }

    /**
     * 校时处理.
     * 
     * @param sipmessage SIP消息
     */
    private void ntpPlatDate(SipMessage sipmessage)
    {
        // Sets the local clock from the response's Date header: it takes the header, falls back to
        // scanning the raw message text, normalises the value, then runs date -s for the date and
        // then for the time.
        try
        {
            LOGGER.info("ntpPlatDate", "Response:" + sipmessage.getResponse().toString());
            // If the header API returns nothing, the value is taken from the message text between
            // Date: and the next CRLF.
            String dateHeader = sipmessage.getResponse().getHeader("Date");
            LOGGER.info("ntpPlatDate", "sip response message. header date:" + dateHeader);
            if (StringUtils.isEmpty(dateHeader))
            {
                dateHeader = StringUtil.substringBetween(sipmessage.getResponse().toString(), "Date:", "\r\n");
                dateHeader = dateHeader.trim();
            }
            LOGGER.info("ntpPlatDate", "exdomain response. date:" + dateHeader);
            if (StringUtils.isEmpty(dateHeader))
            {
                return;
            }
            // Tries the ISO form without and with milliseconds, then the RFC 1123 form, and
            // rewrites the first match as yyyy-MM-dd HH:mm:ss; an empty or null result means no
            // format matched.
            String nomalDate = DateUtils.tryDateTimeFormateConvert(dateHeader.trim(),
                    new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "EEE, d MMM yyyy HH:mm:ss z" },
                    "yyyy-MM-dd HH:mm:ss");
            if (null == nomalDate || nomalDate.length() == 0)
            {
                return;
            }

            LOGGER.info("ntpPlatDate", "response date:" + dateHeader + ", parse date:" + nomalDate
                    + ". local date:" + (new Date()));

            // The only platform check is that os.name is present; the commands are always run
            // through /bin/sh.
            String osName = System.getProperty("os.name");
            if (StringUtils.isEmpty(osName))
            {
                return;
            }
            // In the yyyy-MM-dd HH:mm:ss form, characters 0 to 9 are the date, index 10 is the
            // space, and index 11 onward is the time.
            String date = nomalDate.substring(0, 10);
            String time = nomalDate.substring(11);
            String commandDate = " date -s " + date;
            String commandTime = " date -s " + time;
            // Date and time are set by two separate date -s runs, date first; a failure in either
            // is logged through the EIVSException catch.
            runShell(commandDate);
            runShell(commandTime);
        }
        catch (EIVSException e)
        {
            LOGGER.error("ntpPlatDate", "date update error.", e);
        }
    }

    /**
     * 执行shell命令.
     * 
     * @param shStr shell命令
     * @throws EIVSException EIVSException
     */
    private static void runShell(String shStr) throws EIVSException
    {
        // Runs a command through /bin/sh -c. Standard output is read on a separate single-thread
        // executor while this thread drains standard error, so the process is not left blocked
        // writing to either pipe.
        InputStream errorIs = null;
        Process process;
        try
        {
            process = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", shStr }, null, null);
            ExecutorService loggerExecutor = Executors.newSingleThreadExecutor();
            loggerExecutor.execute(new ProcessLogger(process));
            // shutdown() lets the executor's thread end once ProcessLogger returns; it does not
            // cancel that task.
            loggerExecutor.shutdown();
        }
        catch (IOException e)
        {
            throw new EIVSException("5008", "runShell", e);
        }
        try
        {
            // Reads standard error line by line until the process closes it, logging each line,
            // then closes the stream and destroys the process.
            errorIs = process.getErrorStream();
            LineIterator itr = new LineIterator(new InputStreamReader(errorIs, "UTF-8"));
            while (itr.hasNext())
            {
                LOGGER.info("runShell-ErrorStream", "shellCmd[" + shStr + "] line[" + itr.nextLine() + "]");
            }
            errorIs.close();
            itr.close();
            process.destroy();
        }
        catch (IOException e)
        {
            throw new EIVSException("5008", "runShell", e);
        }
        finally
        {
            // Closes the error stream again on every path, including when reading fails partway.
            if (null != errorIs)
            {
                try
                {
                    errorIs.close();
                }
                catch (IOException e)
                {
                    LOGGER.error("runShell", e);
                }
            }
        }
    }

    /**
     * 进程日志.
     */
    static class ProcessLogger implements Runnable
    {
        /**
         * The process whose standard output is logged after it exits.
         */
        Process process;

        ProcessLogger(Process process)
        {
            this.process = process;
        }

        @Override
        public void run()
        {
            try
            {
                // Standard output is logged only when the process exits with status 0. The log tag
                // always names date -s, which matches the only commands ntpPlatDate passes to
                // runShell.
                if (process.waitFor() == 0)
                {
                    InputStream is = process.getInputStream();
                    LineIterator itr = new LineIterator(new InputStreamReader(is, "UTF-8"));
                    while (itr.hasNext())
                    {
                        LOGGER.info("runShell-InputStream", "shellCmd[  date -s ] line["
                                + itr.nextLine() + "]");
                    }
                    is.close();
                    itr.close();
                }
            }
            catch (InterruptedException e)
            {
                LOGGER.error("run shell logging error");
            }
            catch (IOException e)
            {
                LOGGER.error("run shell logging IO exception error");
            }
        }
    }

    /**
     * 停止注册重发请求.
     * 
     * @param externDomainCode 外域编号
     */
    @Override
    public void stopReReg(String externDomainCode)
    {
        // Removing the entry first ends refreshRegister's resends for this domain; the stored
        // application session is then invalidated. If the domain has no entry, nothing happens.
        ReregisterBean reregisterBean = registerMap.remove(externDomainCode);
        if (null != reregisterBean)
        {
            LOGGER.info("release register session externDomainCode=" + externDomainCode);
            releaseRegisterSession(reregisterBean.getSipResponse());
        }

    }
}
