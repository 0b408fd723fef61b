package com.huawei.pcg.adapter.handler;

import javax.servlet.sip.SipServletRequest;

/**
 * 接口定义，用于定义消息内容
 *
 */
public interface SipRequestHandler {
	/**
	 * 信令处理方法
	 * @param request 信令请求
	 */
    void handleRequest(SipServletRequest request);

}
