/*
 * Answers keep-alive OPTIONS requests from an external domain:
 * RegisterServerService.handleRegKeepAliveMsg decides whether the keep-alive is accepted, and the
 * request identified by sessionId is answered with SIP 200 on success or 400 otherwise.
 */
package com.huawei.pcg.service.edm.impl;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.SipAdapter;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.service.edm.KeepAliveServerService;
import com.huawei.pcg.service.edm.RegisterServerService;

import org.springframework.beans.factory.annotation.Autowired;

public class KeepAliveServerServiceImpl implements KeepAliveServerService
{
    private static final MyLogger LOGGER = MyLogger.getLogger();

	@Autowired
	private RegisterServerService registerServerService;
    
	@Override
    public void doOptionesRequest(SipHeaderBean sipHeaderBean, String sessionId)
    {
		String exdomainCode = sipHeaderBean.getFrom();
		// The From header serves as the domain code only for logging; the decision rests entirely
		// with the register service.
		boolean isKeepAliveSuccess = registerServerService.handleRegKeepAliveMsg(sipHeaderBean, 2);
		if (isKeepAliveSuccess) {
			SipAdapter.doSecondErrorResponse("OPTION", sessionId, 200);
			LOGGER.debug("extern domain keep alive success, exdomainCode = " + exdomainCode);
		} else {
			SipAdapter.doSecondErrorResponse("OPTION", sessionId, 400);
			LOGGER.debug("extern domain keep alive fail, exdomainCode = " + exdomainCode);
		}
    }
}
