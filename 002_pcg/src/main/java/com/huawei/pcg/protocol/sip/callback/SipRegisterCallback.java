/*
 * Passes each REGISTER response to the register client service: error responses go to
 * sipRegisterDoErrorResponse and success responses go to sipRegisterDoSuccessResponse. The
 * callback holds no state of its own, so one instance can serve any registration.
 */
package com.huawei.pcg.protocol.sip.callback;

import com.huawei.pcg.adapter.event.SipMessage;
import com.huawei.pcg.adapter.listener.SipMessageCallback;
import com.huawei.pcg.service.edm.RegisterClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * 注册回调方法
 */
public class SipRegisterCallback implements SipMessageCallback {

	/**
	 * 注册服务类
	 */
	private static RegisterClientService registerClientService;

	/**
	 * 从Spring上下文获取注册服务类
	 */
	static {
		// Resolved once per class load from the current web application context and shared by all
		// instances.
		WebApplicationContext wac = ContextLoader
				.getCurrentWebApplicationContext();
		registerClientService = (RegisterClientService) wac.getBean("registerClientService");
	}

	/**
	 * doErrorResponse<br>
	 * 注册错误后的回调函数
	 * 
	 * @param sipmessage
	 *            SIP消息体
	 */
	@Override
	public void doErrorResponse(SipMessage sipmessage) {
		registerClientService.sipRegisterDoErrorResponse(sipmessage);
	}

	/**
	 * doSuccessResponse<br>
	 * 注册成功后的回调函数
	 * 
	 * @param sipmessage
	 *            SIP消息体
	 */
	@Override
	public void doSuccessResponse(SipMessage sipmessage) {
		registerClientService.sipRegisterDoSuccessResponse(sipmessage);
	}
}
