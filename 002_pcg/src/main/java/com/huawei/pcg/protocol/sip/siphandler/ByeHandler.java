/*
 * Wraps an incoming BYE request in a SipQueueBean with the listener registered under "BYE" and
 * type code 2, then offers it to the shared SipQueueManager. No body is decoded and no event is
 * attached.
 */
package com.huawei.pcg.protocol.sip.siphandler;

import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.logger.MyLogger;

import javax.servlet.sip.SipServletRequest;

public class ByeHandler extends GeneralSipRequestHandler {
	private static final MyLogger LOGGER = MyLogger.getLogger();

	private SipQueueManager sipQueueManager = SipQueueManager.getInstance();

	@Override
	public void handleRequest(SipServletRequest req) {
		SipListener byeListener = MapperManager.getInstance().getMessageListener("BYE");
		// A missing BYE listener is logged as an error and the request is dropped without a reply.
		if (null == byeListener) {
			LOGGER.error("Sip Adapter", "ByeHandler handleRequest", "not exist bye listener.");
			return;
		}

		SipQueueBean sipQueueBean = new SipQueueBean();
		sipQueueBean.setListenerProcessor(byeListener);
		sipQueueBean.setRequest(req);
		sipQueueBean.setSipType(2);

		try {
			sipQueueManager.offer(sipQueueBean);
		} catch (InterruptedException e) {
			LOGGER.error("Sip Adapter", "ByeHandler handleRequest", "queue handle error.", e);
		}
	}
}
