/*
 * Answers an authentication challenge to a REGISTER sent to an external domain by building and
 * sending an authenticated REGISTER on the same SIP session. The error handler reads the
 * WWW-Authenticate value and uses the message's PU id as the external domain code to look up the
 * domain and its protocol info in the domain memory singleton. It then decrypts the stored
 * connection password and adds an authorization header that answers the challenge. Success
 * responses are only logged.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.nss.cbb.CbbService;
import com.huawei.nss.cbb.cipher.CipherPcg;
import com.huawei.paas.encrypt.cbb.CipherException;
import com.huawei.pcg.adapter.SipDispatcher;
import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.dao.bean.DomainProtocolInfo;
import com.huawei.pcg.dao.bean.ExternDomainInfo;
import com.huawei.pcg.dao.memory.DomainInfoMemory;

import java.io.IOException;

import javax.servlet.sip.AuthInfo;
import javax.servlet.sip.SipServletRequest;
import javax.servlet.sip.SipServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * REGISTER注册回调函数<br>
 */
public class SipReflashRegisterCallback implements SipMessageCallback {

	private static final MyLogger LOGGER = MyLogger.getLogger();

	private DomainInfoMemory domainInfoMemory = DomainInfoMemory.getInstance();

	@Override
	public void doErrorResponse(SipMessage sipmessage) {
	    
	    String wwwAuth = sipmessage.getWwwAuth();
	    
	    // An error with no WWW-Authenticate value ends here, and no authenticated request is sent.
	    if (StringUtils.isEmpty(wwwAuth))
        {
	        return;
        }
	    
		SipServletResponse response = sipmessage.getResponse();

		String exdomainCode = sipmessage.getPuId();

		/** 判断得到的值是否合法 **/
		if ((null == response) || (StringUtils.isEmpty(exdomainCode))) {
			return;
		}

		/** 获取认证过程中的realm,用于注册消息 [安全] **/
		String realm = StringUtil.substringBetween(wwwAuth,
		        "realm=\"", "\"");

		SipServletRequest request = null;
		/** 根据外域生成请求消息 **/
		try {
			ExternDomainInfo externDomainInfo = domainInfoMemory
					.getExdomainInfo(exdomainCode);

			DomainProtocolInfo domainProtocolInfo = domainInfoMemory
					.getDomainProtocolInfo(externDomainInfo
							.getProtocolType());

			/** 外域接入用户名 **/
			String username = domainProtocolInfo.getConnDomainCode();

			/** 外域接入用户密码 **/
			String password = externDomainInfo.getConnUserPassword();
			try {
				// The key is fetched by name and the IV comes from the domain record, with an
				// empty IV passed as null. A decrypt failure is logged and the method returns
				// without sending anything.
				CipherPcg cipher = CipherPcg.getInstance(CbbService.getKey(
						"PCG_ExdomainKey"),
						StringUtils.defaultIfEmpty(externDomainInfo.getConnUserPasswordIv(), null));
				password = cipher.decrypt(password);
			} catch (CipherException e) {
				LOGGER.error("password decrypt failed.", e);
				return;
			}

			// The new REGISTER is created from the session of the challenging response, so the
			// retry stays on the same SIP session.
			request = response.getSession().createRequest(
					"REGISTER");

			AuthInfo authInfo = SipDispatcher.getSipFactory()
					.createAuthInfo();

			// The response status and the realm taken from the text between realm=" and the next
			// quote choose which challenge these credentials answer. The user name is the protocol
			// info's connection domain code, and the password is the decrypted external-domain
			// password.
			authInfo.addAuthInfo(response.getStatus(), realm, username,
					password);
			request.addAuthHeader(response, authInfo);

			/** 发送请求 **/
			request.send();

		} catch (EIVSException eivsEx) {
			LOGGER.error("sipRegisterDoErrorResponse,"
					+ "send Authorazation register request error.");
		} catch (IOException ex) {
			LOGGER.error("sipRegisterDoErrorResponse",
					"send Authorazation register request error, "
							+ "extern domain code: " + exdomainCode, ex);
		}
	}

	/**
	 * SIP正常响应
	 *@param sipmessage 响应消息体
	 *@return void
	 */
	@Override
	public void doSuccessResponse(SipMessage sipmessage) {
		/** nothing to do for success response **/
		LOGGER.info("SipReflashRegisterCallback", "Success not deal, extern domain code: "
		        + sipmessage.getPuId());
	}
}
