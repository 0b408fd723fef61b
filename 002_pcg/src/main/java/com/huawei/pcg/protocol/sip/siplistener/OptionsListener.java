/*
 * Passes each SIP OPTIONS request to KeepAliveServerService. It first parses the headers and
 * stores the request in RequestManager under a new UUID, which is passed along as the session id.
 */
package com.huawei.pcg.protocol.sip.siplistener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.manager.RequestManager;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.protocol.sip.bean.SipHeaderBean;
import com.huawei.pcg.protocol.sip.manager.SipManager;
import com.huawei.pcg.service.edm.KeepAliveServerService;

import javax.servlet.sip.SipServletRequest;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class OptionsListener implements SipListener  {
	private static KeepAliveServerService keepAliveServerService;

	static {
		 WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		 keepAliveServerService = (KeepAliveServerService)wac.getBean("keepAliveServerService");
	}
	
	public void messageProcess(SipEvent sipvent,SipServletRequest sipServletRequest) {
		SipHeaderBean sipHeaderBean = SipManager.parseSipHeader(sipServletRequest);
		String sessionId = StringUtil.createUUID();
		// The request is stored before the service call, so it can already be found under
		// sessionId while the service runs.
		RequestManager.getInstance().putRequest(sessionId, sipServletRequest);
		
		keepAliveServerService.doOptionesRequest(sipHeaderBean,sessionId);
	}
}
