/*
 * Base for SIP request handlers: execute logs entry and the full request text, calls the
 * subclass's handleRequest, then logs exit.
 */
package com.huawei.pcg.adapter.handler;

import com.huawei.pcg.common.logger.MyLogger;

import javax.servlet.sip.SipServletRequest;

/**
 * 信令数据处理
 *
 */
public abstract class GeneralSipRequestHandler implements SipRequestHandler {
	/**
	 * 日志实例
	 */
	private static final MyLogger LOGGER = MyLogger.getLogger();

	/**
	 * 信令处理方法
	 * 
	 * @param request
	 */
	public void execute(SipServletRequest request) {
		LOGGER.debug("Sip Adapter", "GeneralSipRequestHandler execute", "Enter handler for msgType["
				+ request.getMethod() + "]");
		LOGGER.debug("Sip Adapter", "GeneralSipRequestHandler execute", "Sip Message=" + request.toString());

		// Runs synchronously; if it throws, the exit log is skipped and the exception reaches the
		// caller.
		handleRequest(request);

		LOGGER.debug("Sip Adapter", "GeneralSipRequestHandler execute", "Leave handler for msgType["
				+ request.getMethod() + "]");
	}

	/**
	 * 信令处理逻辑实现
	 * 
	 * @param request
	 */
	@Override
	public abstract void handleRequest(SipServletRequest request);
}
