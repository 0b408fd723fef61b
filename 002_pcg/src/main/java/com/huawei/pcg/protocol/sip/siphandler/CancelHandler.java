/*
 * Queues an incoming CANCEL request, tagged with type code 3, together with the listener
 * MapperManager holds under "CANCEL". The SipQueueManager singleton receives the entry; the
 * handler itself sends no response.
 */
package com.huawei.pcg.protocol.sip.siphandler;

import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.logger.MyLogger;

import javax.servlet.sip.SipServletRequest;

public class CancelHandler extends GeneralSipRequestHandler {
	private static final MyLogger LOGGER = MyLogger.getLogger();

	private SipQueueManager sipQueueManager = SipQueueManager.getInstance();

	@Override
	public void handleRequest(SipServletRequest req) {
		SipListener cancelListener = MapperManager.getInstance().getMessageListener("CANCEL");
		// Without a CANCEL listener, the request is logged and then ignored.
		if (null == cancelListener) {
			LOGGER.error("Sip Adapter", "CancelHandler handleRequest", "not exist cancel listener.");
			return;
		}

		SipQueueBean sipQueueBean = new SipQueueBean();
		sipQueueBean.setListenerProcessor(cancelListener);
		sipQueueBean.setRequest(req);
		sipQueueBean.setSipType(3);

		try {
			sipQueueManager.offer(sipQueueBean);
		} catch (InterruptedException e) {
			LOGGER.error("Sip Adapter", "CancelHandler handleRequest", "queue handle error.", e);
		}
	}
}
