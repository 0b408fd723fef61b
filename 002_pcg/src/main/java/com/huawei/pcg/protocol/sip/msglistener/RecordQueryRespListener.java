/*
 * Hands a received record-query SIP response to the record query client service, which is looked
 * up once from the Spring web context when the class loads. Any EIVSException the service raises
 * is logged with its error number and content, and nothing else is done with it.
 */
package com.huawei.pcg.protocol.sip.msglistener;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.protocol.sip.MessageProcessor;
import com.huawei.pcg.protocol.sip.bean.SipMsgRspBean;
import com.huawei.pcg.service.record.RecordQueryClientService;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class RecordQueryRespListener implements MessageProcessor {

	private static final MyLogger LOGGER = MyLogger.getLogger();

	private static RecordQueryClientService recordQueryClientService;

	static {
		// This block runs when the class loads, so the Spring web context must already be
		// initialized; with no current context the block fails and the class cannot be used.
		WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
		recordQueryClientService = (RecordQueryClientService) wac.getBean("recordQueryClientService");
	}

	@Override
	public void messageProcess(SipMsgRspBean sipMsgRspBean) {
		try {
			recordQueryClientService.processRecordQueryRespRequest(sipMsgRspBean);

		} catch (EIVSException e) {
			LOGGER.error("messageProcess", e.getErrorNo(), e.getErrorContent(), e);
		}

	}

}
