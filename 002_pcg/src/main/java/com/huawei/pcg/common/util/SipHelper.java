/*
 * Builds SIP authentication values and handles small SIP servlet chores: random nonces, a
 * time-based opaque, WWW-Authenticate and Authentication-Info header text, detection of an
 * Authorization header, error responses and session invalidation. Every method is static and holds
 * no state; the logger is the only shared field. getWWWAuthenticate checks the AuthorizationBean
 * and then lets it build the header text itself. Both session-clearing entry points look up the
 * application session without creating one and pass it to one private helper, which invalidates it
 * only while it is still valid.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.adapter.event.AuthorizationBean;
import com.huawei.pcg.common.logger.MyLogger;

import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.sip.SipApplicationSession;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Sip输出消息格式、构造nonce、opaque、获取认证参数工具类
 */
public final class SipHelper
{
    /**
     * 日志模块对象
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private SipHelper()
    {
        
    }
    
    /**
     * 获取随机字符串
     * 
     * @param length 长度
     * @return 随机字符串
     */
    private static String getRandomString(int length)
    {
        // The alphabet has 62 characters: 10 digits, then 26 lowercase and 26 uppercase letters.
        // Each output character is chosen uniformly by a random index into it.
        StringBuffer buffer = new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuffer sb = new StringBuffer();
        // A new SecureRandom is created on each call. A length of zero or less skips the loop and
        // returns an empty string.
        SecureRandom r = new SecureRandom();
        int range = buffer.length();
        for (int i = 0; i < length; i++)
        {
            sb.append(buffer.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }
    
    /**
     * @return nextnonce字符串
     */
    public static String getNonce()
    {
        // 32 characters drawn from the 62-character alphabet.
        return getRandomString(32);
    }
    
    /**
     * @return opaque字符串
     */
    public static String getOpaque()
    {
        // The opaque is the current time in epoch milliseconds as decimal text, so two calls in
        // the same millisecond return the same value.
        return "" + System.currentTimeMillis();
    }
    
    /**
     * @return WWWAuthenticate字符串
     * @param authorizationBean 认证信息
     */
    public static String getWWWAuthenticate(AuthorizationBean authorizationBean)
    {
        // Callers get an empty string, never null, when the header cannot be built.
        if (null == authorizationBean)
        {
            LOGGER.error("Sip Adapter", "SipHelper getWWWAuthenticate", "authorizationInfo is null");
            return "";
        }
        if (authorizationBean.isNonceOrOpaqueEmpty())
        {
            LOGGER.error("Sip Adapter", "SipHelper getWWWAuthenticate", "authorizationInfo Nonce or Opaque is null");
            return "";
        }
        return authorizationBean.constructAuthenticateInfo();
    }
    
    /**
     * 
     * @return 获取认证信息
     * 
     */
    public static String getAuthenticationInfo()
    {
        StringBuffer sb = new StringBuffer();
        // The output has the form nextnonce="<32 random chars>", with the value in double quotes
        // and a fresh nonce on every call.
        sb.append("nextnonce=\"").append(getNonce()).append('"');
        return sb.toString();
    }
    
    /**
     * 检查是否存在授权信息
     * @param request sip请求消息
     * @return true, 标识存在授权信息，false标识不存在授权信息
     */
    public static boolean isWithAuthorization(SipServletRequest request)
    {
        String auth = request.getHeader("Authorization");
        // A missing header (null) and an empty header value both count as no authorization.
        return StringUtils.isNotEmpty(auth);
    }
    
    /**
     * 发送sip异常响应消息
     * @param request   请求消息
     * @param errCode   错误码
     */
    public static void sendBadRequestRspMsg(SipServletRequest request, int errCode)
    {
        try
        {
        	// Only IOException from send is caught and logged. Any other exception from
        	// createResponse or send reaches the caller.
        	request.createResponse(errCode).send();
        }
        catch (IOException e)
        {
        	LOGGER.error("sendBadRequestRspMsg", "response send " + errCode + " message error", e);
        }
    }
    
    /**
     * 根据sip请求消息清理会话资源
     * @param request 请求消息
     */
    public static void clearSipSessionByRequest(SipServletRequest request)
    {
    	if (null != request)
    	{
	        // Passing false returns the existing session or null and never creates a new one.
	        // clearSipSession accepts null.
	        SipApplicationSession sipApplicationSession = request.getApplicationSession(false);
	        clearSipSession(sipApplicationSession);
    	}
    }
    
    /**
     * 根据sip响应消息清理会话资源
     * @param response 响应消息
     */
    public static void clearSipSessionByResponse(SipServletResponse response)
    {
    	if (null != response)
    	{
	        SipApplicationSession sipAppSession = response.getApplicationSession(false);
	        clearSipSession(sipAppSession);
    	}
    }
    
    /**
     * 清理会话资源
     * @param sipAppSession 会话信息
     */
    private static void clearSipSession(SipApplicationSession sipAppSession)
    {
    	// The isValid check stops invalidate from being called on a session that has already been
    	// invalidated.
    	if (null != sipAppSession && sipAppSession.isValid())
        {
            sipAppSession.invalidate();
        }
    }
}
