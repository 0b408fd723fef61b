/*
 * Turns an incoming ACK request into a queue entry for the SipQueueManager, pairing it with the
 * listener registered under "ACK" in MapperManager. The entry carries only the request and type
 * code 1; no body is read and no event is built.
 */
package com.huawei.pcg.protocol.sip.siphandler;

import com.huawei.pcg.adapter.handler.GeneralSipRequestHandler;
import com.huawei.pcg.adapter.listener.SipListener;
import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.adapter.manager.MapperManager;
import com.huawei.pcg.adapter.manager.SipQueueManager;
import com.huawei.pcg.common.logger.MyLogger;

import javax.servlet.sip.SipServletRequest;

public class AckHandler extends GeneralSipRequestHandler {
	private static final MyLogger LOGGER = MyLogger.getLogger();

	private SipQueueManager sipQueueManager = SipQueueManager.getInstance();

	@Override
	public void handleRequest(SipServletRequest req) {
		SipListener ackListener = MapperManager.getInstance().getMessageListener("ACK");
		// With no registered listener, the request is logged and dropped; nothing is queued and no
		// response is sent from here.
		if (null == ackListener) {
			LOGGER.error("Sip Adapter", "AckHandler handleRequest", "not exist ack listener.");
			return;
		}

		SipQueueBean sipQueueBean = new SipQueueBean();
		sipQueueBean.setListenerProcessor(ackListener);
		sipQueueBean.setRequest(req);
		sipQueueBean.setSipType(1);

		try {
			sipQueueManager.offer(sipQueueBean);
		} catch (InterruptedException e) {
			LOGGER.error("Sip Adapter", "AckHandler handleRequest", "queue handle error.", e);
		}
	}
}
