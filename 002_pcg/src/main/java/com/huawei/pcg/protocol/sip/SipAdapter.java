/*
 * Sends outgoing SIP requests (INVITE, BYE, MESSAGE, INFO, REGISTER, SUBSCRIBE, NOTIFY, DO, ACK)
 * and answers received requests through the SIP Servlet API. Most response helpers find the
 * received request in the shared RequestManager by a session ID, send a final response, and then
 * drop that cache entry in a finally block. createSipRequest builds new out-of-dialog requests
 * from URIs that SipManager derives from the SipUrlBean. BYE, INFO, in-dialog NOTIFY, refreshed
 * SUBSCRIBE and ACK instead reuse the SIP session of a request or response that is already cached.
 * Outgoing requests carry the callback, session ID and peer domain code as SIP session attributes.
 * XML bodies get their encoding declaration removed or rewritten to match the charset used to
 * encode the bytes.
 */
package com.huawei.pcg.protocol.sip;

import com.huawei.nss.NssConstant;
import com.huawei.pcg.adapter.SipDispatcher;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.constants.CommonConstants;
import com.huawei.pcg.common.constants.SipQueueType;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.DateUtils;
import com.huawei.pcg.common.util.SipHelper;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.protocol.sip.bean.SipMsgBean;
import com.huawei.pcg.protocol.sip.bean.SipUrlBean;
import com.huawei.pcg.protocol.sip.manager.MediaSeqManager;
import com.huawei.pcg.protocol.sip.manager.SipManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.sip.ServletParseException;
import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipFactory;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;
import javax.servlet.sip.SipSession;
import javax.servlet.sip.URI;

import org.apache.commons.lang.StringUtils;
import org.mobicents.servlet.sip.JainSipUtils;

/**
 * 发送SIP请求和响应消息
 * 
 * @see SipMessageCallback
 */
public final class SipAdapter
{
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    /**
     * Shared singleton cache of SIP requests, responses and ACKs. The methods below read and
     * remove its entries keyed by session ID, or by Call-ID in the NOTIFY and SUBSCRIBE paths.
     */
    private static RequestManager requestManager = RequestManager.getInstance();
    
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private SipAdapter()
    {
        
    }
    
    /**
     * 对DO请求发送200响应
     * 
     * @param request 收到的请求
     * @param content 发送内容
     * @param encodeType 编码方式，为空时使用UTF-8
     */
    public static void sendDoSuccessResponse(SipServletRequest request, String content, String encodeType)
    {
        // Works on the request handed in rather than a cached one, so no RequestManager entry is
        // read or removed here. Every exception, runtime ones included, is only logged, so the
        // caller never learns whether the 200 went out.
        try
        {
            SipServletResponse resp = request.createResponse(200);
            
            // A null or empty body yields a 200 with no content.
            if (!StringUtils.isEmpty(content))
            {
                // 从协议栈添加了 APPLICATION/DDCP的消息类型
                JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.remove("Application");
                // Removing first and then adding leaves "Application" in the stack-wide static
                // collection of allowed content types without piling up copies on repeated calls.
                // The change is global to the JVM, not per response.
                JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.add("Application");
                
                // The XML encoding attribute is dropped for both UTF-8 and GB2312. For example,
                // <?xml version="1.0" encoding="GB2312"?> becomes <?xml version="1.0" ?>, so the
                // declaration cannot disagree with whatever charset is picked below.
                content = content.replaceAll("encoding=\"UTF-8\"", "");
                content = content.replaceAll("encoding=\"GB2312\"", "");
                
                // A null or empty encodeType falls back to UTF-8. An unknown charset name makes
                // getBytes throw, and the catch below only logs it.
                if (StringUtils.isEmpty(encodeType))
                {
                    encodeType = "UTF-8";
                }
                resp.setContent(content.getBytes(encodeType), "Application/DDCP");
            }
            resp.send();
            
        }
        catch (Exception e)
        {
            LOGGER.error("sendDoSuccessResponse", "response send 200 message error", e);
        }
        
    }
    
    /**
     * 发送成功响应消息 
     * @param serviceType
     * @param sessionID
     * @param content
     */
    public static void doSuccessResponse(String serviceType, String sessionID, String content)
    {
        // The request is located by session ID. When nothing is cached under it, the call does
        // nothing and sends no response.
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                SipServletResponse resp = request.createResponse(200);
                // The body is encoded with NssConstant.DEFAULT_CHARSET and sent as
                // application/MANSCDP+xml; its XML declaration is left as it is.
                if (!StringUtil.isNullorEmpty(content))
                {
                    resp.setContent(content.getBytes(NssConstant.DEFAULT_CHARSET), "application/MANSCDP+xml");
                }
                resp.send();
            }
            catch (Exception e)
            {
                // Any exception is logged and swallowed, so callers cannot tell a sent 200 from a
                // failed one.
                LOGGER.error("doSuccessResponse", "response send 200 message error", e);
            }
            finally
            {
                // Removal runs even when createResponse or send failed, so the cache entry is gone
                // after every call that found a request.
                requestManager.removeSipRequest(sessionID);
            }
        }
    }
    
    /**
     * Sends a 200 with a caller-chosen content type and charset for the request cached under
     * sessionID, then drops that cache entry whether or not sending worked. For Application/DDCP
     * the XML encoding attribute is stripped. For any other type a UTF-8 declaration is rewritten
     * to encodeType: with GB2312, encoding="UTF-8" becomes encoding="GB2312", matching the bytes.
     * contentType must be non-null whenever content is non-empty, because equals is called on it.
     */
    public static void doSuccessResponse(String sessionID, String content,
            String contentType, String encodeType)
    {
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                SipServletResponse resp = request.createResponse(200);
                if (!StringUtils.isEmpty(content))
                {
                    // Defaulting happens before the branch, so both paths encode with the same
                    // charset name.
                    if (StringUtils.isEmpty(encodeType))
                    {
                        encodeType =  "UTF-8";
                    }
                    // The match is exact and case-sensitive, so "application/ddcp" takes the else
                    // branch and has its declaration rewritten rather than stripped.
                    if (contentType.equals("Application/DDCP"))
                    {
                        // 从协议栈添加了 APPLICATION/DDCP的消息类型
                        JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.remove("Application");
                        JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.add("Application");
                        content = content.replaceAll("encoding=\"UTF-8\"", "");
                        content = content.replaceAll("encoding=\"GB2312\"", "");
                    }
                    else
                    {
                        //xml中的encoding都要修改为对应的编码str
                        content = content.replaceAll("encoding=\"UTF-8\"", "encoding=\"" + encodeType + "\"");
                    }
                    // In the else branch only a UTF-8 declaration is rewritten; a declaration that
                    // already names GB2312 or another charset is sent as it stands.
                    resp.setContent(content.getBytes(encodeType), contentType);
                }
                
                resp.send();
            }
            catch (IOException e)
            {
                // UnsupportedEncodingException is an IOException, so a bad encodeType lands here
                // and is only logged. Runtime exceptions propagate, but the finally block still
                // removes the entry.
                LOGGER.error("doSuccessResponse", "response send 200 message error", e);
            }
            finally
            {
                requestManager.removeSipRequest(sessionID);
            }
        }
    }
    
    /**
     * Works like the typed overload but always sends application/MANSCDP+xml and never strips the
     * declaration; only encoding="UTF-8" is rewritten to encodeType. encodeType has no UTF-8
     * default here, so it must name a charset the JVM supports. serviceType is not read.
     */
    public static void doContentSuccessResponse(String serviceType, String sessionID, String content, String encodeType)
    {
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                SipServletResponse resp = request.createResponse(200);
                if (!StringUtils.isEmpty(content))
                {
                    //xml中的encoding都要修改为对应的编码str
                    content = content.replaceAll("encoding=\"UTF-8\"", "encoding=\"" + encodeType + "\"");
                    // Encoding the bytes with the same encodeType just written into the
                    // declaration keeps the two consistent.
                    resp.setContent(content.getBytes(encodeType), "application/MANSCDP+xml");
                }
                resp.send();
            }
            catch (IOException e)
            {
                LOGGER.error("doSuccessResponse", "response send 200 message error", e);
            }
            finally
            {
                requestManager.removeSipRequest(sessionID);
            }
        }
    }
    
    /**
     * 发送错误响应消息 
     * @param sessionID
     * @param sipErrorCode
     */
    public static void doErrorResponse(String sessionID, int sipErrorCode)
    {
        // sipErrorCode goes straight to createResponse, so any final code, such as 404 or 486, can
        // be sent. Nothing happens when no request is cached under sessionID.
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                request.createResponse(sipErrorCode).send();
            }
            catch (IOException e)
            {
                LOGGER.error("doSuccessResponse", "response send 400 message error", e);
            }
            finally
            {
            	// The cached request is released even if sending failed.
            	requestManager.removeSipRequest(sessionID);
            }
        }
        
    }
    
    /**
     *  SipServletRequest  错误响应码400
     * @param sipServletRequest
     * @param logMessage
     */
    public static void errorResponse(SipServletRequest sipServletRequest, String logMessage)
    {
        // Answers the given request, not a cached one, with a fixed 400. Its SIP session is then
        // cleared through SipHelper in the finally block, even when send fails. logMessage serves
        // only as the first argument of the error log.
        try
        {
            sipServletRequest.createResponse(400)
                    .send();
        }
        catch (IOException e)
        {
            LOGGER.error(logMessage,"1",e.getMessage(),e);
        }finally{
            SipHelper.clearSipSessionByRequest(sipServletRequest);
        }
    }
    
    /**
     * registerFirst  响应 401 WWW-Authenticate
     * @param serviceType
     * @param sessionID
     * @param sipErrorCode
     * @param wwwAuth
     */
    public static void doRegisterFirstResponse(String serviceType, String sessionID,
            int sipErrorCode, String wwwAuth)
    {
        // Both the status code and the WWW-Authenticate value come from the caller and are used
        // verbatim, so wwwAuth must already be a fully formatted challenge. serviceType is not
        // read.
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                SipServletResponse response = request.createResponse(sipErrorCode);
                // setHeader replaces any existing value, so the response carries a single
                // WWW-Authenticate header and a single Reason header.
                response.setHeader("WWW-Authenticate", wwwAuth);
                // The Reason value is a fixed string, whatever sipErrorCode holds.
                response.setHeader("Reason", "SIP;cause=401;text=\"0\"");
                response.send();
            }
            catch (IOException e)
            {
                // Only a fixed message is logged here; the exception itself is not passed to the
                // logger.
                LOGGER.error("doRegisterFirstResponse", "1", "response send 401 message error");
            }
            finally
            {
            	requestManager.removeSipRequest(sessionID);
            }
        }
    }
    
    /**
     * registerSecond 响应200
     * @param serviceType
     * @param sessionID
     * @param protocolType
     * @param expires
     * @param externDomainInfo
     */
    public static void doSecondSuccessResponse(String serviceType, String sessionID,
            int protocolType, String expires, ExternDomainInfo externDomainInfo)
    {
        // Answers the REGISTER cached under sessionID with 200, a GMT Date header and an Expires
        // value. Domains not of the EXTERN_DOMAIN_PROTOCOL_TYPE_DB33 type also get
        // Authentication-Info and Contact. The entry is removed afterwards in every case.
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                SipServletResponse response = request.createResponse(200);
                // Granted registration lifetime in seconds: 3600 for the DB33 type, otherwise 365
                // * 24 * 3600 = 31,536,000, a year without leap days.
                int rspExpires = 3600;
                if (protocolType != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
                    rspExpires = 365 * 24 * 3600;
                }
                String date = DateUtils.getGMT();
                response.setHeader("Date", date);
                // Only the exact string "0" yields Expires 0, the value that ends a registration.
                // null or any other string, even "00", gets rspExpires.
                if ("0".equals(expires))
                {
                    response.setExpires(0);
                }
                else
                {
                    response.setExpires(rspExpires);
                }
                // 协议类型不为6时添加Authentication-Info和Contact头域
                if (protocolType != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
                    // The header name is taken out of the stack's static LIST_HEADER_NAMES before
                    // setHeader is called. The removal is JVM-wide and stays in effect after this
                    // response.
                    JainSipUtils.LIST_HEADER_NAMES.remove("Authentication-Info");
                    response.setHeader("Authentication-Info", SipHelper.getAuthenticationInfo());
                    
                    // The Contact is sip:<connDomainCode>@<connIp>:<connPort>; for example, code
                    // A, host h and port 5060 give sip:A@h:5060. externDomainInfo must be non-null
                    // on this path.
                    StringBuilder contactUri = new StringBuilder("sip:");
                    contactUri.append(externDomainInfo.getConnDomainCode());
                    contactUri.append('@');
                    contactUri.append(externDomainInfo.getConnIp());
                    contactUri.append(':');
                    contactUri.append(externDomainInfo.getConnPort());
                    response.setHeader("Contact", contactUri.toString());
                }
                response.send();
            }
            catch (IOException e)
            {
                LOGGER.error("doRegisterFirstResponse",
                        "response send 401 message error. protocolType:" + protocolType,
                        e);
            }
            finally
            {
            	requestManager.removeSipRequest(sessionID);
            }
        }
    }
    
    /**
     * registerSecond 响应 401 403  
     * @param serviceType
     * @param sessionID
     * @param sipErrorCode
     */
    public static void doSecondErrorResponse(String serviceType, String sessionID,
            int sipErrorCode)
    {
        // Answers the cached REGISTER with the given code, a GMT Date header and a fixed Expires
        // of 31,536,000 seconds (365 * 24 * 3600), whatever the protocol type.
        SipServletRequest request = requestManager.getRequest(sessionID);
        if (null != request)
        {
            try
            {
                SipServletResponse response = request.createResponse(sipErrorCode);
                response.setHeader("Date", DateUtils.getGMT());
                response.setExpires(365 * 24 * 3600);
                response.send();
            }
            catch (IOException e)
            {
                LOGGER.error("doRegisterFirstResponse", "response send 401 message error", e);
            }
            finally
            {
            	requestManager.removeSipRequest(sessionID);
            }
        }
        
    }
    
    /**
     * 发送INVITE消息
     * 
     * @param sipUrlBean SipUrlBean
     * @param sipMsgBean SipMsgBean
     * @param callback SipMessageCallback
     * @return String invite sip message callID.
     */
    public static String sendInvite(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            SipMessageCallback callback) throws EIVSException
    {
        // externDomainCode serves both as the log target and as the puID session attribute set
        // below.
        String externDomainCode = sipUrlBean.getExternDomainInfo().getConnDomainCode();
        LOGGER.debug("sendInvite", "Send invite message to :" + externDomainCode);
        
        // The camera code is written into the caller's ExternDomainInfo in place before
        // createSipRequest reads it, so the change stays on that object after this call. An empty
        // camera code leaves the previous user code untouched.
        if (!StringUtils.isEmpty(sipMsgBean.getCameraCode()))
        {
            sipUrlBean.getExternDomainInfo().setConnUserCode(sipMsgBean.getCameraCode());
        }
        SipServletRequest inviteRequest = createSipRequest(sipUrlBean,
                "INVITE",
                sipMsgBean);

        // 将创建的会话缓存起来
        String sessionID = sipMsgBean.getSessionId();

        // The INVITE is cached under the bean's session ID as SIP_INVITE before it is sent.
        // sendBye, sendAck and the INFO path of sendCommonMessage later look it up by that same
        // ID.
        requestManager.putRequestByType(sessionID,
                inviteRequest,
                SipQueueType.SIP_INVITE,
                sipMsgBean.getServiceType());
        
        // Every protocol type except DB33 gets a Subject header from MediaSeqManager. It is built
        // from the camera code, the local domain code, the stream ID and the service type.
        if(sipUrlBean.getExternDomainInfo().getProtocolType() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
        {
            inviteRequest.addHeader("Subject",
                    MediaSeqManager.getInstance().createSubjectHeader(sipMsgBean.getCameraCode(),
                    sipUrlBean.getDomainProtocolInfo().getConnDomainCode(),
                    sipMsgBean.getStreamId(),
                    sipMsgBean.getServiceType()));
        }
        
        
        // The attributes sit on the SIP session, so whatever handles answers in this dialog can
        // reach the callback, the session ID and the peer domain code through it.
        SipSession session = inviteRequest.getSession();
        session.setAttribute("callback", callback);
        session.setAttribute("sessionID", sessionID);
        session.setAttribute("puID", externDomainCode);

        try
        {
            String msgContent = sipMsgBean.getMsgContent();
            // For DB33 peers the encoding attribute is removed for both UTF-8 and GB2312. Other
            // peers get the body unchanged. Either way the bytes are produced with the domain's
            // encodeType.
            if(sipUrlBean.getExternDomainInfo().getProtocolType() == CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
            {
                msgContent = msgContent.replaceAll("encoding=\"UTF-8\"",
                        "");
                msgContent = msgContent.replaceAll("encoding=\"GB2312\"",
                        "");
            }
            inviteRequest.setContent(msgContent.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                    sipMsgBean.getContextType());
            inviteRequest.send();
        }
        catch (UnsupportedEncodingException e)
        {
            // UnsupportedEncodingException must be caught before IOException, its superclass. A
            // bad charset name maps to 117005 and a send failure to 117006, each logged and
            // wrapped in EIVSException.
            LOGGER.error("sendInvite", "117005", "SipServletRequest set content error!", e);
            throw new EIVSException("117005", "SipServletRequest set content error!", e);
        }
        catch (IOException e)
        {
            LOGGER.error("sendInvite", "117006", "send INVITE error!", e);
            throw new EIVSException("117006", "send INVITE error!", e);
        }

        LOGGER.debug("sendInvite", "Send Invite message successfully.");
        return inviteRequest.getCallId();
    }
    
    /**
     * 发送BYE消息
     * 
     * @param sessionID String 会话ID
     * @param callback SipMessageCallback
     */
    public static void sendBye(String sessionID, SipMessageCallback callback)
        throws EIVSException
    {
        LOGGER.debug("sendBye","Send bye message.");
        // A BYE needs the INVITE cached under sessionID by sendInvite. Without it, EIVSException
        // 279170002 is thrown and nothing is sent.
        SipServletRequest request = requestManager.getRequest(sessionID);
        if(null == request)
        {
            throw new EIVSException("279170002", "no invite exist");
        }
        else 
        {
            try
            {
                SipSession session = request.getSession();
                // The BYE is created from the INVITE's SIP session, so it belongs to the same
                // dialog. It also takes the INVITE's request URI before sending.
                SipServletRequest bye = session.createRequest("BYE");
                // A null callback keeps the one already on the session, such as the callback
                // stored by sendInvite.
                if (null != callback)
                {
                    session.setAttribute("callback", callback);
                }
                session.setAttribute("sessionID", sessionID);
                bye.setRequestURI(request.getRequestURI());
               
                bye.send();
            }
            catch(IOException e)
            {
                // On a send failure the SIP session is cleared before rethrowing. IOException and
                // IllegalArgumentException both map to the same code as a missing INVITE.
                SipHelper.clearSipSessionByRequest(request);
                LOGGER.error("sendBye", "279170002", "send bye error!", e);
                throw new EIVSException("279170002", "send bye error!", e);
            }
            catch(IllegalArgumentException e)
            {
                SipHelper.clearSipSessionByRequest(request);
                LOGGER.error("sendBye", "279170002", "send bye error!", e);
                throw new EIVSException("279170002", "send bye error!", e);
            }
            finally
            {
                // The cached INVITE is dropped whether or not the BYE went out, so a second
                // sendBye for the same ID throws "no invite exist". The SIP session stays until
                // the BYE's answer has reached its callback (SipDispatcher clears it then).
                requestManager.removeSipRequestWithoutSession(sessionID);
            }
            // Reached only when the BYE was sent without an exception.
            LOGGER.info("sendBye","Send bye message successfully.");
        }
        
    }
    
    /**
     * 发送MESSAGE消息
     * 
     * @param sipUrlBean SipUrlBean
     * @param sipMsgBean SipMsgBean
     * @param callback SipMessageCallback
     * @return MESSAGE消息的callID
     */
    public static String sendMessage(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            SipMessageCallback callback) throws EIVSException
    {
        // Returns the Call-ID of the sent MESSAGE, which is the caller's own Call-ID when the bean
        // supplied one.
        return sendCommonMessage(sipUrlBean, sipMsgBean, "MESSAGE", callback);
    }
    
    
    
    /**
     * 发送INFO消息
     * 
     * @param sipUrlBean SipUrlBean
     * @param sipMsgBean SipMsgBean
     * @param callback SipMessageCallback
     */
    public static void sendInfo(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            SipMessageCallback callback) throws EIVSException
    {
        // The Call-ID of the INFO is discarded; failures still surface as EIVSException.
        sendCommonMessage(sipUrlBean, sipMsgBean, "INFO", callback);
    }
    
    /**
     * 发送SIP REGISTER消息
     * 
     * @param sipUrlBean SipUrlBean
     * @param sessionId String
     * @param identifier int 为3时Expires为0
     * @param callback SipMessageCallback
     */
    public static void sendRegister(SipUrlBean sipUrlBean, String sessionId, int identifier,
            SipMessageCallback callback) throws EIVSException
    {
        // sessionId is stored only as a session attribute; the REGISTER itself is not cached in
        // RequestManager.
        String exdomainCode = sipUrlBean.getExternDomainInfo().getConnDomainCode();
        LOGGER.info("sendRegister", "send REGISTER to " + exdomainCode);
        SipMsgBean sipMsgBean = new SipMsgBean();
        // A fresh bean with toUsed set is used only to steer how createSipRequest builds the URIs;
        // the REGISTER has no body.
        sipMsgBean.setToUsed(true);
        SipServletRequest registerRequest = createSipRequest(sipUrlBean,
                "REGISTER",
                sipMsgBean);
        
        // identifier 3 sends Expires 0, which ends the registration; every other value asks for
        // 3600 seconds.
        if (3 == identifier)
        {
            registerRequest.addHeader("Expires", "0");
        }
        else
        {
            registerRequest.addHeader("Expires", "3600");
        }
        //注册使用的起始临时联系
        registerRequest.addHeader("Contact",
                SipManager.createContactUri(sipUrlBean.getDomainProtocolInfo()));
        SipSession session = registerRequest.getSession();
        if (null != callback)
        {
            session.setAttribute("callback", callback);
        }
        session.setAttribute("puID", exdomainCode);
        session.setAttribute("sessionID", sessionId);
        try
        {
            registerRequest.send();
        }
        catch (IOException e)
        {
            // An IOException is logged and rethrown as EIVSException 117014, with the domain code
            // in the message.
            LOGGER.error("117014", "send REGISTER to :" + exdomainCode + " error!", e);
            throw new EIVSException("117014", "send REGISTER to :" + exdomainCode + " error!", e);
        }
        
        // The success log prints the whole request through toString.
        LOGGER.info("sendRegister",
                "send message to " + exdomainCode + " successfully and SipServletRequest is :"
                + registerRequest.toString());
    }
    
    /**
     * 发送MESSAGE或INFO消息
     * 
     * @throws EIVSException
     */
    private static String sendCommonMessage(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            String sendMethod, SipMessageCallback callback) throws EIVSException
    {
        // As in sendInvite, the camera code is written into the caller's ExternDomainInfo in
        // place.
        if (!StringUtils.isEmpty(sipMsgBean.getCameraCode()))
        {
            sipUrlBean.getExternDomainInfo().setConnUserCode(sipMsgBean.getCameraCode());
        }
        // The request built here always uses method MESSAGE. On the INFO path it only provides the
        // session that first receives the attributes below; the INFO itself is created from a
        // cached dialog further down.
        SipServletRequest messageRequest = createSipRequest(sipUrlBean,
                "MESSAGE",
                sipMsgBean);
        SipSession session = messageRequest.getSession();
        if (null != callback)
        {
            session.setAttribute("callback", callback);
        }
        session.setAttribute("puID", sipUrlBean.getExternDomainInfo().getConnDomainCode());
        // sessionID is attached only when the bean carries a non-empty one.
        if (!StringUtils.isEmpty(sipMsgBean.getSessionId()))
        {
            session.setAttribute("sessionID", sipMsgBean.getSessionId());
        }
        String returnCallId = null;
        
        try
        {
            // sendMethod picks the branch; any value other than MESSAGE or INFO sends nothing and
            // returns null.
            if ("MESSAGE".equals(sendMethod))
            {
                if (!StringUtils.isEmpty(sipMsgBean.getCallId()))
                {
                    // The SIP Servlet API does not let applications set the Call-ID system header.
                    // Removing it from the stack's static SYSTEM_HEADERS lets setHeader override
                    // the container's Call-ID. The removal is JVM-wide and permanent.
                    JainSipUtils.SYSTEM_HEADERS.remove("Call-ID");
                    messageRequest.setHeader("Call-ID", sipMsgBean.getCallId());
                }
                String msgContent = sipMsgBean.getMsgContent();
                // Only a UTF-8 declaration is rewritten, for example to encoding="GB2312" when
                // that is the domain's encodeType. This keeps the declaration consistent with the
                // bytes produced next.
                msgContent = msgContent.replaceAll("encoding=\"UTF-8\"",
                        "encoding=\""+sipUrlBean.getExternDomainInfo().getEncodeType()+"\"");
                
                messageRequest.setContent(msgContent.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                        sipMsgBean.getContextType());
                
                messageRequest.send();
                
                returnCallId = messageRequest.getCallId();
            }
            else if ("INFO".equals(sendMethod))
            {
                // An INFO needs an existing dialog. The request cached under the bean's session
                // ID, such as an INVITE from sendInvite, supplies the session the INFO is created
                // in.
                SipServletRequest sipServletRequest = requestManager.getRequest(sipMsgBean.getSessionId());
                if (null != sipServletRequest)
                {
                    SipServletRequest sipServletInfoRequest = sipServletRequest.getSession()
                            .createRequest("INFO");
                    
                    // session now points to the INFO's session, so callback and puID are set
                    // there. The callback is set even when null, and sessionID is not copied over.
                    session = sipServletInfoRequest.getSession();
                    session.setAttribute("callback", callback);
                    session.setAttribute("puID", sipUrlBean.getExternDomainInfo().getConnDomainCode());
                    // The INFO body is encoded with the domain charset, but its XML declaration is
                    // not rewritten.
                    sipServletInfoRequest.setContent(sipMsgBean.getMsgContent()
                            .getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                            sipMsgBean.getContextType());
                    sipServletInfoRequest.setRequestURI(sipServletRequest.getRequestURI());
                    sipServletInfoRequest.send();
                    
                    returnCallId = sipServletInfoRequest.getCallId();
                }
                else
                {
                    // With no cached request, the INFO fails with 117000 before anything is sent.
                    LOGGER.error("sendCommonMessage","117000","send INFO error!");
                    throw new EIVSException("117000", "send INFO error!");
                }
            }
            
        }
        catch (UnsupportedEncodingException e)
        {
            LOGGER.error("sendCommonMessage","117005","SipServletRequest set content error!",e);
            throw new EIVSException("117005", "SipServletRequest set content error!", e);
        }
        catch (IOException e)
        {
            // An IOException on either branch maps to 117000 with the MESSAGE text, including a
            // failed INFO send or an unknown charset.
            LOGGER.error("sendCommonMessage","117000","send MESSAGE error!",e);
            throw new EIVSException("117000", "send MESSAGE error!", e);
        }
        
        LOGGER.debug("sendCommonMessage","Send message to "
                + sipUrlBean.getExternDomainInfo().getConnDomainCode() + " successfully.");
        
        return returnCallId;
    }
    
    /**
     * 发送SUBSCRIBE消息
     * 
     * @param sipUrlBean SipUrlBean
     * @param sipMsgBean SipMsgBean
     * @param callback SipMessageCallback
     * @param expires int
     * @return SUBSCRIBE消息的callID
     */
    public static String sendSubscribeMessage(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            SipMessageCallback callback, int expires) throws EIVSException
    {
        // toUsed is set on the caller's bean, so it stays true after this call.
        sipMsgBean.setToUsed(true);
        
        try
        {
            SipServletRequest subscribeRequest = null;
            
            // A Call-ID matching a cached response marks an existing subscription. Its cache entry
            // is dropped, its old callback removed, and the new SUBSCRIBE is created in that
            // response's session so it stays in the same dialog. Otherwise a new out-of-dialog
            // request is built.
            if (!StringUtils.isEmpty(sipMsgBean.getCallId()))
            {
                SipServletResponse cacheResponse = requestManager.getResponse(sipMsgBean.getCallId());
                if (null != cacheResponse)
                {
                	requestManager.removeSipRequestWithoutSession(sipMsgBean.getCallId());
                    LOGGER.info("", "callId:" + sipMsgBean.getCallId() + ", find subscribe request.");
                    SipSession session = cacheResponse.getSession();
                    session.removeAttribute("callback");
                    subscribeRequest = session.createRequest("SUBSCRIBE");
                }
                else
                {
                    subscribeRequest = createSipRequest(sipUrlBean,
                    		"SUBSCRIBE",
                            sipMsgBean);
                }
            }
            else
            {
                subscribeRequest = createSipRequest(sipUrlBean,
                		"SUBSCRIBE",
                        sipMsgBean);
            }
            
            //获取sip会话
            SipSession session = subscribeRequest.getSession();
            if (null != callback)
            {
                session.setAttribute("callback", callback);
            }
            
            //设置消息头
            subscribeRequest.addHeader("Event",
            		"presence");
            
            // Expires comes from the bean; a value of 0 asks the peer to end the subscription.
            subscribeRequest.setExpires(sipMsgBean.getExpires());
            
            //获取消息并发送消息
            
            String msgContent = sipMsgBean.getMsgContent();
            // As in the MESSAGE path, a UTF-8 declaration is rewritten to the domain encodeType
            // before the bytes are produced with that charset.
            msgContent = msgContent.replaceAll("encoding=\"UTF-8\"",
                    "encoding=\""+sipUrlBean.getExternDomainInfo().getEncodeType()+"\"");
            subscribeRequest.setContent(msgContent.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                    sipMsgBean.getContextType());

            subscribeRequest.send();
            return subscribeRequest.getCallId();
        }
        catch (IOException e)
        {
            // An unknown charset name is also an IOException and ends up here as 117000.
            LOGGER.error("sendSubscribeMessage","117000","send Subscribe error!", e);
            throw new EIVSException("117000", "send Subscribe error!", e);
        }
    }
    
    /** 发送NOTIFY消息
     * 
     * @param sipUrlBean SipUrlBean
     * @param sipMsgBean SipMsgBean
     * @param callback SipMessageCallback 
     */
    public static void sendNotifyMessage(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            SipMessageCallback callback) throws EIVSException
    {
        sipMsgBean.setToUsed(true);
        
        SipServletRequest notifyRequest = null;
        SipServletRequest cacheRequest = null;
        SipSession session = null;
        
        // Service type "event" or a DB33 notify gets a new out-of-dialog NOTIFY. Any other NOTIFY
        // needs the dialog of a request cached under the bean's Call-ID; a missing Call-ID or
        // cache entry raises 117000 before anything is sent.
        if ("event".equals(sipMsgBean.getServiceType())
                || sipMsgBean.isDb33Notify())
        {
            notifyRequest = createSipRequest(sipUrlBean, "NOTIFY", sipMsgBean);
            session = notifyRequest.getSession();
        }
        else
        {
            if (StringUtils.isEmpty(sipMsgBean.getCallId()))
            {
                throw new EIVSException("117000", "sip dialog is not exist, call-ID:"
                        + sipMsgBean.getCallId());
            }                
            else
            {
                cacheRequest = requestManager.getRequest(sipMsgBean.getCallId());
                if (null == cacheRequest)
                {
                    throw new EIVSException("117000", "sip dialog is not exist, call-ID:"
                            + sipMsgBean.getCallId());
                }
                session = cacheRequest.getSession();
                notifyRequest = session.createRequest("NOTIFY");
                // For protocol type 4, the in-dialog NOTIFY gets a request URI rebuilt from the
                // domain info through createRequestSipUri.
                if (4 == sipUrlBean.getExternDomainInfo().getProtocolType())
                {
                    notifyRequest.setRequestURI(SipManager.createRequestSipUri(sipUrlBean.getExternDomainInfo(),
                            sipMsgBean.isToUsed(),
                            sipMsgBean.isAutoSwitchToTcp()));
                }
            }
        }
        
        // Subscription-State comes from the bean; Event is always presence, the same value
        // sendSubscribeMessage uses.
        notifyRequest.addHeader("Subscription-State",
                sipMsgBean.getSubscriptionState());
        notifyRequest.addHeader("Event",
        		"presence");
        if (null != callback)
        {
            // Removing and then setting replaces any earlier callback on the session; a null
            // callback keeps the old one.
            session.removeAttribute("callback");
            session.setAttribute("callback", callback);
        }
        try
        {
            // With an empty body the NOTIFY is sent without content.
            if (!StringUtils.isEmpty(sipMsgBean.getMsgContent()))
            {
                String msgContent = sipMsgBean.getMsgContent();
                
                // Non-DB33 peers get a UTF-8 declaration rewritten to the domain encodeType. DB33
                // peers get it removed, and "Application" is kept in the allowed content types as
                // in the DO helpers. A GB2312 declaration is not touched on either path.
                if (sipUrlBean.getExternDomainInfo().getProtocolType() != CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_DB33)
                {
	                msgContent = msgContent.replaceAll("encoding=\"UTF-8\"",
	                        "encoding=\""+sipUrlBean.getExternDomainInfo().getEncodeType()+"\"");
                }
                else
                {
                	// 从协议栈添加了 APPLICATION/DDCP的消息类型
                	msgContent = msgContent.replaceAll("encoding=\"UTF-8\"",
                            "");
                    JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.remove("Application");
                    JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.add("Application");
                }
                notifyRequest.setContent(msgContent.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                        sipMsgBean.getContextType());
            }
            
            notifyRequest.send();
        }
        catch (IOException e)
        {
            LOGGER.error("sendNotifyMessage","117000","send Notify error!",e);
            throw new EIVSException("117000", "send Notify error!",e);
        }

    }
    
    
    /**
     * 统一发送DO消息
     * @param sipUrlBean SipUrlBean
     * @param sipMsgBean SipMsgBean
     * @param callback SipMessageCallback
     */
    public static void sendDoMessage(SipUrlBean sipUrlBean, SipMsgBean sipMsgBean,
            SipMessageCallback callback) throws EIVSException
    {
        // The camera code is written into the caller's ExternDomainInfo in place, as in the other
        // senders.
        if (!StringUtils.isEmpty(sipMsgBean.getCameraCode()))
        {
            sipUrlBean.getExternDomainInfo().setConnUserCode(sipMsgBean.getCameraCode());
        }
        SipServletRequest 
        doRequest = createSipRequest(sipUrlBean, "DO", sipMsgBean);
        SipSession session = doRequest.getSession();
        if (null != callback)
        {
            session.setAttribute("callback", callback);
        }
        if (!StringUtils.isEmpty(sipMsgBean.getSessionId()))
        {
            session.setAttribute("sessionID", sipMsgBean.getSessionId());
        }
        try
        {
            // The DO body always loses a UTF-8 or GB2312 encoding attribute. "Application" is kept
            // in the stack's allowed content types before setContent is called with the bean's
            // content type.
            String msgContent = sipMsgBean.getMsgContent();
            msgContent = msgContent.replaceAll("encoding=\"UTF-8\"", "");
            msgContent = msgContent.replaceAll("encoding=\"GB2312\"", "");
            JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.remove("Application");
            JainSipUtils.IANA_ALLOWED_CONTENT_TYPES.add("Application");
            
            doRequest.setContent(msgContent.getBytes(sipUrlBean.getExternDomainInfo().getEncodeType()),
                    sipMsgBean.getContextType());
            doRequest.send();
        }
        catch (UnsupportedEncodingException e)
        {
            LOGGER.error("sendDoMessage","117005","SipServletRequest set content error!",e);
            throw new EIVSException("117005", "SipServletRequest set content error!", e);
        }
        catch (Exception e)
        {
            // Every other exception, runtime ones from setContent or send included, is logged and
            // rethrown as 117000.
            LOGGER.error("sendDoMessage","117000","send DO error!",e);
            throw new EIVSException("117000", "send DO error!", e);
        }
        LOGGER.debug("sendDoMessage","Send DO to "
                + sipUrlBean.getExternDomainInfo().getConnDomainCode() + " successfully.");
    }
    
    /**
     *  用于创建SipServletRequest
     */
    private static SipServletRequest createSipRequest(SipUrlBean sipUrlBean, String sipMsgType,
            SipMsgBean sipMsgBean) throws EIVSException
    {
        // Three address strings come from SipManager: To and the request URI from the peer domain
        // info, and From from both the local DomainProtocolInfo and the peer info.
        ExternDomainInfo externDomainInfo = sipUrlBean.getExternDomainInfo();
        String toAddr = SipManager.createToUri(externDomainInfo, sipMsgBean.isToUsed());
        
        String fromAddr = SipManager.createFromUri(sipUrlBean.getDomainProtocolInfo(),
                externDomainInfo,
                sipMsgBean.isFromUsed());
        
        String requestAddr = SipManager.createRequestUri(externDomainInfo, sipMsgBean.isToUsed());
        
        SipFactory sipFactory = SipDispatcher.getSipFactory();
        URI to = null;
        URI from = null;
        URI requestUrl = null;
        try
        {
            // All three strings are parsed even when requestUrl is replaced later, so a parse
            // error in any of them raises 117004.
            to = sipFactory.createAddress(toAddr).getURI();
            from = sipFactory.createAddress(fromAddr).getURI();
            requestUrl = sipFactory.createAddress(requestAddr).getURI();
        }
        catch (ServletParseException e)
        {
            LOGGER.error("createSipRequest", "117004", "create from or to error!", e);
            throw new EIVSException("117004", "create from or to error!", e);
        }
        // Each request gets a fresh application session. Only INVITE and Catalog SUBSCRIBE set its
        // expiry to 0; every other request keeps the container's default lifetime.
        SipApplicationSession appSession = sipFactory.createApplicationSession();
        
        if ("INVITE".equals(sipMsgType))
        {
            // INVITE的应用会话不超时
            appSession.setExpires(0);
        }
        else if ("SUBSCRIBE".equals(sipMsgType)
                && "Catalog".equals(sipMsgBean.getServiceType()))
        {
            //目录订阅不需要超时
        	appSession.setExpires(0);
        }
        
        SipServletRequest request = sipFactory.createRequest(appSession,
                sipMsgType,
                from,
                to);
        
        //REGISTER请求的to字段与from字段相同
        if ("REGISTER".equals(sipMsgType))
        {
            request.getTo().setURI(from);
        }
        
        // For the EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX type, the request URI comes from
        // createRequestSipUri, which also takes the auto-switch-to-TCP flag. Every other type uses
        // the parsed request address.
        if (CommonConstants.EXTERN_DOMAIN_PROTOCOL_TYPE_28181_EX == externDomainInfo.getProtocolType())
        {
            request.setRequestURI(SipManager.createRequestSipUri(externDomainInfo,
                    sipMsgBean.isToUsed(),
                    sipMsgBean.isAutoSwitchToTcp()));
        }
        else
        {
            request.setRequestURI(requestUrl);
        }
        return request;
    }
    
    /**
     * sip 发送ACK
     * @param sessionID
     */
    public static void sendAck(String sessionID) throws EIVSException
    {
        LOGGER.debug("sendAck","Send Ack message.");
        // The ACK and the INVITE are both fetched from RequestManager by the same session ID.
        SipServletRequest ack = requestManager.getAck(sessionID);
        SipServletRequest request = requestManager.getRequest(sessionID);
        
        try
        {
        	// If either one is missing, the method logs and returns without error, so callers
        	// cannot tell a skipped ACK from a sent one.
        	if (null == ack || null == request)
        	{
        		LOGGER.info("sendAck","ack[SipServletRequest] or request[SipServletRequest] is null");
        		return;
        	}
            // The ACK takes the INVITE's request URI before it is sent.
            ack.setRequestURI(request.getRequestURI());
            ack.send();
        }
        catch (Exception e)
        {
            // Any exception, runtime ones included, is logged and rethrown as 279170001.
            LOGGER.error("sendAck", "279170001", "send ack error!", e);
            throw new EIVSException("279170001", "send ack error!", e);
        }
        LOGGER.debug("sendAck","Send Ack message successfully.");
    }
}
