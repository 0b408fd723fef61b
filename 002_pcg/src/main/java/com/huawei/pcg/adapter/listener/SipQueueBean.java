package com.huawei.pcg.adapter.listener;

import com.huawei.pcg.adapter.event.SipEvent;
import com.huawei.pcg.model.BaseBean;

import javax.servlet.sip.SipServletRequest;

/**
 * sip消息参数
 *
 */
public class SipQueueBean extends BaseBean {
	/**
	 * 回调方法
	 */
	private SipListener listenerProcessor;

	private SipEvent event;

	private SipServletRequest request;

	private int sipType;
	/**
	 * 消息放入队列的起始时间戳
	 */
	private long offerTime = System.currentTimeMillis();

	@Override
    public String toString() {
        // request must be set before toString, or this line throws NullPointerException.
        String requestStr = request.toString();
        // The Authorization header value is removed from the text so credentials stay out of logs.
        // Only the exact header value string is removed.
        if (request.getHeader("Authorization") != null) {
            requestStr = requestStr.replace(request.getHeader("Authorization"), "");
        }
        return "listenerProcessor=" + listenerProcessor + ", event"
                + event + ", request=" + requestStr + " ,sipType="
                + sipType + " , offerTime=" + offerTime;
    }

    /**
	 * @return the listenerProcessor
	 */
	public SipListener getListenerProcessor() {
		return listenerProcessor;
	}

	/**
	 * @param listenerProcessor
	 *            the listenerProcessor to set
	 */
	public void setListenerProcessor(SipListener listenerProcessor) {
		this.listenerProcessor = listenerProcessor;
	}

	/**
	 * @return the event
	 */
	public SipEvent getEvent() {
		return event;
	}

	/**
	 * @param event
	 *            the event to set
	 */
	public void setEvent(SipEvent event) {
		this.event = event;
	}

	/**
	 * @return the request
	 */
	public SipServletRequest getRequest() {
		return request;
	}

	/**
	 * @param request
	 *            the request to set
	 */
	public void setRequest(SipServletRequest request) {
		this.request = request;
	}

	/**
	 * @return the sipType
	 */
	public int getSipType() {
		return sipType;
	}

	/**
	 * @param sipType
	 *            the sipType to set
	 */
	public void setSipType(int sipType) {
		this.sipType = sipType;
	}

	/**
	 * This defaults to construction time. Queue wait is now minus offerTime, e.g. 1500 minus 1200
	 * gives 300 ms.
	 */
	public long getOfferTime() {
		return offerTime;
	}

	public void setOfferTime(long offerTime) {
		this.offerTime = offerTime;
	}
}
