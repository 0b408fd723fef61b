/*
 * Declares how an alarm event is sent to the domains subscribed through NSS.
 */
package com.huawei.pcg.service.subscribe;

import com.huawei.pcg.msgtransfer.model.httpbean.EventNotifyReqBean;

public interface EventNotifyClientService {
	
	/**
	 * PCG向NSS订阅的域发送告警事件
	 * @param eventNotifyReqBean
	 */
	public void eventNotify(EventNotifyReqBean eventNotifyReqBean);
}
