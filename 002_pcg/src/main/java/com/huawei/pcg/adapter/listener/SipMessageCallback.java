package com.huawei.pcg.adapter.listener;

import com.huawei.pcg.adapter.event.SipMessage;

/**
 * sip响应回调
 *
 */
public interface SipMessageCallback {
	/**
	 * 成功响应
	 * @param sipMessage
	 */
	void doSuccessResponse(SipMessage sipMessage);

	/**
	 * 失败回调
	 * @param sipMessage
	 */
	void doErrorResponse(SipMessage sipMessage);
}
