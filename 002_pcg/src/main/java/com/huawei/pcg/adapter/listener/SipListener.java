package com.huawei.pcg.adapter.listener;

import com.huawei.pcg.adapter.event.SipEvent;

import javax.servlet.sip.SipServletRequest;

/**
 * sip消息体监听器
 *
 */
public interface SipListener {
	/**
	 * 消息处理回调类
	 * @param sipEvent sip消息参数
	 * @param request  sip请求
	 */
	void messageProcess(SipEvent sipEvent, SipServletRequest request);

}
