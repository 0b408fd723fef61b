package com.huawei.pcg.model;

import com.huawei.pcg.adapter.listener.SipQueueBean;
import com.huawei.pcg.common.constants.FlowControlEventType;

import java.text.SimpleDateFormat;

/**
 * sip msg flow control event
 */
public class FlowControlEvent {
	/**
	 * flow control event type
	 */
	private FlowControlEventType flowControlEventType;

	/**
	 * 当发生流控事件时，所要处理的项
	 */
	private SipQueueBean sipQueueBean;
	/**
	 * 所生成的时间
	 */
	private long eventTime = System.currentTimeMillis();

	/**
	 * get flow control event type
	 * 
	 * @return
	 */
	public FlowControlEventType getFlowControlEventType() {
		return flowControlEventType;
	}

	/**
	 * set flow control event type
	 * 
	 * @param flowControlEventType
	 */
	public void setFlowControlEventType(
			FlowControlEventType flowControlEventType) {
		this.flowControlEventType = flowControlEventType;
	}

	/**
	 * get sip queue bean
	 * 
	 * @return
	 */
	public SipQueueBean getSipQueueBean() {
		return sipQueueBean;
	}

	/**
	 * set sip queue bean
	 * 
	 * @param sipQueueBean
	 */
	public void setSipQueueBean(SipQueueBean sipQueueBean) {
		this.sipQueueBean = sipQueueBean;
	}

	/**
	 * get event time
	 * 
	 * @return
	 */
	public long getEventTime() {
		return eventTime;
	}

	/**
	 * set event time
	 * 
	 * @param eventTime
	 */
	public void setEventTime(long eventTime) {
		// FlowControlManager measures the alarm clearing period from this time, which defaults to
		// when the event was created.
		this.eventTime = eventTime;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the default time zone and drops milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Both the event type and the sip queue bean must be set first, or this throws
		// NullPointerException.
		sb.append("FlowControlEvent : type: [").append(flowControlEventType.getName())
		.append("] , time [").append(formatter.format(eventTime))
		.append("] msg sip req [").append(sipQueueBean.getRequest().toString())
		.append("].");
		return sb.toString();
	}
}
