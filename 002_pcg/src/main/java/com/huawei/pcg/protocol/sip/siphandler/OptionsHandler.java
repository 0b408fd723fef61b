/*
 * Hands an incoming OPTIONS request to the SipQueueManager, paired with the listener registered
 * under "OPTIONS" and tagged with type code 7. The body is not read, and this handler produces no
 * response itself.
 */
package com.huawei.pcg.protocol.sip.siphandler;

import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.logger.MyLogger;

import javax.servlet.sip.SipServletRequest;

public class OptionsHandler extends GeneralSipRequestHandler {
	private static final MyLogger LOGGER = MyLogger.getLogger();

	private SipQueueManager sipQueueManager = SipQueueManager.getInstance();

	@Override
	public void handleRequest(SipServletRequest req) {
		SipListener sipOptionsListener = MapperManager.getInstance().getMessageListener("OPTIONS");
		// A missing OPTIONS listener is logged at info level, not as an error, and the request is
		// dropped without a reply.
		if (null == sipOptionsListener) {
			LOGGER.info("Sip Adapter", "OptionsHandler handleRequest",
					"not exist options listener.");
			return;
		}

		SipQueueBean sipQueueBean = new SipQueueBean();
		sipQueueBean.setListenerProcessor(sipOptionsListener);
		sipQueueBean.setRequest(req);
		sipQueueBean.setSipType(7);

		try {
			sipQueueManager.offer(sipQueueBean);
		} catch (InterruptedException e) {
			LOGGER.error("Sip Adapter", "OptionsHandler handleRequest", "queue handle error.", e);
		}
	}
}
